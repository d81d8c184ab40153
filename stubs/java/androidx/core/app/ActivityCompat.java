// Stand-in for AndroidX core's ActivityCompat (androidx.core:core, not served here), which zxing-android-embedded's
// CaptureManager calls. Only that member.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
