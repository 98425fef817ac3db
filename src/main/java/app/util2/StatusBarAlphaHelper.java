/*
 * Each call clamps alpha, sets up the window to draw the status bar colour under a
 * layout-fullscreen decor, and colours the bar from the target's background. The WeakHashMap
 * remembers which views already got the top offset. Called again on every scroll step, it
 * recolours the bar but pads each view only once.
 */
package app.util2;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Lays the page out under a transparent status bar and tints the bar with the colour of the
 * title view (targetView) at the given alpha (0 = fully transparent, 255 = opaque), so the bar
 * fades in with the title bar on scroll. The target view is pushed down by the status bar
 * height once.
 */
public class StatusBarAlphaHelper {
    /**
     * Weak keys let views of closed pages be collected; an entry marks a view whose top padding
     * already includes the status bar.
     */
    private static final Map<View, Boolean> OFFSET_VIEWS = new WeakHashMap<>();

    public static void setStatusBarAlpha(Activity activity, int alpha, View targetView) {
        if (activity == null) {
            return;
        }
        // Out-of-range values are clamped: 300 becomes 255 and -5 becomes 0.
        alpha = Math.max(0, Math.min(255, alpha));
        Window window = activity.getWindow();
        // The translucent flag must be cleared and the bar-background flag set, or
        // setStatusBarColor has no effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Only a plain ColorDrawable gives a colour; gradient or image backgrounds, and a missing
        // target, fall back to white.
        int base = Color.WHITE;
        if (targetView != null) {
            Drawable background = targetView.getBackground();
            if (background instanceof ColorDrawable) {
                base = ((ColorDrawable) background).getColor();
            }
        }
        // The target's own alpha is replaced: base 0xFF2196F3 at alpha 128 gives 0x802196F3.
        window.setStatusBarColor(Color.argb(alpha, Color.red(base), Color.green(base), Color.blue(base)));
        // Without this check, each scroll call would push the view down by another status bar
        // height.
        if (targetView != null && !OFFSET_VIEWS.containsKey(targetView)) {
            targetView.setPadding(targetView.getPaddingLeft(),
                    targetView.getPaddingTop() + StatusBarUtils.getStatusBarHeight(activity),
                    targetView.getPaddingRight(), targetView.getPaddingBottom());
            OFFSET_VIEWS.put(targetView, Boolean.TRUE);
        }
    }
}
