/*
 * Answers whether the overlay window may be shown; before Android 6.0 that right came with the
 * install, so there is nothing to check.
 */
package app.permission;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Whether the app may draw over other apps (the floating mini-player window).
 */
public class FloatPermission {

    public static boolean isGranted(Context context) {
        // Settings.canDrawOverlays only exists from API 23, and below that level the answer is
        // always true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }
}
