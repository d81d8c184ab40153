package com.calravo.mobiledatasuite;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up for capture tests: the tables MainActivity makes at start, a registered device
 * profile, template rows written through the app's own writers, and the steps a user and the
 * template chooser take around BlankCaptureActivity.
 */
public abstract class CaptureFixture {
    Context cx;
    /** The intent of the child screen last opened by NextScreen. */
    Intent asked;

    @Before
    public void Tables() throws Exception {
        cx = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the scanner's beep
        ComponentName camera = new ComponentName("host.camera", "host.camera.Capture");
        shadowOf(cx.getPackageManager()).addActivityIfNotPresent(camera);
        // FileProvider keeps the roots it read once per process; each test has its own storage folder.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        IntentFilter shoot = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        shoot.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(cx.getPackageManager()).addIntentFilterForActivity(camera, shoot);
        for (SQLiteOpenHelper h : new SQLiteOpenHelper[]{new DB_Provisioner(cx), new DB_Settings(cx), new DB_SignIn(cx),
                new DB_Templates(cx), new DB_Data(cx), new DB_Lookup(cx), new DB_QuestionFlow(cx),
                new DB_QuestionAnswerImages(cx), new DB_Remember(cx), new DB_Remember_Note(cx), new DB_FileAttach(cx)}) {
            h.getClass().getMethod("Create").invoke(h);
            h.close();
        }
        DB_Provisioner p = new DB_Provisioner(cx);
        p.CreateDeviceProfile(true, "P1", "DEVICE1", 1, "1.0", "http://127.0.0.1/");
        p.close();
    }

    /** An active ad-hoc template of company C1 with no data subject (type 1). */
    void Template(String id, int enableFlow) {
        DB_Templates t = new DB_Templates(cx);
        t.CaptureTEMPLATEHeader(id, "Template " + id, 1, "C1", 1, "", 1, 0, enableFlow);
        t.close();
    }

    void Field(String template, String id, int type, int seq, int mandatory, int multiple, String lookup,
               int ocr, String textFormat, String textRules) {
        DB_Templates t = new DB_Templates(cx);
        t.CaptureTEMPLATEDetail(id, "Question " + id, 1, mandatory, 0, type, 50, template, lookup, seq, multiple,
                0, "", "", 0, 0, 1, 0, "", 0, ocr, textFormat, textRules, "Notes", 0, 0);
        t.close();
    }

    /** Options given as id, name, id, name...; each option's decimal value is its position + 1. */
    void Lookup(String id, String... options) {
        DB_Lookup l = new DB_Lookup(cx);
        l.CaptureLookupHeader(id, "Lookup " + id, "", 1, "C1");
        for (int i = 0; i < options.length; i += 2) {
            l.CaptureLookupDetail(options[i], id, options[i + 1], "", 1, 0, 0, options[i], 0, i / 2 + 1);
        }
        l.close();
    }

    /** The extras the template chooser sends for a template of company C1. */
    BlankCaptureActivity Start(String template, String saveType, String recordId) {
        Intent i = new Intent(cx, BlankCaptureActivity.class);
        i.putExtra("templateid", template);
        i.putExtra("templatetype", 1);
        i.putExtra("templatename", "Template " + template);
        i.putExtra("companyid", "C1");
        i.putExtra("subjectid", "");
        i.putExtra("taskid", "");
        i.putExtra("actionid", "");
        i.putExtra("savetype", saveType);
        if (recordId != null) i.putExtra("recordid", recordId);
        return Robolectric.buildActivity(BlankCaptureActivity.class, i).setup().get();
    }

    <T extends Activity> T NextScreen(Activity from, Class<T> cls) {
        asked = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), asked.getComponent().getClassName());
        return Robolectric.buildActivity(cls, asked).setup().get();
    }

    /** Hands the child's result to the screen that started it. */
    void Answer(Activity parent, Activity child) {
        ShadowActivity sc = shadowOf(child);
        shadowOf(parent).receiveResult(asked, sc.getResultCode(), sc.getResultIntent());
    }

    /** A white picture with black text on it. */
    static Bitmap Picture(String text) {
        Bitmap b = Bitmap.createBitmap(640, 200, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint p = new Paint();
        p.setTextSize(64);
        p.setAntiAlias(true);
        c.drawText(text, 30, 120, p);
        return b;
    }

    /** The camera app's part: the picture is written at EXTRA_OUTPUT and RESULT_OK returned. */
    void Shoot(Activity screen, Bitmap picture) throws Exception {
        Intent shot = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        OutputStream out = cx.getContentResolver().openOutputStream((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        shadowOf(screen).receiveResult(shot, Activity.RESULT_OK, new Intent());
    }

    static <V extends View> ArrayList<V> Find(View v, Class<V> cls, ArrayList<V> found) {
        if (cls.isInstance(v)) found.add(cls.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) Find(((ViewGroup) v).getChildAt(i), cls, found);
        }
        return found;
    }

    static <V extends View> ArrayList<V> All(Activity a, Class<V> cls) {
        return Find(a.getWindow().getDecorView(), cls, new ArrayList<V>());
    }

    static void Press(Activity a, String text) {
        for (Button b : All(a, Button.class)) {
            if (b.getText().toString().equals(text)) {
                b.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** The list icon that opens the question list. */
    static void PressList(Activity a) {
        All(a, ImageButton.class).get(0).performClick();
    }
}
