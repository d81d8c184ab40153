package com.calravo.mobiledatasuite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J22, J28 and J29: a template reaches ActivityCaptureForm, SignActivity and Activity_Choose_File
 * through BlankCaptureActivity; each screen first refuses an empty mandatory answer.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureScreensTest {
    Context cx;

    /** The tables MainActivity makes at start, through the helpers' own Create(). */
    @Before
    public void setUp() throws Exception {
        cx = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (SQLiteOpenHelper h : new SQLiteOpenHelper[]{new DB_Provisioner(cx), new DB_Settings(cx), new DB_SignIn(cx),
                new DB_Templates(cx), new DB_Data(cx), new DB_Lookup(cx), new DB_QuestionAnswerImages(cx),
                new DB_Remember(cx), new DB_Remember_Note(cx), new DB_FileAttach(cx)}) {
            h.getClass().getMethod("Create").invoke(h);
            h.close();
        }
        DB_Provisioner p = new DB_Provisioner(cx);
        p.CreateDeviceProfile(true, "P1", "DEVICE1", 1, "1.0", "http://127.0.0.1/");
        p.close();
        DB_Templates t = new DB_Templates(cx);
        t.CaptureTEMPLATEHeader("T1", "Site visit", 1, "C1", 1, "", 1, 0, 0);
        t.close();
    }

    void AddField(String id, int type, int seq, String lookup, int display) {
        DB_Templates t = new DB_Templates(cx);
        t.CaptureTEMPLATEDetail(id, "Question " + id, 1, 1, 0, type, 50, "T1", lookup, seq, 0,
                0, "", "", 0, 0, 1, 0, "", 0, 0, "", "", "Notes", display, 0);
        t.close();
    }

    BlankCaptureActivity StartRecord() {
        Intent i = new Intent(cx, BlankCaptureActivity.class);
        i.putExtra("templateid", "T1");
        i.putExtra("templatename", "Site visit");
        i.putExtra("companyid", "C1");
        i.putExtra("taskid", "");
        i.putExtra("actionid", "");
        i.putExtra("templatetype", 1);
        i.putExtra("savetype", "new");
        return Robolectric.buildActivity(BlankCaptureActivity.class, i).setup().get();
    }

    Intent asked;

    <T extends Activity> T NextScreen(Activity from, Class<T> cls) {
        asked = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), asked.getComponent().getClassName());
        return Robolectric.buildActivity(cls, asked).setup().get();
    }

    void Answer(BlankCaptureActivity blank, Activity child) {
        ShadowActivity sc = shadowOf(child);
        shadowOf(blank).receiveResult(asked, sc.getResultCode(), sc.getResultIntent());
    }

    static <V extends View> ArrayList<V> Find(View v, Class<V> cls, ArrayList<V> found) {
        if (cls.isInstance(v)) found.add(cls.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) Find(((ViewGroup) v).getChildAt(i), cls, found);
        }
        return found;
    }

    static <V extends View> V One(Activity a, Class<V> cls) {
        return Find(a.getWindow().getDecorView(), cls, new ArrayList<V>()).get(0);
    }

    static void Press(Activity a, String text) {
        for (Button b : Find(a.getWindow().getDecorView(), Button.class, new ArrayList<Button>())) {
            if (b.getText().toString().equals(text)) {
                b.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    void AssertRefusedEmpty(Activity a) {
        Press(a, "Next");
        assertEquals("This field is mandatory.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void J22_TextAndLookupAnswers() {
        AddField("F1", 0, 1, "", 1);
        AddField("F2", 4, 2, "L1", 0);
        DB_Lookup l = new DB_Lookup(cx);
        l.CaptureLookupHeader("L1", "Colours", "", 1, "C1");
        l.CaptureLookupDetail("O1", "L1", "Red", "", 1, 0, 0, "R", 0, 0.0);
        l.CaptureLookupDetail("O2", "L1", "Blue", "", 1, 0, 0, "B", 0, 0.0);
        l.close();

        BlankCaptureActivity blank = StartRecord();
        ActivityCaptureForm text = NextScreen(blank, ActivityCaptureForm.class);
        String rid = asked.getStringExtra("RecordID");
        AssertRefusedEmpty(text);
        One(text, EditText.class).setText("Acme Ltd");
        Press(text, "Next");
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        Answer(blank, text);

        ActivityCaptureForm lookup = NextScreen(blank, ActivityCaptureForm.class);
        AssertRefusedEmpty(lookup);
        Spinner spinner = One(lookup, Spinner.class);
        assertEquals(3, spinner.getCount());
        spinner.setSelection(1); // Blue, options are sorted by name
        Press(lookup, "Next");
        Answer(blank, lookup);

        DB_Data db = new DB_Data(cx);
        assertEquals("Acme Ltd", db.GetRecordedData(rid, "F1"));
        assertEquals("O2", db.GetRecordedData(rid, "F2"));
        assertEquals("O2", db.GetDataValueFromRIDLID(rid, "L1"));
        assertEquals("Acme Ltd", db.GetListOfUnUploadedHeaders("T1", "C1").get(0).QuickName);
        db.close();
        assertEquals(Activity.RESULT_OK, shadowOf(blank).getResultCode());
        assertTrue(blank.isFinishing());
    }

    @Test
    public void J28_Signature() {
        AddField("F1", 5, 1, "", 0);
        BlankCaptureActivity blank = StartRecord();
        SignActivity sign = NextScreen(blank, SignActivity.class);
        String rid = asked.getStringExtra("RecordID");
        AssertRefusedEmpty(sign);

        View pad = One(sign, SignActivity.SignatureView.class);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 60, 0));
        Press(sign, "Next");
        Answer(blank, sign);

        DB_Data db = new DB_Data(cx);
        assertEquals(1, db.GetListOfAnswers(rid, "F1").size());
        assertTrue(db.GetDataValueFromRFID(rid, "F1", 1));
        String path = db.getImage2(rid, "F1", 1);
        assertTrue(path.endsWith(".jpg"));
        assertTrue(new File(clsFileLocator.GetImageLocation(), path).length() > 0);
        assertFalse(db.GetDataLinesForRecordID(rid).get(0).IsImageMissing);
        db.close();
        assertEquals(Activity.RESULT_OK, shadowOf(blank).getResultCode());
    }

    @Test
    public void J29_AttachFile() throws Exception {
        AddField("F1", -98, 1, "", 0);
        File picked = new File(cx.getCacheDir(), "report.txt");
        FileOutputStream out = new FileOutputStream(picked);
        out.write("meter reading 4711".getBytes("UTF-8"));
        out.close();

        BlankCaptureActivity blank = StartRecord();
        Activity_Choose_File files = NextScreen(blank, Activity_Choose_File.class);
        String rid = asked.getStringExtra("RecordID");
        AssertRefusedEmpty(files);

        Press(files, "Choose File");
        Intent picker = shadowOf(files).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(files).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ArrayList<clsFiles> stored = new DB_FileAttach(cx).GetFilesByRecordID(rid);
        assertEquals(1, stored.size());
        assertEquals("report.txt", stored.get(0).FileName);
        assertEquals(clsFileLocator.GetImageLocation() + asked.getStringExtra("ThisFileName"), stored.get(0).UriPath);
        assertFalse(Arrays.equals("meter reading 4711".getBytes("UTF-8"), Files.readAllBytes(new File(stored.get(0).UriPath).toPath())));
        String plain = new String(Base64.decode(clsFileLocator.LoadAndDecryptFileBase64(stored.get(0).UriPath, cx), Base64.DEFAULT), "UTF-8");
        assertEquals("meter reading 4711", plain);
        assertEquals(1, One(files, ListView.class).getAdapter().getCount());

        Press(files, "Next");
        Answer(blank, files);
        assertEquals(Activity.RESULT_OK, shadowOf(blank).getResultCode());
    }
}
