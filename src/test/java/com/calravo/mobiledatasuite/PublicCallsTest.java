package com.calravo.mobiledatasuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** J31 and J32: public classes that nothing in the app calls, run by a caller. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void j31TagTextReachesHandler() throws Exception {
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, new NdefMessage(NdefRecord.createUri("https://example.org/gate"),
                NdefRecord.createTextRecord("en", "Gate 7, north side")));
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_ONLY);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        Tag tag = Tag.createMockTag(new byte[] {4, 1, 2, 3}, new int[] {TagTechnology.NDEF}, new Bundle[] {ndef}, 0);
        List<String> read = new ArrayList<>();
        NdefReaderTask task = new NdefReaderTask();
        task.setHandlerListener(read::add);
        task.execute(tag).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Gate 7, north side"), read);
    }

    @Test
    public void j32ExportsThisProcessLog() throws Exception {
        ShadowProcess.setPid(4711); // this app's process on the device
        File buffer = new File(System.getenv("LOGCAT_BUFFER"));
        String own = "01-02 10:00:00.000  " + Process.myPid() + "  " + Process.myPid() + " V GPS     : Starting GPS";
        Files.write(buffer.toPath(), ("01-02 09:59:59.000  4802  4802 I Other   : not ours\n" + own + "\n").getBytes(StandardCharsets.UTF_8));
        File log = new ExtractLogs().extractLogToFileAndWeb(app);
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), log.getParentFile());
        assertEquals(own + "\n", new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < 50 && buffer.length() > 0; i++) Thread.sleep(100); // "logcat -c" is not waited for
        assertEquals(0, buffer.length());
    }

    @Test
    public void j32RestoresBackupOverDatabase() throws Exception {
        TestBackend backend = TestBackend.start();
        MainActivity main = TestBackend.registerDevice(backend.server, "1234", "Van 7"); // the app's database exists
        backend.stop();
        File backup = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "contentbackup.db");
        main.findViewById(R.id.btnMainSettings).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.btnRestoreDatabase).performClick(); // no backup in Downloads yet
        assertEquals("No backup to restore: " + backup.getPath() + " not found", ShadowToast.getTextOfLatestToast());
        backup.getParentFile().mkdirs();
        SQLiteDatabase b = SQLiteDatabase.openOrCreateDatabase(backup, null);
        b.execSQL("CREATE TABLE Restored (v TEXT)");
        b.execSQL("INSERT INTO Restored VALUES ('from the backup')");
        b.close();
        new DatabaseRestorer(app).createDataBase();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(app.getString(R.string.DBName)).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT v FROM Restored", null);
        assertTrue(c.moveToFirst());
        assertEquals("from the backup", c.getString(0));
        c.close();
        db.close();
    }
}
