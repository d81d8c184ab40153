package com.calravo.mobiledatasuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** J17 today's tasks (capture, reopen, delete, finalise, location) and J18 navigation, from MainActivity's task button. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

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
    public void tasksInSequenceCaptureFinaliseAndLocation() throws Exception {
        TestBackend.registerAndSync(backend.server);
        ExpandableListMain list = openTasks(TestBackend.openApp()); // the app starts again, now registered
        assertTrue(group(list, "TSK-1") < group(list, "TSK-2"));
        assertTrue(task(list, "TSK-1")._SystemIsReadyToCapture);
        ExpandableListView lv = list.getExpandableListView();
        View row = lv.getExpandableListAdapter().getGroupView(group(list, "TSK-1"), false, null, lv);
        assertEquals("Customer: Northwind Farms", ((TextView) row.findViewById(R.id.text1)).getText().toString());

        // TSK-2 waits for a sequence-1 task: its tap is ignored
        AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
        tap(list, "TSK-2", "A-3");
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(list).peekNextStartedActivity());

        // First tap on TSK-1's finalising action asks for a fix; "Create New" captures a record
        tap(list, "TSK-1", "A-7");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-26.2);
        fix.setLongitude(28.04);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) list.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        assertEquals("-26.2, 28.04", stored("TSK-1").GetGPSCoord());
        capture(list, button(AlertDialog.BUTTON_POSITIVE), "yes", "Broken hinge");
        press(AlertDialog.BUTTON_NEGATIVE); // "Continue": not finalised yet
        tap(list, "TSK-1", "A-7");
        capture(list, button(AlertDialog.BUTTON_POSITIVE), "no", "Yard", "none");
        press(AlertDialog.BUTTON_NEGATIVE);

        // Delete the second record, reopen the first one
        tap(list, "TSK-1", "A-7");
        ListView records = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, records.getAdapter().getCount());
        records.getAdapter().getView(1, null, records).findViewById(R.id.btnDeleteThisItem).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        capture(list, () -> records.performItemClick(null, 0, 0), "yes, badly", "Hinge and latch");
        press(AlertDialog.BUTTON_NEGATIVE);
        List<clsDataHeader> kept = new DB_Data(list).GetListOfHeadersBelongingToActionID("A-7");
        assertEquals(1, kept.size());
        assertEquals("Hinge and latch", new DB_Data(list).GetRecordedData(kept.get(0).GetRecordID(), "F-Q3"));

        // Finalise TSK-1 with its checkbox: TSK-2 is ready next
        CheckBox box = lv.getExpandableListAdapter().getGroupView(group(list, "TSK-1"), true, null, lv).findViewById(R.id.checkbox);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(stored("TSK-1").GetCompleteState());
        assertTrue(task(list, "TSK-2")._SystemIsReadyToCapture);

        // TSK-2 is finalised by its finalising action's prompt
        tap(list, "TSK-2", "A-3");
        capture(list, button(AlertDialog.BUTTON_POSITIVE), "yes", "Dent in the door");
        String check = new DB_Data(list).GetListOfHeadersBelongingToActionID("A-3").get(0).GetRecordID();
        press(AlertDialog.BUTTON_POSITIVE); // "Finalise"
        assertTrue(stored("TSK-2").GetCompleteState());
        assertTrue(task(list, "TSK-2").GetCompleteState());
        List<Map<String, String>> uploads = waitFor("DataHeaderCreate", 2); // the deleted record is not sent
        assertEquals(kept.get(0).GetRecordID(), uploads.get(0).get("token"));
        assertEquals(check, uploads.get(1).get("token"));
    }

    @Test
    public void routableActionNavigatesAndReportsToServer() throws Exception {
        TestBackend.registerAndSync(backend.server);
        ShadowBuild.setManufacturer("TomTom");
        MainActivity main = TestBackend.openApp(); // the app starts again, now registered
        ExpandableListMain list = openTasks(main);
        tap(list, "TSK-1", "A-2"); // "Deliver the parts", routable
        assertTrue(list.isFinishing());
        Intent route = shadowOf(list).getResultIntent();
        assertEquals("A-2", route.getStringExtra("ActionId"));
        long planned = System.currentTimeMillis() / 1000;
        shadowOf(main).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), route);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));

        List<Map<String, String>> sent = waitFor("EtaHandler", 6);
        List<String> lines = new ArrayList<>();
        String device = new DB_Provisioner(main).SelectDeviceID();
        for (Map<String, String> f : sent) {
            assertEquals(device, f.get("deviceid"));
            assertEquals("TSK-1", f.get("Task"));
            assertEquals("A-2", f.get("Action"));
            lines.add(f.get("Message") + ":" + f.get("Waypoint"));
        }
        assertEquals("[WP ETA CHANGE:WP-1, WP ETA CHANGE:WP-2, Navigation Started:, WP ARRIVED:WP-1, WP ARRIVED:WP-2, Arrived:]",
                lines.toString());
        // Without a fix the trip starts at WP-1 (tasks.json), then runs straight at 50 km/h to WP-2 and A-2's destination
        float[] wp2 = new float[1], end = new float[1];
        Location.distanceBetween(-26.15, 28.06, -26.12, 28.09, wp2);
        Location.distanceBetween(-26.12, 28.09, -26.1076, 28.1122, end);
        float metres = wp2[0] + end[0];
        assertEquals(String.valueOf((int) metres / 1000), sent.get(2).get("Dist")); // whole km
        // ETAs in seconds since 1970, sent two hours on; one second for the clock's tick while planning
        assertEquals(planned + 7200 + (long) (wp2[0] / (50 / 3.6)), Long.parseLong(sent.get(1).get("Seconds")), 1.0);
        assertEquals(planned + 7200 + (long) (metres / (50 / 3.6)), Long.parseLong(sent.get(2).get("Seconds")), 1.0);
    }

    @Test
    public void navigatesTwiceRightAfterRegistering() throws Exception {
        MainActivity main = TestBackend.registerAndSync(backend.server); // no restart: registered on this screen
        ShadowBuild.setManufacturer("TomTom");
        for (int trip = 1; trip <= 2; trip++) {
            ExpandableListMain list = openTasks(main);
            tap(list, "TSK-1", "A-2");
            shadowOf(main).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
            List<String> lines = new ArrayList<>();
            for (Map<String, String> f : waitFor("EtaHandler", 6 * trip).subList(6 * trip - 6, 6 * trip))
                lines.add(f.get("Message") + ":" + f.get("Waypoint"));
            // the first trip's listeners are gone once it has arrived
            assertEquals("[WP ETA CHANGE:WP-1, WP ETA CHANGE:WP-2, Navigation Started:, WP ARRIVED:WP-1, WP ARRIVED:WP-2, Arrived:]",
                    lines.toString());
        }
    }

    private static ExpandableListMain openTasks(MainActivity main) {
        main.findViewById(R.id.btnMainTasks).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(ExpandableListMain.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(ExpandableListMain.class, i).setup().get();
    }

    private static int group(ExpandableListMain list, String taskId) {
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++)
            if (((clsTask) list.getExpandableListAdapter().getGroup(g)).GetTaskID().equals(taskId)) return g;
        throw new AssertionError(taskId + " not listed");
    }

    private static clsTask task(ExpandableListMain list, String taskId) {
        return (clsTask) list.getExpandableListAdapter().getGroup(group(list, taskId));
    }

    private static clsTask stored(String taskId) {
        for (clsTask t : new DB_Tasks(org.robolectric.RuntimeEnvironment.getApplication()).LoadTasksActiveUnFinishedTasks(false))
            if (t.GetTaskID().equals(taskId)) return t;
        throw new AssertionError(taskId + " not stored");
    }

    /** Taps the action row as a user does: group expanded, then the child row of the list. */
    private static void tap(ExpandableListMain list, String taskId, String actionId) {
        ExpandableListView lv = list.getExpandableListView();
        int g = group(list, taskId);
        int action = 0;
        while (!task(list, taskId).getChildren().get(action).GetAction_ID().equals(actionId)) action++;
        lv.expandGroup(g);
        idle();
        int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, action));
        lv.performItemClick(null, flat, lv.getItemIdAtPosition(flat));
        idle();
    }

    private static void press(int which) {
        button(which).performClick();
        idle();
    }

    private static Button button(int which) {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which);
    }

    /** Opens the capture screen with the given press, answers each question and hands the result back. */
    private static void capture(ExpandableListMain list, Runnable press, String... answers) {
        press.run();
        idle();
        Intent blank = shadowOf(list).getNextStartedActivity();
        BlankCaptureActivity capture = Robolectric.buildActivity(BlankCaptureActivity.class, blank).setup().get();
        for (String answer : answers) {
            Intent ask = shadowOf(capture).getNextStartedActivity();
            ActivityCaptureForm form = Robolectric.buildActivity(ActivityCaptureForm.class, ask).setup().get();
            ViewGroup layout = form.findViewById(R.id.captureformlinearlayout);
            ((EditText) find(layout, EditText.class, null)).setText(answer);
            find(layout, Button.class, "Next").performClick();
            shadowOf(capture).receiveResult(ask, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        }
        assertTrue(capture.isFinishing());
        shadowOf(list).receiveResult(blank, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        idle();
    }

    private static void capture(ExpandableListMain list, Button press, String... answers) {
        capture(list, press::performClick, answers);
    }

    private static View find(View v, Class<?> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((Button) v).getText().toString()))) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type, text);
                if (f != null) return f;
            }
        return null;
    }

    /** Waits for the app's background posts to reach the server. */
    private List<Map<String, String>> waitFor(String endpoint, int count) throws InterruptedException {
        TestBackend.waitFor(() -> backend.server.received(endpoint).size() >= count);
        List<Map<String, String>> got = backend.server.received(endpoint);
        assertEquals(count, got.size());
        return got;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
