package com.calravo.mobiledatasuite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.calravo.mobiledatasuite.TestBackend.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;

import com.google.android.gms.iid.InstanceID;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.microsoft.azure.storage.blob.ListBlobItem;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

/** J9, J11-J16: services, push and reports, each from its host's start, against the backend replacement and Azurite. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private TestBackend backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Registers a device through the PIN screen, then opens the app again: the start that starts the services. */
    private MainActivity registeredStart() {
        TestBackend.registerDevice(backend.server, "1234", "Van 7");
        shadowOf(app).clearStartedServices();
        return TestBackend.openApp();
    }

    private Intent started(Class<?> service) {
        for (Intent i : shadowOf(app).getAllStartedServices())
            if (i.getComponent().getClassName().equals(service.getName())) return i;
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    private String deviceId() {
        DB_Provisioner db = new DB_Provisioner(app);
        String id = db.SelectDeviceID();
        db.close();
        return id;
    }

    private List<CloudBlockBlob> blobs(String prefix) throws Exception {
        List<CloudBlockBlob> out = new ArrayList<>();
        for (ListBlobItem b : backend.blobs().getContainerReference("deviceerrors").listBlobs(prefix, true))
            out.add((CloudBlockBlob) b);
        return out;
    }

    @Test
    public void j9SyncScreenUploadsDatabaseCopy() throws Exception {
        backend.startAzurite();
        MainActivity a = TestBackend.registerDevice(backend.server, "1234", "Van 7");
        a.findViewById(R.id.btnMainSynch).performClick();
        Activity_Synch s = Robolectric.buildActivity(Activity_Synch.class, shadowOf(a).getNextStartedActivity()).setup().get();
        s.findViewById(R.id.btnUploadDatabase).performClick();
        String prefix = deviceId() + "/DatabaseBackup/" + deviceId() + "__";
        waitFor(() -> s.findViewById(R.id.btnUploadDatabase).isEnabled());
        List<CloudBlockBlob> up = blobs(prefix);
        assertEquals(1, up.size());
        byte[] head = new byte[15];
        up.get(0).downloadRangeToByteArray(0, 15L, head, 0);
        assertEquals("SQLite format 3", new String(head, "US-ASCII"));
        assertEquals(app.getDatabasePath("customdatacapture.db").length(), up.get(0).getProperties().getLength());
    }

    @Test
    public void j11TimerUploadsCapturedDataWhenAutoSyncIsOn() throws Exception {
        registeredStart();
        DB_Settings settings = new DB_Settings(app);
        settings.UpdateAutoSynch(1);
        settings.close();
        DB_DataSubjects subjects = new DB_DataSubjects(app);
        subjects.CaptureDataSubjectData2("S-9", "C1", "Depot 9", "North depot", true, "T1");
        subjects.close();
        DB_Data data = new DB_Data(app);
        data.CreateHeader("R-1", "T1", "C1", "S-9", "1");
        data.MarkHeaderAsComplete("R-1");
        data.close();

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // a Wi-Fi-only tablet
        ServiceController<MyService> c = Robolectric.buildService(MyService.class, started(MyService.class)).create().startCommand(0, 1);
        CommonUtils.LastAutoSyncRunTime.add(Calendar.MINUTE, -1); // the first tick comes a minute after the start
        c.get().timerTask.run(); // what the service's Timer runs at each tick
        waitFor(() -> backend.server.received("DataHeaderCreate").size() == 1);
        waitFor(() -> backend.server.received("DataSubjectCreate").size() == 1);
        c.destroy();
        Map<String, String> subject = backend.server.received("DataSubjectCreate").get(0);
        assertEquals("S-9", subject.get("id"));
        assertEquals(deviceId(), subject.get("deviceid"));
        Map<String, String> header = backend.server.received("DataHeaderCreate").get(0);
        assertEquals("R-1", header.get("token"));
        assertEquals("S-9", header.get("datasubjectid"));
        data = new DB_Data(app);
        assertEquals(Integer.valueOf(2), data.GetUploadStatus("R-1"));
        data.close();

        shadowOf(app).clearStartedServices();
        new MyServiceRestart().onReceive(app, new Intent());
        started(MyService.class);
    }

    @Test
    public void j12FixReachesServerOrIsKept() throws Exception {
        TestBackend.registerDevice(backend.server, "1234", "Van 7");
        DB_DeviceGroupSetup setup = new DB_DeviceGroupSetup(app);
        setup.SaveData(true, 10, 1);
        setup.close();
        shadowOf(app).clearStartedServices();
        TestBackend.openApp();
        GlobalGPSTracker t = Robolectric.buildService(GlobalGPSTracker.class, started(GlobalGPSTracker.class))
                .create().startCommand(0, 1).get();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        t.GPSTracker.tLastRunTime.add(Calendar.MINUTE, -10); // ten minutes since the tracker started
        shadowOf(lm).simulateLocation(fix(-33.92, 18.42));
        waitFor(() -> backend.server.received("GPSData_JSON").size() == 1);
        Map<String, String> sent = backend.server.received("GPSData_JSON").get(0);
        assertEquals(deviceId(), sent.get("deviceid"));
        assertEquals("single", sent.get("method"));
        JSONObject json = new JSONObject(sent.get("json"));
        assertEquals(-33.92, json.getDouble("Latitude"), 1e-6);
        assertEquals(18.42, json.getDouble("Longitude"), 1e-6);

        backend.server.stop(); // no answer from the server: the next fix is kept on the device
        t.GPSTracker.tLastRunTime.add(Calendar.MINUTE, -10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        shadowOf(lm).simulateLocation(fix(-33.95, 18.47));
        DB_GPS gps = new DB_GPS(app);
        waitFor(() -> gps.GetUnUploadedData().size() == 1);
        assertEquals(18.47, gps.GetUnUploadedData().get(0).Longitude, 1e-6);
        gps.close();
    }

    @Test
    public void j13TokenReachesServerFromStartAndOnRefresh() throws Exception {
        registeredStart();
        Intent reg = started(RegistrationIntentService.class);
        Robolectric.buildIntentService(RegistrationIntentService.class, reg).create().handleIntent();
        waitFor(() -> backend.server.received("deviceGCMUpdate").size() == 1);
        Map<String, String> sent = backend.server.received("deviceGCMUpdate").get(0);
        assertEquals(deviceId(), sent.get("deviceid"));
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcm_defaultSenderId), "GCM", null);
        assertEquals(token, sent.get("GCMKey"));

        // Play services renew the install's token and tell the listener service.
        app.getSharedPreferences("instance_id", Context.MODE_PRIVATE).edit().clear().commit();
        shadowOf(app).clearStartedServices();
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        Robolectric.buildIntentService(RegistrationIntentService.class, started(RegistrationIntentService.class))
                .create().handleIntent();
        waitFor(() -> backend.server.received("deviceGCMUpdate").size() == 2);
        String renewed = backend.server.received("deviceGCMUpdate").get(1).get("GCMKey");
        assertNotEquals(token, renewed);
        DB_Provisioner db = new DB_Provisioner(app);
        assertEquals(renewed, db.GetGCMRegistrationKey());
        db.close();
    }

    @Test
    public void j14PushMessagesNotifyAndDownload() throws Exception {
        TestBackend.registerDevice(backend.server, "1234", "Van 7");
        MyGcmListenerService gcm = Robolectric.buildService(MyGcmListenerService.class).create().get();
        gcm.onMessageReceived("/topics/global", push("upt0001"));
        assertTrue(backend.server.received("FileGetter").isEmpty());

        gcm.onMessageReceived("/topics/global", push("upt0002")); // templates and all documents, for each person
        waitFor(() -> count("devicegroupsetup") == 2 && count("waypoints") == 2);
        assertFalse(templates("C1").isEmpty());

        JSONObject task = new JSONObject(backend.server.data().getJSONArray("tasks").getJSONObject(2).toString()).put("id", "TSK-9");
        task.getJSONArray("Actions").getJSONObject(0).put("ActionID", "A-9").put("Description", "Deliver crates");
        backend.server.data().getJSONArray("tasks").put(task); // the new task that the push announces
        gcm.onMessageReceived("/topics/global", push("tsk0001")); // the task documents only
        waitFor(() -> count("waypoints") == 4);
        assertEquals(2, count("devicegroupsetup"));
        assertEquals(4, count("tasks"));
        assertEquals(4, backend.server.received("FileGetter").size());
        assertEquals("Deliver crates", tasks("TSK-9").get(0).GetDescription());

        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertTrue(text(nm.getNotification(0)).startsWith("Changes have been made to the templates"));
        assertEquals("Your Device is Updating 2Data, from a server Request", text(nm.getNotification(1)));
        assertEquals("New Task assigned to device", text(nm.getNotification(2)));
        assertEquals(MainActivity.class.getName(),
                shadowOf(nm.getNotification(2).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private static Bundle push(String message) {
        Bundle b = new Bundle();
        b.putString("message", message);
        return b;
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private int count(String kind) {
        int n = 0;
        for (Map<String, String> f : backend.server.received("Documents")) if (kind.equals(f.get("kind"))) n++;
        return n;
    }

    private List<clsTemplateHeader> templates(String company) {
        DB_Templates db = new DB_Templates(app);
        List<clsTemplateHeader> out = db.GetTemplateHeaderList(company);
        db.close();
        return out;
    }

    private List<clsTaskAction> tasks(String taskId) {
        DB_Tasks db = new DB_Tasks(app);
        List<clsTaskAction> out = db.LoadTaskActionsByID(taskId);
        db.close();
        return out;
    }

    @Test
    public void j15UpdateButtonInstallsTheServedPackage() throws Exception {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear(); // roots kept from an earlier test
        MainActivity main = TestBackend.registerDevice(backend.server, "1234", "Van 7");
        main.findViewById(R.id.btnMainSettings).performClick();
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        s.findViewById(R.id.btnAutoUpdate).performClick();
        ServiceController<AutoUpdate> c = Robolectric.buildService(AutoUpdate.class, shadowOf(s).getNextStartedService())
                .create().startCommand(0, 1);

        // the device's download manager: fetches the address, writes the file where the request says, tells the app
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, dm.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(0));
        File download = new File(request.getDestination().getPath());
        assertTrue(download.getPath().startsWith(app.getExternalFilesDir(null).getPath())); // not the shared Download folder
        download.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, download.toPath());
        }
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.getId()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            byte[] served = Files.readAllBytes(new File("stubs/server/data/publicreleases/app-release.apk").toPath());
            assertArrayEquals(served, in.readAllBytes());
        }
        c.destroy();
    }

    @Test
    public void j16CrashTextToBlobStorageAndErrorToServer() throws Exception {
        backend.startAzurite();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e)); // the platform's, which ends the process
        MainActivity a = TestBackend.registerDevice(backend.server, "1234", "Van 7");
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertTrue(handler instanceof CustomExceptionHandler);
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("gate sensor offline"));
        assertEquals(1, handedOn.size());
        String prefix = deviceId() + "/Logs//" + deviceId() + "__";
        waitFor(() -> { try { return blobs(prefix).size() == 1; } catch (Exception e) { return false; } });
        assertTrue(blobs(prefix).get(0).downloadText().contains("java.lang.IllegalStateException: gate sensor offline"));

        new Communicator_Errors(a).SendSynchRequest("c2Vuc29yIG9mZmxpbmU=");
        waitFor(() -> backend.server.received("ErrorReceiver").size() == 1);
        assertEquals(deviceId(), backend.server.received("ErrorReceiver").get(0).get("deviceid"));
        assertEquals("c2Vuc29yIG9mZmxpbmU=", backend.server.received("ErrorReceiver").get(0).get("error"));
    }

    private static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }
}
