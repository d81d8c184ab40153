// Stand-in for AndroidX core's ContextCompat (androidx.core:core, not served here), which zxing-android-embedded's
// CaptureManager calls. Only that member.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
