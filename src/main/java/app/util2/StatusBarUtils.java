/*
 * Static helpers on the activity's window: applyStatusBar colours the bar and chooses the icon
 * shade. The other methods measure the system bars, reading their heights by name from the
 * framework's dimension resources.
 */
package app.util2;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and icon shade, and navigation bar queries.
 */
public class StatusBarUtils {

    /** Colours the status bar; darkText asks for dark icons on a light bar. */
    public static void applyStatusBar(Activity activity, boolean darkText, int color) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // Clearing translucency and asking to draw bar backgrounds are both needed for
        // setStatusBarColor to show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (darkText) {
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR gives dark icons from API 23.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // The flag is cleared explicitly, so an earlier dark-text call is undone; other UI
            // flags are kept.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    /** True when the screen's real height exceeds the app's height, i.e. a navigation bar shows. */
    public static boolean hasNavigationBar(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        display.getSize(size);
        display.getRealSize(realSize);
        // getSize leaves out the navigation bar and getRealSize does not, so any difference means
        // a bar; checking x as well catches a side bar in landscape.
        return realSize.y != size.y || realSize.x != size.x;
    }

    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        // The height comes from the framework resource whether or not a bar is shown, so pair it
        // with hasNavigationBar; a missing resource gives 0.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    public static int getStatusBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
