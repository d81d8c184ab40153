package com.calravo.mobiledatasuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J7 download through the sync screen's button against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class SyncDownloadTest {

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
    public void syncButtonFillsCompaniesTemplatesAndTasks() throws Exception {
        MainActivity main = TestBackend.registerDevice(backend.server, "1234", "Van 7");
        Activity_Synch sync = TestBackend.openSync(main);
        TestBackend.download(sync);
        assertTrue(sync.findViewById(R.id.btnSynchTemplates).isEnabled());
        assertTrue(sync.findViewById(R.id.btnSynchBack).isEnabled());
        assertEquals("", ((TextView) sync.findViewById(R.id.tvTemplateHeaders)).getText().toString());
        // One template file and one set of documents per person of the device's profile
        assertEquals(2, backend.server.received("FileGetter").size());
        assertEquals("Templates", backend.server.received("FileGetter").get(0).get("kind"));

        sync.findViewById(R.id.btnSynchBack).performClick();
        main.findViewById(R.id.btnMainRefresh).performClick();
        assertEquals("Data Downloaded!", ShadowToast.getTextOfLatestToast()); // no "Last synchronization is incomplete"
        ListView companies = main.findViewById(R.id.lvItems);
        assertEquals(Arrays.asList("Acme Ltd", "Beta Corp"), names(companies.getAdapter()));

        shadowOf(companies).populateItems();
        companies.performItemClick(companies.getChildAt(0), 0, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Activity_Choose_Template templates = Robolectric.buildActivity(Activity_Choose_Template.class, chooser).setup().get();
        ListView list = templates.findViewById(R.id.lvUnUploadedData1);
        assertEquals(Arrays.asList("Delivery note", "Quick check", "Site inspection"), names(list.getAdapter()));

        main.findViewById(R.id.btnMainTasks).performClick();
        ExpandableListMain tasks = Robolectric.buildActivity(ExpandableListMain.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ExpandableListAdapter adapter = tasks.getExpandableListAdapter();
        List<String> ids = new ArrayList<>(), actions = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            clsTask task = (clsTask) adapter.getGroup(i);
            ids.add(task.GetTaskID());
            if (task.GetTaskID().equals("TSK-1")) {
                assertEquals("Northwind Farms", task.GetCustomerName());
                for (clsTaskAction a : task.getChildren()) actions.add(a.GetDescription());
            }
        }
        Collections.sort(ids);
        assertEquals(Arrays.asList("TSK-1", "TSK-2", "TSK-3", "TSK-4"), ids); // the tasks of the profile's two people
        assertEquals(Arrays.asList("Close the visit", "Deliver the parts", "Inspect the gate"), actions);
        assertEquals(2, new DB_Tasks(main).LoadWaypointsByActionID("A-2").size());

        // Synced again after Ben left the profile: Anna once and active, nobody else active
        backend.server.data().getJSONArray("people").remove(1);
        TestBackend.download(TestBackend.openSync(main));
        Cursor people = new DB_People(main).getReadableDatabase()
                .rawQuery("SELECT id, isactive FROM People WHERE id = '1' OR isactive = 1", null);
        List<String> rows = new ArrayList<>();
        while (people.moveToNext()) rows.add(people.getString(0) + "|" + people.getString(1));
        people.close();
        assertEquals(Collections.singletonList("1|1"), rows);
    }

    @Test
    public void syncOnANetworkNotAllowedChangesNothing() throws Exception {
        TestBackend.registerDevice(backend.server, "1234", "Van 7");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get(); // the app opened again
        main.findViewById(R.id.btnMainSettings).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((RadioButton) settings.findViewById(R.id.rbCommsWifi)).setChecked(true); // the device is on mobile data
        settings.findViewById(R.id.btnSaveSettings).performClick();

        Activity_Synch sync = TestBackend.openSync(main);
        sync.findViewById(R.id.btnSynchTemplates).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You are not connected to the allowed comms network", ShadowToast.getTextOfLatestToast());
        assertTrue(sync.findViewById(R.id.btnSynchTemplates).isEnabled());
        assertTrue(backend.server.received("FileGetter").isEmpty());
        assertTrue(backend.server.received("People").isEmpty());
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object o = adapter.getItem(i);
            out.add(o instanceof clsCompanies ? ((clsCompanies) o).GetName() : ((clsTemplateHeader) o).GetName());
        }
        return out;
    }

}
