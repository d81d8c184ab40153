package com.calravo.mobiledatasuite;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21, J23-J27 and J30 from BlankCaptureActivity, started as the template chooser starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureJobsTest extends CaptureFixture {

    /** The scanner's part: a code drawn by zxing, decoded from its pixels, handed to the screen's callback. */
    static void Scan(Activity screen, String code) throws Exception {
        BitMatrix m = new MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, 400, 100);
        int[] px = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++) px[y * m.getWidth() + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(m.getWidth(), m.getHeight(), px)));
        BarcodeCallback callback = ReflectionHelpers.getField(screen, "callback");
        callback.barcodeResult(new BarcodeResult(new MultiFormatReader().decode(image), null));
    }

    @Test
    public void J26_OneAndSeveralBarcodes() throws Exception {
        Template("T1", 0);
        Field("T1", "F1", 15, 1, 1, 0, "", 0, "", "");
        Field("T1", "F2", 15, 2, 1, 1, "", 0, "", "");
        BlankCaptureActivity blank = Start("T1", "new", null);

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
        assertEquals("ABC-1234", db.GetRecordedData(rid, "F1"));
        assertEquals("PART-7", db.GetRecordedData(rid, "F2", 1));
        assertEquals("PART-8", db.GetRecordedData(rid, "F2", 2));
        assertEquals(1, (int) db.GetFinaliseStatus(rid));
        db.close();
        assertEquals(Activity.RESULT_OK, shadowOf(blank).getResultCode());
    }
}
