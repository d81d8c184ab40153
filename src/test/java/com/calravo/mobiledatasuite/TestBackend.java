package com.calravo.mobiledatasuite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.blob.CloudBlobClient;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/**
 * Shared test support: the backend replacement (stubs/server) on a free port with its data folder, the app's host
 * settings pointed at it, blob storage on Azurite, and registration the way a user does it.
 */
public class TestBackend {

    public static final String[] HOSTS = {"registration", "server", "templates", "json", "update", "storage"};
    public final BackendServer server = new BackendServer(new File("stubs/server/data"));
    private Process azurite;

    public static TestBackend start() {
        TestBackend b = new TestBackend();
        b.server.start(0);
        String base = b.server.baseUrl();
        System.setProperty("calravo.host.registration", base + "uriset.ashx");
        System.setProperty("calravo.host.server", base);
        System.setProperty("calravo.host.templates", base + "AndroidHandlers/Templates.ashx");
        System.setProperty("calravo.host.json", base);
        System.setProperty("calravo.host.update", base + "publicreleases/app-release.apk");
        return b;
    }

    /** Starts azurite-blob (npm azurite@3.37.0) and points the storage setting at its dev account. */
    public String startAzurite() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        File dir = Files.createTempDirectory("azurite").toFile();
        azurite = new ProcessBuilder("azurite-blob", "--blobHost", "127.0.0.1", "--blobPort", String.valueOf(port),
                "--location", dir.getPath(), "--silent", "--disableTelemetry", "--skipApiVersionCheck")
                .redirectErrorStream(true).redirectOutput(new File(dir, "azurite.log")).start();
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                if (i > 300) throw e;
                Thread.sleep(100);
            }
        }
        String conn = "DefaultEndpointsProtocol=http;AccountName=devstoreaccount1;AccountKey=Eby8vdM02xNOcqFlqUwJPLlmEtlCDXJ1OUzFT50uSRZ6IFsuFq2UVErCz4I6tq/K1SZFPTOtr/KBHBeksoGMGw==;BlobEndpoint=http://127.0.0.1:" + port + "/devstoreaccount1;";
        System.setProperty("calravo.host.storage", conn);
        // AzureBlobWriter writes to "deviceerrors". AzureDataWriter's "DataUpload" is refused by Azurite (as by
        // the service itself): container names are lower case.
        CloudStorageAccount.parse(conn).createCloudBlobClient().getContainerReference("deviceerrors").createIfNotExists();
        return conn;
    }

    public CloudBlobClient blobs() throws Exception {
        return CloudStorageAccount.parse(System.getProperty("calravo.host.storage")).createCloudBlobClient();
    }

    public void stop() {
        server.stop();
        if (azurite != null) azurite.destroy();
        for (String h : HOSTS) System.clearProperty("calravo.host." + h);
    }

    /** Opens the app from its launcher activity, with the permissions it asks for granted. */
    public static MainActivity openApp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Types the PIN and the friendly name on the PIN screen and presses its button. */
    public static void enterPin(MainActivity a, String pin, String friendlyName) {
        ((EditText) a.findViewById(R.id.txbPIN)).setText(pin);
        ((EditText) a.findViewById(R.id.txbFriendlyName)).setText(friendlyName);
        a.findViewById(R.id.btnPIN).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers with the PIN, has the server authorise the device, presses verify: the company screen is shown. */
    public static MainActivity registerDevice(BackendServer server, String pin, String friendlyName) {
        MainActivity a = openApp();
        enterPin(a, pin, friendlyName);
        DB_Provisioner db = new DB_Provisioner(a);
        server.authorise(db.SelectDeviceID());
        db.close();
        a.findViewById(R.id.btnVerifyAuth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Registers a device, then downloads its data with the sync screen's button and goes back to the company screen. */
    public static MainActivity registerAndSync(BackendServer server) throws InterruptedException {
        MainActivity main = registerDevice(server, "1234", "Van 7");
        Activity_Synch sync = openSync(main);
        download(sync);
        sync.findViewById(R.id.btnSynchBack).performClick();
        return main;
    }

    /** Presses the sync screen's download button and waits until the download and its threads have finished. */
    public static void download(Activity_Synch sync) throws InterruptedException {
        ShadowToast.reset();
        sync.findViewById(R.id.btnSynchTemplates).performClick();
        waitFor(() -> "Data Downloaded!".equals(ShadowToast.getTextOfLatestToast()));
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof Communicator_FileGetter) t.join(60000);
        }
    }

    public static Activity_Synch openSync(MainActivity main) {
        main.findViewById(R.id.btnMainSync).performClick();
        return Robolectric.buildActivity(Activity_Synch.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Runs the main looper while background tasks (AsyncTask, HTTP, threads) finish, up to 30 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }
}
