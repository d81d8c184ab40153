package com.calravo.mobiledatasuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J19 company, template, new or unfinished record; J20 the record's data subject, chosen or created. */
@RunWith(RobolectricTestRunner.class)
public class CompanyRouteTest {

    private TestBackend backend;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        main = TestBackend.registerAndSync(backend.server); // companies, templates and subjects from the sync button
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Company row tapped on the company screen, then the template row tapped in the chooser. */
    private Activity_Choose_Template chooseTemplate(String template) {
        main.findViewById(R.id.btnMainRefresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) main.findViewById(R.id.lvItems)).clickFirstItemContainingText("Acme Ltd");
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals("C1", i.getStringExtra("companyid"));
        Activity_Choose_Template chooser = Robolectric.buildActivity(Activity_Choose_Template.class, i).setup().get();
        shadowOf((ListView) chooser.findViewById(R.id.lvUnUploadedData1)).clickFirstItemContainingText(template);
        return chooser;
    }

    @Test
    public void j19_startsNewRecordAndReopensUnfinishedOne() {
        Activity_Choose_Template chooser = chooseTemplate("Site inspection");
        chooser.findViewById(R.id.btnCaptureDataIndependantNew1).performClick();
        Intent capture = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals("T-INSP", capture.getStringExtra("templateid"));
        assertEquals(1, capture.getExtras().getInt("templatetype"));
        assertEquals("C1", capture.getStringExtra("companyid"));
        assertEquals("", capture.getStringExtra("taskid"));
        assertEquals("", capture.getStringExtra("actionid"));
        assertEquals("new", capture.getStringExtra("savetype"));

        // The user answers the first question and leaves at the second. The record is kept as unfinished and
        // offered again, with its answer.
        BlankCaptureActivity blank = Robolectric.buildActivity(BlankCaptureActivity.class, capture).setup().get();
        Intent q = shadowOf(blank).getNextStartedActivityForResult().intent;
        assertEquals("F-NAME", q.getStringExtra("FieldID"));
        ActivityCaptureForm form = Robolectric.buildActivity(ActivityCaptureForm.class, q).setup().get();
        CaptureFixture.All(form, EditText.class).get(0).setText("Ann Lee");
        CaptureFixture.Press(form, "Next");
        shadowOf(blank).receiveResult(q, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        q = shadowOf(blank).getNextStartedActivityForResult().intent;
        form = Robolectric.buildActivity(ActivityCaptureForm.class, q).setup().get();
        CaptureFixture.Press(form, "Exit");
        shadowOf(blank).receiveResult(q, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        shadowOf(chooser).receiveResult(capture, shadowOf(blank).getResultCode(), shadowOf(blank).getResultIntent());

        DB_Data db = new DB_Data(main);
        ArrayList<clsDataHeader> records = db.GetListOfUnUploadedHeaders("T-INSP", "C1");
        db.close();
        assertEquals(1, records.size());
        ListView list = chooser.findViewById(R.id.lvUnUploadedData1);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent reopen = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals("update", reopen.getStringExtra("savetype"));
        assertEquals(records.get(0).GetRecordID(), reopen.getStringExtra("recordid"));
        assertEquals("", reopen.getStringExtra("taskid"));
        blank = Robolectric.buildActivity(BlankCaptureActivity.class, reopen).setup().get();
        form = Robolectric.buildActivity(ActivityCaptureForm.class, shadowOf(blank).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("Ann Lee", CaptureFixture.All(form, EditText.class).get(0).getText().toString());
    }

    @Test
    public void j20_choosesANewlyCreatedSubject() {
        Activity_Choose_Template chooser = chooseTemplate("Delivery note");
        chooser.findViewById(R.id.btnCaptureDataIndependantNew1).performClick();
        Intent capture = shadowOf(chooser).getNextStartedActivityForResult().intent;
        BlankCaptureActivity blank = Robolectric.buildActivity(BlankCaptureActivity.class, capture).setup().get();
        ShadowActivity.IntentForResult toSubject = shadowOf(blank).getNextStartedActivityForResult();
        assertEquals(BlankCaptureActivity.REQUEST_CODE_B, toSubject.requestCode);
        Activity_Choose_DataEntity subjects = Robolectric.buildActivity(Activity_Choose_DataEntity.class, toSubject.intent).setup().get();
        ListView list = subjects.findViewById(R.id.lvUnUploadedData1);
        assertEquals(2, list.getAdapter().getCount()); // North gate, South yard

        subjects.findViewById(R.id.btnCaptureDataIndependantNew1).performClick();
        Intent create = shadowOf(subjects).getNextStartedActivityForResult().intent;
        assertEquals("SH-SITES", create.getStringExtra("SubjectHeaderID"));
        // The harmless mistake: the create screen is left without saving; the list stays as it was.
        shadowOf(subjects).receiveResult(create, Activity.RESULT_CANCELED, null);
        assertEquals(2, list.getAdapter().getCount());

        ActivityCreateDataEntity form = Robolectric.buildActivity(ActivityCreateDataEntity.class, create).setup().get();
        ((EditText) form.findViewById(R.id.etEntityName)).setText("East dock");
        ((EditText) form.findViewById(R.id.etEntityDescr)).setText("Side entrance");
        form.findViewById(R.id.btnSaveCreateDataEntity).performClick();
        shadowOf(subjects).receiveResult(create, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals(3, list.getAdapter().getCount());
        clsDataSubject created = (clsDataSubject) list.getAdapter().getItem(0);
        assertEquals("East dock", created.GetName());

        shadowOf(list).performItemClick(0);
        assertTrue(subjects.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(subjects).getResultCode());
        assertEquals(created.GetID(), shadowOf(subjects).getResultIntent().getStringExtra("ENTITYID"));

        shadowOf(blank).receiveResult(toSubject.intent, Activity.RESULT_OK, shadowOf(subjects).getResultIntent());
        DB_Data db = new DB_Data(main);
        assertEquals(created.GetID(), db.GetListOfUnUploadedHeaders("T-DELIV", "C1").get(0).GetDSID());
        db.close();
        assertEquals("F-RECV", shadowOf(blank).getNextStartedActivity().getStringExtra("FieldID"));
    }
}
