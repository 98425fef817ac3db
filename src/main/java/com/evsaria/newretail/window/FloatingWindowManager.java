/*
 * Manages two overlay windows as a lazily created singleton: a draggable icon showing the current
 * song's logo and a cancel target pinned to the bottom-right corner. showIfAllowed checks the
 * music service and the switch, then either adds the windows when overlay permission is granted or
 * asks the callback to broadcast. addWindowViews creates the views only when none exist, wires the
 * click that opens the current URL and the FloatingTouchListener, and adds the cancel window
 * before the icon. The static accessors expose fields to that listener. removeViews detaches both
 * windows and clears the references that addWindowViews checks, so the overlay can be shown again.
 */
package com.evsaria.newretail.window;

import app.config.BasicConfig2;
import app.config.ImageConfig;
import app.permission.FloatPermission;
import app.util2.AppLogger;
import app.util2.DisplayUtil;
import app.util2.IntentUtil;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evsaria.newretail.R;
import com.evsaria.newretail.manager.SwitchManager;
import com.evsaria.newretail.model.SongEntity;
import com.evsaria.newretail.net.ImageManager;
import com.evsaria.newretail.view.CustomCancelView;

public class FloatingWindowManager {

    /**
     * The instance is built when this holder class is first initialised, which the JVM does once
     * and with thread-safe initialisation.
     */
    public abstract static class FloatingWindowHolder {
        public static final FloatingWindowManager INSTANCE = new FloatingWindowManager();

        public static FloatingWindowManager getInstance() {
            return INSTANCE;
        }
    }

    public static FloatingWindowManager getInstance() {
        return FloatingWindowHolder.getInstance();
    }

    public WindowManager windowManager;
    public View iconView;
    public WindowManager.LayoutParams iconParams;
    public View cancelRoot;
    public CustomCancelView cancelView;
    public WindowManager.LayoutParams cancelParams;
    /**
     * True from the first move of a drag until the finger lifts outside the cancel area.
     */
    public boolean dragging;

    public FloatingWindowManager() {}

    public interface WindowCallback {
        void sendWindowBroadcast();
    }

    public static boolean isDragging(FloatingWindowManager manager) {
        return manager.dragging;
    }

    public static CustomCancelView getCancelView(FloatingWindowManager manager) {
        return manager.cancelView;
    }

    public static WindowManager.LayoutParams getIconParams(FloatingWindowManager manager) {
        return manager.iconParams;
    }

    public static View getIconView(FloatingWindowManager manager) {
        return manager.iconView;
    }

    public static WindowManager getWindowManager(FloatingWindowManager manager) {
        return manager.windowManager;
    }

    public static void setDragging(FloatingWindowManager manager, boolean dragging) {
        manager.dragging = dragging;
    }

    public static boolean checkInCancelArea(FloatingWindowManager manager, int iconX, int iconY, int screenWidth, int screenHeight) {
        return manager.isInCancelArea(iconX, iconY, screenWidth, screenHeight);
    }

    public static void refreshIconLayout(FloatingWindowManager manager) {
        manager.updateIconLayout();
    }

    /**
     * The cancel view is destroyed even if the windows are already gone. Clearing windowManager,
     * cancelRoot and iconView reopens the guard in addWindowViews, and a null iconView turns later
     * updateIconLayout calls, for example from a snap animation still running, into no-ops.
     */
    public void removeViews() {
        if (cancelView != null) {
            cancelView.destroy();
        }
        if (windowManager != null && iconView != null) {
            windowManager.removeViewImmediate(iconView);
            windowManager.removeViewImmediate(cancelRoot);
            windowManager = null;
            cancelRoot = null;
            iconView = null;
        }
    }


    /**
     * The click only does something when a music service exists. Because the touch listener
     * returns true on lift after a drag, the click fires only on a tap.
     */
    public final void setupListeners(Context context) {
        iconView.setOnClickListener(v -> {
            if (BasicConfig2.getInstance().getMusicService() != null) {
                IntentUtil.openBlankWeb(BasicConfig2.getInstance().getTopActivity(), BasicConfig2.getInstance().getMusicService().getCurrentUrl());
            }
        });
        iconView.setOnTouchListener(new FloatingTouchListener(this, context));
    }

