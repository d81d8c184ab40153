package com.calravo.mobiledatasuite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
public class CaptureScreensTest extends CaptureFixture {

    void AssertRefusedEmpty(Activity a) {
        Press(a, "Next");
        assertEquals("This field is mandatory.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void J22_TextAndLookupAnswers() {
        BlankCaptureActivity blank = Start("Text and lookup", null);
        ActivityCaptureForm text = NextScreen(blank, ActivityCaptureForm.class);
        String rid = asked.getStringExtra("RecordID");
        AssertRefusedEmpty(text);
        All(text, EditText.class).get(0).setText("Acme Ltd");
        Press(text, "Next");
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        Answer(blank, text);

        ActivityCaptureForm lookup = NextScreen(blank, ActivityCaptureForm.class);
        AssertRefusedEmpty(lookup);
        Spinner spinner = All(lookup, Spinner.class).get(0);
        assertEquals(3, spinner.getCount());
        spinner.setSelection(1); // Blue, options are sorted by name
        Press(lookup, "Next");
        Answer(blank, lookup);

        DB_Data db = new DB_Data(cx);
        assertEquals("Acme Ltd", db.GetRecordedData(rid, "F-TXT"));
        assertEquals("O-PBLUE", db.GetRecordedData(rid, "F-LKP"));
        assertEquals("O-PBLUE", db.GetDataValueFromRIDLID(rid, "L-PAINT"));
        assertEquals("Acme Ltd", db.GetListOfUnUploadedHeaders("T-FORM", "C2").get(0).QuickName);
        db.close();
        assertEquals(Activity.RESULT_OK, shadowOf(blank).getResultCode());
        assertTrue(blank.isFinishing());
    }

    @Test
    public void J28_Signature() {
        BlankCaptureActivity blank = Start("Sign-off", null);
        SignActivity sign = NextScreen(blank, SignActivity.class);
        String rid = asked.getStringExtra("RecordID");
        AssertRefusedEmpty(sign);

        View pad = All(sign, SignActivity.SignatureView.class).get(0);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 60, 0));
        Press(sign, "Next");
        Answer(blank, sign);

        DB_Data db = new DB_Data(cx);
        assertEquals(1, db.GetListOfAnswers(rid, "F-SO").size());
        assertTrue(db.GetDataValueFromRFID(rid, "F-SO", 1));
        String path = db.getImage2(rid, "F-SO", 1);
        assertTrue(path.endsWith(".jpg"));
        assertTrue(new File(clsFileLocator.GetImageLocation(), path).length() > 0);
        assertFalse(db.GetDataLinesForRecordID(rid).get(0).IsImageMissing);
        db.close();
        assertEquals(Activity.RESULT_OK, shadowOf(blank).getResultCode());
    }

    @Test
    public void J29_AttachFile() throws Exception {
        File picked = new File(cx.getCacheDir(), "report.txt");
        FileOutputStream out = new FileOutputStream(picked);
        out.write("meter reading 4711".getBytes("UTF-8"));
        out.close();

        BlankCaptureActivity blank = Start("Attachment", null);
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
        assertEquals(1, All(files, ListView.class).get(0).getAdapter().getCount());

        Press(files, "Next");
        Answer(blank, files);
        assertEquals(Activity.RESULT_OK, shadowOf(blank).getResultCode());
    }
}
