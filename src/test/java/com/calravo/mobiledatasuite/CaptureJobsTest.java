package com.calravo.mobiledatasuite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J21, J23-J27 and J30 from BlankCaptureActivity, started from the template chooser. Native graphics, so
 * that the text drawn on a camera picture is real pixels for OCR.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureJobsTest extends CaptureFixture {

    /**
     * The scanner's part: a code drawn by zxing, decoded from its pixels and handed to the screen's BarcodeView as
     * its decoder thread does (a decode_succeeded message to the view's result handler).
     */
    static void Scan(Activity screen, String code) throws Exception {
        BitMatrix m = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, 400, 100);
        int[] px = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++) px[y * m.getWidth() + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(m.getWidth(), m.getHeight(), px)));
        Handler results = ReflectionHelpers.getField(All(screen, BarcodeView.class).get(0), "resultHandler");
        BarcodeResult found = new BarcodeResult(new MultiFormatReader().decode(image), null);
        Message.obtain(results, com.google.zxing.client.android.R.id.zxing_decode_succeeded, found).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void J26_OneAndSeveralBarcodes() throws Exception {
        BlankCaptureActivity blank = Start("Barcodes", null);

        ActivityBarCodeScan one = NextScreen(blank, ActivityBarCodeScan.class);
        String rid = asked.getStringExtra("RecordID");
        Press(one, "Next");
        assertEquals("This field is mandatory.", ShadowToast.getTextOfLatestToast());
        Scan(one, "ABC-1234");
        assertEquals("ABC-1234", All(one, EditText.class).get(0).getText().toString());
        Press(one, "Next");
        Answer(blank, one);

        ActivityBarCodeScan_MultipleA many = NextScreen(blank, ActivityBarCodeScan_MultipleA.class);
        Press(many, "Next");
        assertEquals("This field is mandatory. It requires at least one answer", ShadowToast.getTextOfLatestToast());
        assertFalse(many.isFinishing());
        for (String code : new String[]{"PART-7", "PART-8"}) {
            Press(many, "More");
            ActivityBarCodeScan_MultipleB scan = NextScreen(many, ActivityBarCodeScan_MultipleB.class);
            Scan(scan, code);
            Press(scan, "Next");
            Answer(many, scan);
        }
        assertEquals(2, All(many, ListView.class).get(0).getAdapter().getCount());
        Press(many, "Next");
        Answer(blank, many);

        DB_Data db = new DB_Data(cx);
        assertEquals("ABC-1234", db.GetRecordedData(rid, "F-SCAN1"));
        assertEquals("PART-7", db.GetRecordedData(rid, "F-SCAN2", 1));
        assertEquals("PART-8", db.GetRecordedData(rid, "F-SCAN2", 2));
        assertEquals(1, (int) db.GetFinaliseStatus(rid));
        db.close();
        assertEquals(Activity.RESULT_OK, shadowOf(blank).getResultCode());
    }

    @Test
    public void J24_OneAndSeveralPhotosStoredEncrypted() throws Exception {
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        Bitmap[] shots = new Bitmap[3];
        for (int i = 0; i < 3; i++) {
            shots[i] = Bitmap.createBitmap(640, 200, Bitmap.Config.ARGB_8888);
            shots[i].eraseColor(colours[i]);
        }
        BlankCaptureActivity blank = Start("Photos", null);

        ActivityCaptureImage one = NextScreen(blank, ActivityCaptureImage.class);
        String rid = asked.getStringExtra("RecordID");
        assertEquals(800, asked.getIntExtra("IMAGE_DIMENSION_X", 0)); // the field's 800 x 600
        assertEquals(600, asked.getIntExtra("IMAGE_DIMENSION_Y", 0));
        Press(one, "Next");
        assertFalse(one.isFinishing());
        Press(one, "TAKE PHOTO");
        Shoot(one, shots[0]);
        Press(one, "Next");
        Answer(blank, one);

        ActivityCaptureImage many = NextScreen(blank, ActivityCaptureImage.class);
        Press(many, "Next");
        assertEquals("This field is mandatory. It requires at least one answer", ShadowToast.getTextOfLatestToast());
        assertFalse(many.isFinishing());
        for (int i = 1; i < 3; i++) {
            Press(many, "TAKE PHOTO");
            Shoot(many, shots[i]);
            Answer(blank, many);
            many = NextScreen(blank, ActivityCaptureImage.class);
        }
        assertEquals(2, All(many, ListView.class).get(0).getAdapter().getCount());
        Press(many, "Next");
        Answer(blank, many);
        assertEquals(Activity.RESULT_OK, shadowOf(blank).getResultCode());

        DB_Data db = new DB_Data(cx);
        assertEquals(2, db.GetListOfImageAnswers(rid, "F-PIC2").size());
        for (int i = 0; i < 3; i++) {
            String name = db.getImage2(rid, i == 0 ? "F-PIC1" : "F-PIC2", Math.max(i, 1));
            byte[] stored = Files.readAllBytes(new File(clsFileLocator.GetImageLocation(), name).toPath());
            assertFalse(stored[0] == (byte) 0xFF && stored[1] == (byte) 0xD8);
            byte[] jpeg = CryptoStuff.decodeFile(CryptoStuff.generateKey(cx), stored);
            int seen = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(10, 10);
            assertEquals(colours[i] & 0x808080, seen & 0x808080); // each channel on the same side of half
        }
        db.close();

        ActivityCaptureImage shown = NextScreen(Start("Photos", rid), ActivityCaptureImage.class);
        Bitmap preview = ((BitmapDrawable) shown.mImageView.getDrawable()).getBitmap();
        assertEquals(640, preview.getWidth());
    }

    @Test
    public void J25_TextByOcrIntoTheField() throws Exception {
        BlankCaptureActivity blank = Start("Plates by OCR", null);

        AcitivityCaptureOCR first = NextScreen(blank, AcitivityCaptureOCR.class);
        String rid = asked.getStringExtra("RecordID");
        Press(first, "Next");
        assertFalse(first.isFinishing());
        Press(first, "TAKE PHOTO");
        Shoot(first, Picture("AB123CD"));
        assertEquals("AB123CD", first.tv.getText().toString());
        Press(first, "Next");
        Answer(blank, first);

        AcitivityCaptureOCR digits = NextScreen(blank, AcitivityCaptureOCR.class);
        Press(digits, "TAKE PHOTO");
        Shoot(digits, Picture("AB123CD"));
        Press(digits, "Next");
        Answer(blank, digits);

        DB_Data db = new DB_Data(cx);
        assertEquals("AB123CD", db.GetRecordedData(rid, "F-OCR1"));
        assertEquals("123", db.GetRecordedData(rid, "F-OCR2"));
        db.close();
        assertEquals(Activity.RESULT_OK, shadowOf(blank).getResultCode());
    }

    /** More, an option and a quantity in the "Add Record" dialog, then Save. */
    static void AddEntry(Activity screen, int option, String quantity) {
        Press(screen, "More");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        Find(dialog.getWindow().getDecorView(), Spinner.class, new ArrayList<Spinner>()).get(0).setSelection(option);
        shadowOf(Looper.getMainLooper()).idle();
        Find(dialog.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0).setText(quantity);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void J23_AccountingList() {
        BlankCaptureActivity blank = Start("Parts count", null);

        ActivityCaptureFormAccounting list = NextScreen(blank, ActivityCaptureFormAccounting.class);
        String rid = asked.getStringExtra("RecordID");
        Press(list, "Next");
        assertEquals("This field is mandatory. It requires at least one answer", ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
        AddEntry(list, 0, "4");
        AddEntry(list, 1, "3");
        assertEquals("Total:  10", list.acc.getText().toString());
        AddEntry(list, 0, ""); // quantity left empty: the entry is still saved, counting 0
        assertEquals("Total:  10", list.acc.getText().toString());
        Press(list, "Next");
        Answer(blank, list);

        DB_Data db = new DB_Data(cx);
        assertEquals("O-SP1", db.GetRecordedData(rid, "F-COUNTS", 1));
        assertEquals(3.0, db.GetRecordedDataNumeric(rid, "F-COUNTS", 2), 0);
        assertEquals("O-SP1", db.GetRecordedData(rid, "F-COUNTS", 3));
        assertEquals(0.0, db.GetRecordedDataNumeric(rid, "F-COUNTS", 3), 0);
        db.close();
        assertEquals(Activity.RESULT_OK, shadowOf(blank).getResultCode());
    }

    /** Taps the view with this id in each listed row of the screen's option list. */
    static void Tap(Activity screen, int id, int... rows) {
        ListView options = All(screen, ListView.class).get(0);
        for (int row : rows) options.getChildAt(row).findViewById(id).performClick();
    }

    /** The state stored for each option, in list order. */
    String States(String rid, String fid) {
        DB_Data db = new DB_Data(cx);
        String states = "";
        for (int j = 0; j < 3; j++) states += db.GetRecordedDataNote(rid, fid, j).toLowerCase() + " ";
        db.close();
        return states.trim();
    }

    @Test
    public void J27_YesNoRadioChecklistScale() {
        BlankCaptureActivity blank = Start("Choices", null);

        ActivityMultiChoice yesNo = NextScreen(blank, ActivityMultiChoice.class);
        String rid = asked.getStringExtra("RecordID");
        yesNo.onBackPressed();
        assertEquals("This field is mandatory.", ShadowToast.getTextOfLatestToast());
        assertFalse(yesNo.isFinishing());
        Tap(yesNo, R.id.rbyesno_YES, 0, 2);
        Press(yesNo, "Next");
        Answer(blank, yesNo);

        ActivityMultiChoice radio = NextScreen(blank, ActivityMultiChoice.class);
        Tap(radio, R.id.tv_rchb, 2);
        Press(radio, "Next");
        Answer(blank, radio);

        ActivityMultiChoice checklist = NextScreen(blank, ActivityMultiChoice.class);
        Tap(checklist, R.id.tv_chb, 1);
        ListView options = All(checklist, ListView.class).get(0);
        View row = options.getChildAt(1);
        options.getAdapter().getView(0, row, options); // scrolled: the checked row's view shows Apple (image only)
        assertFalse(((CheckBox) row.findViewById(R.id.tv_chb)).isChecked());
        options.getAdapter().getView(1, row, options); // and Banana again (text only)
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_multichoice).getVisibility());
        assertNull(((ImageView) row.findViewById(R.id.imgRadioMultiImage)).getDrawable());
        Press(checklist, "Next");
        Answer(blank, checklist);

        ActivityMultiChoiceScaleSelect scale = NextScreen(blank, ActivityMultiChoiceScaleSelect.class);
        Tap(scale, R.id.rbyesno_YES, 1);
        Press(scale, "Next");
        Answer(blank, scale);

        assertEquals("true false true", States(rid, "F-FR1"));
        assertEquals("false false true", States(rid, "F-FR2"));
        assertEquals("false true false", States(rid, "F-FR3"));
        assertEquals("false true false", States(rid, "F-FR4"));
        assertEquals("O-CHERRY", new DB_Data(cx).GetRecordedData(rid, "F-FR2", 2));
        assertEquals(Activity.RESULT_OK, shadowOf(blank).getResultCode());
    }

    /** Taps a row of the question list that BlankCaptureActivity shows after the list icon. */
    static void TapQuestion(BlankCaptureActivity blank, int row) {
        ListView list = (ListView) blank.findViewById(R.id.lvUnUploadedData1);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    static ActivityCaptureForm Type(ActivityCaptureForm form, String text) {
        All(form, EditText.class).get(0).setText(text);
        Press(form, "Next");
        return form;
    }

    @Test
    public void J21_NextBackExitFlowQuestionListFinalise() {
        BlankCaptureActivity left = Start("Skip flow", null);
        ActivityCaptureForm exit = NextScreen(left, ActivityCaptureForm.class);
        String leftRid = asked.getStringExtra("RecordID");
        Press(exit, "Exit");
        Answer(left, exit);
        assertTrue(left.isFinishing());
        assertEquals(0, shadowOf(left).getResultCode());

        BlankCaptureActivity blank = Start("Skip flow", null);
        ActivityCaptureForm q1 = NextScreen(blank, ActivityCaptureForm.class);
        String rid = asked.getStringExtra("RecordID");
        Bundle state = new Bundle();
        blank.onSaveInstanceState(state);
        blank = Robolectric.buildActivity(BlankCaptureActivity.class, blank.getIntent()).setup(state).get(); // recreated while Q1 is open
        assertEquals(2, new DB_Data(cx).GetListOfUnUploadedHeaders("T-SKIP", "C2").size()); // no third header
        Press(q1, "Next");
        assertEquals("This field is mandatory.", ShadowToast.getTextOfLatestToast());
        PressList(q1);
        Answer(blank, q1);
        ListView questions = (ListView) blank.findViewById(R.id.lvUnUploadedData1);
        assertEquals(4, questions.getAdapter().getCount()); // no FINALISE while F1 is empty

        TapQuestion(blank, 0);
        Answer(blank, Type(NextScreen(blank, ActivityCaptureForm.class), "Skip please"));
        ActivityCaptureForm q3 = NextScreen(blank, ActivityCaptureForm.class);
        assertEquals("F-SK3", asked.getStringExtra("FieldID")); // the flow rule jumped over F-SK2
        Press(q3, "Back");
        Answer(blank, q3);
        Answer(blank, Type(NextScreen(blank, ActivityCaptureForm.class), "Second"));
        assertEquals("F-SK2", asked.getStringExtra("FieldID"));
        q3 = NextScreen(blank, ActivityCaptureForm.class);
        PressList(q3);
        Answer(blank, q3);
        assertEquals("Attach File", ((clsTemplateFields) questions.getItemAtPosition(3)).GetName());
        assertEquals("FINALISE QUESTION", ((clsTemplateFields) questions.getItemAtPosition(4)).GetName());

        TapQuestion(blank, 3);
        Activity_Choose_File files = NextScreen(blank, Activity_Choose_File.class);
        Press(files, "Next");
        Answer(blank, files);
        TapQuestion(blank, 4);

        DB_Data db = new DB_Data(cx);
        assertEquals(0, (int) db.GetFinaliseStatus(leftRid));
        assertEquals(1, (int) db.GetFinaliseStatus(rid));
        assertEquals("Second", db.GetRecordedData(rid, "F-SK2"));
        db.close();
        assertEquals(Activity.RESULT_OK, shadowOf(blank).getResultCode());
        assertTrue(blank.isFinishing());
    }

    @Test
    public void J30_EditOneQuestionOfARecord() {
        BlankCaptureActivity blank = Start("Editable", null);
        Answer(blank, Type(NextScreen(blank, ActivityCaptureForm.class), "First"));
        String rid = asked.getStringExtra("RecordID");
        Answer(blank, Type(NextScreen(blank, ActivityCaptureForm.class), "Second"));
        ActivityCaptureForm paint = NextScreen(blank, ActivityCaptureForm.class);
        All(paint, Spinner.class).get(0).setSelection(2); // Red
        Press(paint, "Next");
        Answer(blank, paint);

        Activity_Choose_Template chooser = Choose("Editable");
        ((ListView) chooser.findViewById(R.id.lvUnUploadedData1)).getChildAt(0).performLongClick();
        Intent edit = shadowOf(chooser).getNextStartedActivity();
        assertEquals(rid, edit.getStringExtra("recordid"));
        Activitychoosequestion choose = Robolectric.buildActivity(Activitychoosequestion.class, edit).setup().get();
        ListView questions = (ListView) choose.findViewById(R.id.questionairelist);
        assertEquals(3, questions.getAdapter().getCount());
        questions.performItemClick(questions.getAdapter().getView(0, null, questions), 0, 0);
        ActivityCaptureForm form = NextScreen(choose, ActivityCaptureForm.class);
        assertEquals("First", All(form, EditText.class).get(0).getText().toString());
        Type(form, "");
        assertEquals("This field is mandatory.", ShadowToast.getTextOfLatestToast());
        Type(form, "Changed");
        assertTrue(form.isFinishing());
        questions.performItemClick(questions.getAdapter().getView(2, null, questions), 2, 2);
        paint = NextScreen(choose, ActivityCaptureForm.class);
        All(paint, Spinner.class).get(0).setSelection(1); // Blue
        Press(paint, "Next");

        DB_Data db = new DB_Data(cx);
        assertEquals("Changed", db.GetRecordedData(rid, "F-ED1"));
        assertEquals("Second", db.GetRecordedData(rid, "F-ED2"));
        assertEquals("O-PBLUE", db.GetRecordedData(rid, "F-ED3"));
        assertEquals(1, (int) db.GetFinaliseStatus(rid));
        db.close();
    }
}
