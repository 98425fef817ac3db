// Stand-in for the Aliyun player view module's BrightnessDialog
// (com.aliyun.vodplayerview.view.gesturedialog): only its reading of the screen's brightness.
package com.aliyun.vodplayerview.view.gesturedialog;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

public class BrightnessDialog {

    /**
     * The activity window's brightness on the 0 to 255 scale that AliPlayerActivity uses. A window
     * that follows the system setting (a negative value) gives the system brightness.
     */
    public static int getActivityBrightness(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        if (lp.screenBrightness >= 0) {
            return (int) (lp.screenBrightness * 255);
        }
        return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
    }
}
