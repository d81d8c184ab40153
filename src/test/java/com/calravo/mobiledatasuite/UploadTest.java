package com.calravo.mobiledatasuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J8 upload of a captured record and a new data subject from the sync screen, J10 clearing uploaded records. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private TestBackend backend;

    @Before
    public void setUp() {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void uploadSendsRecordWithAnswersAndNewSubjectAgainAfterAFailureThenClearRemovesIt() throws Exception {
        MainActivity main = TestBackend.registerAndSync(backend.server);

        // Template "Quick check" of Acme Ltd from the chooser; its flow goes from "yes" on F-Q1 to F-Q3, the last field.
        main.findViewById(R.id.btnMainRefresh).performClick();
        ListView companies = main.findViewById(R.id.lvItems);
        shadowOf(companies).populateItems();
        companies.performItemClick(companies.getChildAt(0), 0, 0);
        Activity_Choose_Template chooser = Robolectric.buildActivity(Activity_Choose_Template.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView templates = chooser.findViewById(R.id.lvUnUploadedData1);
        shadowOf(templates).populateItems();
        templates.performItemClick(templates.getChildAt(1), 1, 1);
        chooser.findViewById(R.id.btnCaptureDataIndependantNew1).performClick();
        BlankCaptureActivity blank = Robolectric.buildActivity(BlankCaptureActivity.class, shadowOf(chooser).getNextStartedActivityForResult().intent).setup().get();
        String rid = answer(blank, "yes");
        answer(blank, "Gate bent");
        assertEquals(Activity.RESULT_OK, shadowOf(blank).getResultCode());

        Intent create = new Intent().putExtra("CompanyID", "C1").putExtra("SubjectHeaderID", "SH-SITES");
        ActivityCreateDataEntity subject = Robolectric.buildActivity(ActivityCreateDataEntity.class, create).setup().get();
        ((EditText) subject.findViewById(R.id.etEntityName)).setText("East gate");
        subject.findViewById(R.id.btnSaveCreateDataEntity).performClick();

        // Server down: nothing arrives, the record stays to be sent.
        int port = java.net.URI.create(backend.server.baseUrl()).getPort();
        backend.server.stop();
        upload(main);
        DB_DataHeader db = new DB_DataHeader(main);
        assertEquals(1, (int) db.GetUploadStatus(rid));
        assertEquals(1, db.GetListOfHeaderIDs().size());

        backend.server.start(port);
        upload(main);
        assertEquals(2, (int) db.GetUploadStatus(rid));
        assertTrue(db.GetListOfHeaderIDs().isEmpty());
        assertEquals("East gate", backend.server.received("DataSubjectCreate").get(0).get("name"));
        Map<String, String> header = backend.server.received("DataHeaderCreate").get(0);
        assertEquals(rid, header.get("token"));
        JSONObject record = new JSONObject(header.get("record"));
        assertEquals("T-FLOW", record.getString("TemplateID"));
        JSONArray lines = record.getJSONArray("Lines");
        assertEquals(2, lines.length());
        assertEquals("F-Q1 yes", lines.getJSONObject(0).getString("FieldId") + " " + lines.getJSONObject(0).getString("Value"));
        assertEquals("F-Q3 Gate bent", lines.getJSONObject(1).getString("FieldId") + " " + lines.getJSONObject(1).getString("Value"));

        chooser.findViewById(R.id.btnCaptureDataIndependantNew1).performClick(); // a second record, finished but not sent
        blank = Robolectric.buildActivity(BlankCaptureActivity.class, shadowOf(chooser).getNextStartedActivityForResult().intent).setup().get();
        String kept = answer(blank, "yes");
        answer(blank, "Gate fine");
        TestBackend.openSync(main).findViewById(R.id.btnHistoryClear).performClick();
        assertTrue(db.GetListOfFullyUploadedHeaders().isEmpty());
        assertTrue(db.GetDataLinesForRecordID(rid).isEmpty());
        assertEquals(0, (int) db.GetUploadStatus(kept));
        assertEquals(2, db.GetDataLinesForRecordID(kept).size());
        db.close();
    }

    /** Types the answer into the text question that the capture screen shows and presses Next; returns the record id. */
    private static String answer(BlankCaptureActivity blank, String text) {
        Intent asked = shadowOf(blank).getNextStartedActivityForResult().intent;
        ActivityCaptureForm form = Robolectric.buildActivity(ActivityCaptureForm.class, asked).setup().get();
        CaptureFixture.All(form, EditText.class).get(0).setText(text);
        CaptureFixture.Press(form, "Next");
        shadowOf(blank).receiveResult(asked, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        return asked.getStringExtra("RecordID");
    }

    /** Presses the sync screen's upload button and waits until the uploads are done. */
    private static void upload(MainActivity main) throws InterruptedException {
        Activity_Synch sync = TestBackend.openSync(main);
        sync.findViewById(R.id.btnSynchData).performClick();
        TestBackend.waitFor(() -> sync.findViewById(R.id.btnSynchData).isEnabled() && !CommonUtils.IsUploadingData && !clsGlobals.GetUploadingDataStatus());
    }

}
