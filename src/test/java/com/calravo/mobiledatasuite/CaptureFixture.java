package com.calravo.mobiledatasuite;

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
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.After;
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
 * Shared set-up for capture tests: a device registered and synced against the backend replacement (templates of
 * Beta Corp in stubs/server/data), and the steps a user takes from the company screen to BlankCaptureActivity and on.
 */
public abstract class CaptureFixture {
    Context cx;
    TestBackend backend;
    MainActivity main;
    /** The intent of the child screen last opened by NextScreen. */
    Intent asked;

    @Before
    public void Register() throws Exception {
        cx = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the scanner's beep
        ComponentName camera = new ComponentName("host.camera", "host.camera.Capture");
        shadowOf(cx.getPackageManager()).addActivityIfNotPresent(camera);
        // FileProvider keeps the roots it read once per process; each test has its own storage folder.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        IntentFilter shoot = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        shoot.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(cx.getPackageManager()).addIntentFilterForActivity(camera, shoot);
        backend = TestBackend.start();
        main = TestBackend.registerAndSync(backend.server);
    }

    @After
    public void Stop() {
        backend.stop();
    }

    /** Beta Corp on the company screen, then the template's row in the chooser: the chooser listing its records. */
    Activity_Choose_Template Choose(String templateName) {
        main.findViewById(R.id.btnMainRefresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) main.findViewById(R.id.lvItems)).clickFirstItemContainingText("Beta Corp");
        Activity_Choose_Template chooser = Robolectric.buildActivity(Activity_Choose_Template.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf((ListView) chooser.findViewById(R.id.lvUnUploadedData1)).clickFirstItemContainingText(templateName);
        shadowOf(Looper.getMainLooper()).idle(); // the records' rows laid out
        return chooser;
    }

    /** The chooser's "New", or the row of the record to continue: the capture screen the chooser starts. */
    BlankCaptureActivity Start(String templateName, String recordId) {
        Activity_Choose_Template chooser = Choose(templateName);
        ListView list = chooser.findViewById(R.id.lvUnUploadedData1);
        if (recordId == null) chooser.findViewById(R.id.btnCaptureDataIndependantNew1).performClick();
        for (int i = 0; recordId != null && i < list.getAdapter().getCount(); i++) {
            if (((clsDataHeader) list.getAdapter().getItem(i)).GetRecordID().equals(recordId)) shadowOf(list).performItemClick(i);
        }
        Intent capture = shadowOf(chooser).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(BlankCaptureActivity.class, capture).setup().get();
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