    // Distance between the icon position and the bottom-right screen corner, where the cancel area sits
    public final boolean isInCancelArea(int iconX, int iconY, int screenWidth, int screenHeight) {
        AppLogger.debug("ZHONGJH", "X2 : " + screenWidth + ", y2 : " + screenHeight);
        // Measured from the icon's top-left corner rather than its centre. The limit is 150 +
        // 60·√2 ≈ 234.85 dp converted to pixels. Example: screen 1080×2340 and icon at (900, 2200)
        // give dx 180, dy 140 and a distance of about 228 px.
        int dx = screenWidth - iconX;
        int dy = screenHeight - iconY;
        double value = Math.sqrt(dx * dx + dy * dy);
        AppLogger.debug("ZHONGJH", "X2 : " + value);
        AppLogger.debug("ZHONGJH", "X2---> : " + DisplayUtil.dip2px(BasicConfig2.getInstance().getContext(), (float) (150 + 60 * Math.sqrt(2))));
        return value <= DisplayUtil.dip2px(BasicConfig2.getInstance().getContext(), (float) (150 + 60 * Math.sqrt(2)));
    }

    /**
     * Nothing happens without a music service or when the switch is off. The song is read before
     * the permission check and may be null, in which case addWindowViews adds nothing.
     */
    public void showIfAllowed(Context context, WindowCallback callback) {
        if (BasicConfig2.getInstance().getMusicService() != null && SwitchManager.getInstance().isEnabled()) {
            SongEntity song = BasicConfig2.getInstance().getMusicService().getCurrentSong();
            if (FloatPermission.isGranted(context)) {
                addWindowViews(context, song);
            } else {
                callback.sendWindowBroadcast();
            }
        }
    }

    public final void addWindowViews(Context context, SongEntity song) {
        // The guard prevents adding duplicate windows while the overlay is already shown.
        if (windowManager == null && iconView == null && cancelRoot == null && song != null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            iconView = LayoutInflater.from(context).inflate(R.layout.layout_floating_view, null);
            cancelRoot = LayoutInflater.from(context).inflate(R.layout.layout_floating_cancel, null);
            cancelView = cancelRoot.findViewById(R.id.custom_cancel);

            ImageView icon = iconView.findViewById(R.id.icon);
            RelativeLayout.LayoutParams iconLp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
            // The logo is 50 dp inside a 60 dp icon window.
            iconLp.width = DisplayUtil.dip2px(context, 50);
            iconLp.height = DisplayUtil.dip2px(context, 50);
            icon.setLayoutParams(iconLp);

            ImageManager.instance().loadImage(song.logo, icon, ImageConfig.getInstance(), R.drawable.logo_default, true);
            setupListeners(context);

            iconParams = new WindowManager.LayoutParams();
            cancelParams = new WindowManager.LayoutParams();
            iconParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            cancelParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            cancelParams.format = PixelFormat.RGBA_8888;
            // A 200 dp square at the bottom-right corner, the same corner that isInCancelArea
            // measures distance from.
            cancelParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            // Not focusable and not touch modal, so touches outside these windows reach whatever
            // is underneath.
            cancelParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            cancelParams.width = DisplayUtil.dip2px(context, 200);
            cancelParams.height = DisplayUtil.dip2px(context, 200);
            // The cancel window is added first, so the icon added after it is drawn above it.
            windowManager.addView(cancelRoot, cancelParams);
            iconParams.format = PixelFormat.RGBA_8888;
            // With TOP|LEFT gravity, iconParams.x/y are offsets from the top-left, matching the
            // touch listener's raw-coordinate math. The icon starts at (0, 0).
            iconParams.gravity = Gravity.TOP | Gravity.LEFT;
            iconParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            iconParams.width = DisplayUtil.dip2px(context, 60);
            iconParams.height = DisplayUtil.dip2px(context, 60);
            windowManager.addView(iconView, iconParams);
        }
    }

    public final void updateIconLayout() {
        if (iconView != null && iconParams != null) {
            windowManager.updateViewLayout(iconView, iconParams);
        }
    }
}
