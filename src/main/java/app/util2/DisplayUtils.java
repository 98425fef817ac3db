/*
 * Caches the current activity's screen metrics in one process-wide instance. init fills in the
 * density, the short and long screen sides in pixels, the decor view's measured size and the
 * status bar height. The other methods derive pixel values from those fields, so until init runs,
 * dpToPx and the percent helpers return 0.
 */
package app.util2;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public class DisplayUtils {

    public float density = 0.0f;
    public int shortSide = 0;
    public int longSide = 0;
    public int viewWidth = 0;
    public int viewHeight = 0;
    public int statusBarHeight = 0;

    public DisplayMetrics displayMetrics;

    public static DisplayUtils instance;

    public static DisplayUtils getInstance() {
        if (instance == null) {
            instance = new DisplayUtils();
        }

        return instance;
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. At density 2.625, 10 dp gives
     * 26.25 + 0.5 = 26.75, which becomes 26.
     */
    public int dpToPx(final int dp) {
        return (int) ((dp * density) + 0.5f);
    }

    public int getLongSidePercent(final float ratio) {
        return (int) (ratio * getLongSide());
    }

    public int getLongSide() {
        return longSide;
    }

    /**
     * Reads the status bar height from the platform's internal dimension resource by reflection.
     * If any step fails, it falls back to the top edge of the window's visible display frame.
     */
    public int getStatusBarHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        try {
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimenInstance = dimenClass.newInstance();
            int resourceId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimenInstance).toString());
            return activity.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            return rect.top;
        }
    }

    public int getShortSide() {
        return shortSide;
    }

    public int getShortSidePercent(final float ratio) {
        return (int) (ratio * getShortSide());
    }

    public final int getMeasuredHeight(Activity activity) {
        return activity.getWindow().getDecorView().getMeasuredHeight();
    }

    public final int getMeasuredWidth(Activity activity) {
        return activity.getWindow().getDecorView().getMeasuredWidth();
    }

    public void init(final Activity activity) {
        if (activity == null) {
            return;
        }
        displayMetrics = activity.getResources().getDisplayMetrics();
        density = displayMetrics.density;
        shortSide = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        longSide = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        // Measured sizes are 0 if the decor view has not been measured yet, for example when init
        // is called from onCreate.
        viewWidth = getMeasuredWidth(activity);
        viewHeight = getMeasuredHeight(activity);
        statusBarHeight = getStatusBarHeight(activity);
    }
}
