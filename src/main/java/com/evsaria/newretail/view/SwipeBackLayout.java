/*
 * Lets the first child be dragged sideways through ViewDragHelper: touches go to the helper, the
 * callback limits movement to the x axis between 0 and the width, and a release settles the child
 * at one end. computeScroll advances the settling each frame. The listener fires once, the first
 * time the child reaches the right edge, after which nothing can be dragged again.
 */
package com.evsaria.newretail.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.customview.widget.ViewDragHelper;

/**
 * Layout whose content can be dragged to the right. Let go past a third of the width (or flung to
 * the right), the content slides out and the listener is told; otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {

    private final ViewDragHelper dragHelper;
    private SwipeBackListener swipeBackListener;
    /**
     * Set once and never cleared, so the listener fires at most once per layout.
     */
    private boolean finished;

    public interface SwipeBackListener {
        void onSwipeBack();
    }

    /**
     * Finishes the activity, without an exit animation, once it is swiped away.
     */
    public static class SwipeBackFinishActivityListener implements SwipeBackListener {

        private final Activity activity;

        public SwipeBackFinishActivityListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onSwipeBack() {
            activity.finish();
            // 0, 0 removes the exit animation.
            activity.overridePendingTransition(0, 0);
        }
    }

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                // Nothing can be captured after the swipe has finished.
                return !finished;
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                // Keeps the child between its resting place and fully off the right edge.
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
                // Returning the current top pins the child vertically.
                return child.getTop();
            }

            @Override
            public int getViewHorizontalDragRange(@NonNull View child) {
                // A nonzero range lets the helper take over horizontal drags that start on
                // clickable children.
                return getWidth();
            }

            @Override
            public void onViewReleased(@NonNull View child, float xvel, float yvel) {
                // E.g. at width 1080 the integer threshold is 360px; a rightward fling faster than
                // ten times the helper's minimum velocity also counts.
                boolean away = child.getLeft() > getWidth() / 3 || xvel > dragHelper.getMinVelocity() * 10;
                // Slides to the width (off screen) or back to 0; computeScroll carries the motion
                // on.
                dragHelper.settleCapturedViewAt(away ? getWidth() : 0, child.getTop());
                invalidate();
            }

            @Override
            public void onViewPositionChanged(@NonNull View child, int left, int top, int dx, int dy) {
                // Reached only by a full drag or a completed settle to the width.
                if (left >= getWidth() && !finished) {
                    finished = true;
                    if (swipeBackListener != null) {
                        swipeBackListener.onSwipeBack();
                    }
                }
            }
        });
    }

    public void setSwipeBackListener(SwipeBackListener listener) {
        swipeBackListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper starts intercepting once a drag passes its touch slop.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps move and up events coming to the helper.
        return true;
    }

    @Override
    public void computeScroll() {
        // true defers the helper's callbacks to the next frame; each further frame is posted until
        // settling ends.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }
}
