/*
 * Moves a floating overlay icon with the finger and decides, when the finger lifts, whether to
 * dismiss the icon or snap it to a side edge. On touch down it records where the finger sits
 * inside the icon, the status bar height and the screen size. Each move repositions the icon
 * window, marks the owning FloatingWindowManager as dragging and starts its cancel-view animation
 * once, then checks the cancel area. On lift it either turns the switch off and removes the
 * overlay views, or reverses the cancel animation and animates the icon's x to the nearer edge.
 * The owner's fields are read and written through its static accessors.
 */
package com.evsaria.newretail.window;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.evsaria.newretail.manager.SwitchManager;

public class FloatingTouchListener implements View.OnTouchListener {

    public final FloatingWindowManager owner;
    public final Context context;
    /**
     * Offset of the finger inside the icon view, since getX/getY are relative to the view, so the
     * same point of the icon stays under the finger while dragging.
     */
    public int touchDownX;
    public int touchDownY;
    public long touchDownTime;
    /**
     * Returned on lift: true consumes the up event so the icon's click listener does not fire
     * after a drag.
     */
    public boolean moved;
    /**
     * Last result of the cancel-area check made during a move, read on lift.
     */
    public boolean inCancelArea;
    public int screenWidth;
    public int screenHeight;
    /**
     * Target x for the snap animation: 0 for the left edge or screen width minus icon width for
     * the right edge.
     */
    public int snapX;
    public int statusBarHeight;

    public FloatingTouchListener(FloatingWindowManager floatingWindowManager, Context context) {
        owner = floatingWindowManager;
        this.context = context;

        // Screen size is read here and again at each touch down, for the cancel-area check.
        screenWidth = FloatingWindowManager.getWindowManager(floatingWindowManager).getDefaultDisplay().getWidth();
        screenHeight = FloatingWindowManager.getWindowManager(floatingWindowManager).getDefaultDisplay().getHeight();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();

                // The system status bar height is looked up by resource name; if it is not found,
                // the previous value is kept (0 before the first successful lookup).
                int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
                }

                touchDownTime = System.currentTimeMillis();
                moved = false;
                // Read again on each touch, as rotation changes the screen size.
                screenWidth = FloatingWindowManager.getWindowManager(owner).getDefaultDisplay().getWidth();
                screenHeight = FloatingWindowManager.getWindowManager(owner).getDefaultDisplay().getHeight();

                // Returning false leaves the down event to the view's own handling, which is what
                // lets a plain tap still reach the click listener.
                return false;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates minus the in-view offset; y also loses the status bar
                // height. Example: raw (300, 500), offset (20, 30), status bar 60 gives x 280, y
                // 410.
                FloatingWindowManager.getIconParams(owner).x = (int) (event.getRawX() - touchDownX);
                FloatingWindowManager.getIconParams(owner).y = (int) (event.getRawY() - touchDownY - statusBarHeight);
                FloatingWindowManager.refreshIconLayout(owner);
                moved = true;

                // Only the first move of a drag flips the flag and starts the cancel view's show
                // animation.
                if (!FloatingWindowManager.isDragging(owner)) {
                    FloatingWindowManager.setDragging(owner, true);
                    if (FloatingWindowManager.getCancelView(owner) != null) {
                        FloatingWindowManager.getCancelView(owner).startAnim(true);
                    }
                }

                // Uses the screen size captured at touch down and the icon's new top-left
                // position.
                inCancelArea = FloatingWindowManager.checkInCancelArea(owner, FloatingWindowManager.getIconParams(owner).x, FloatingWindowManager.getIconParams(owner).y, screenWidth, screenHeight);

                return true;
            case MotionEvent.ACTION_UP:
                // Snap the icon to whichever screen edge is closer
                if (FloatingWindowManager.getIconParams(owner).x + FloatingWindowManager.getIconView(owner).getMeasuredWidth() / 2 >= FloatingWindowManager.getWindowManager(owner).getDefaultDisplay().getWidth() / 2) {
                    snapX = FloatingWindowManager.getWindowManager(owner).getDefaultDisplay().getWidth() - FloatingWindowManager.getIconView(owner).getMeasuredWidth();
                } else {
                    snapX = 0;
                }
                if (inCancelArea) {
                    // Turning the switch off makes showIfAllowed skip re-adding the overlay later.
                    SwitchManager.getInstance().setEnabled(false);
                    owner.removeViews();
                } else {
                    if (FloatingWindowManager.isDragging(owner)) {
                        FloatingWindowManager.setDragging(owner, false);
                        if (FloatingWindowManager.getCancelView(owner) != null) {
                            FloatingWindowManager.getCancelView(owner).startAnim(false);
                        }
                    }
                    // Duration in milliseconds equals the pixel distance, so x 400 snapping to 0
                    // takes 400 ms and an icon already at the edge gets zero duration.
                    ValueAnimator animator = ValueAnimator.ofInt(FloatingWindowManager.getIconParams(owner).x, snapX).setDuration(Math.abs(FloatingWindowManager.getIconParams(owner).x - snapX));
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                    animator.addUpdateListener((animation) -> {
                        FloatingWindowManager.getIconParams(owner).x = (int) animation.getAnimatedValue();
                        FloatingWindowManager.refreshIconLayout(owner);
                    });
                    animator.start();
                }
                // True after a drag consumes the lift; false after a plain tap lets the click go
                // through.
                return moved;
        }
        return false;
    }
}
