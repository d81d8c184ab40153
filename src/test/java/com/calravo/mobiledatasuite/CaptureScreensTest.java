package com.calravo.mobiledatasuite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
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
 * J22, J28 and J29: a template reaches ActivityCaptureForm, SignActivity (alone and through ActivityMultiSignatureList)
 * and Activity_Choose_File through BlankCaptureActivity; each screen first refuses an empty mandatory answer.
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
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void J28_OneAndSeveralSignatures() {
        int[][] stroke = {{MotionEvent.ACTION_DOWN, 10, 10}, {MotionEvent.ACTION_MOVE, 120, 80}, {MotionEvent.ACTION_UP, 200, 60}};
        BlankCaptureActivity blank = Start("Sign-off", null);
        SignActivity sign = NextScreen(blank, SignActivity.class);
        String rid = asked.getStringExtra("RecordID");
        AssertRefusedEmpty(sign);
        for (int[] e : stroke) All(sign, SignActivity.SignatureView.class).get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], e[2], 0));
        Press(sign, "Next");
        Answer(blank, sign);

        ActivityMultiSignatureList list = NextScreen(blank, ActivityMultiSignatureList.class);
        Press(list, "Add");
        SignActivity second = NextScreen(list, SignActivity.class);
        for (int[] e : stroke) All(second, SignActivity.SignatureView.class).get(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], e[2], 0));
        Press(second, "Next");
        Answer(list, second);
        assertEquals(1, All(list, ListView.class).get(0).getAdapter().getCount());
        Press(list, "Next");
        Answer(blank, list);

        DB_Data db = new DB_Data(cx);
        for (String fid : new String[]{"F-SO", "F-SO2"}) {
            assertEquals(1, db.GetListOfAnswers(rid, fid).size());
            assertTrue(db.HasDataValueForRFID(rid, fid, 1));
            String path = db.getImage2(rid, fid, 1);
            assertTrue(path.endsWith(".jpg"));
            Bitmap stored = BitmapFactory.decodeFile(new File(clsFileLocator.GetImageLocation(), path).getPath());
            assertTrue(Color.red(stored.getPixel(65, 45)) < 100); // on the stroke
            assertTrue(Color.red(stored.getPixel(65, 300)) > 200); // away from it
        }
        for (clsDataLines line : db.GetDataLinesForRecordID(rid)) assertFalse(line.IsImageMissing);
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
