/*
 * Grows or shrinks a red quarter circle by animating fraction between 0 and 1 and redrawing on
 * each frame. The circle is centred on the bottom-right corner, so only a quarter shows, and the
 * text appears only at full size. destroy stops a running animation.
 */
package com.evsaria.newretail.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Cancel area of the floating music icon: a quarter circle in the bottom-right corner of its
 * window that grows in while the icon is dragged (startAnim(true)) and shrinks away when the drag
 * ends (startAnim(false)). Dropping the icon in it closes the floating window.
 */
public class CustomCancelView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * 0 draws nothing, 1 is full size.
     */
    private float fraction;

    public CustomCancelView(Context context) {
        this(context, null);
    }

    public CustomCancelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCancelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.parseColor("#CCF24B4B"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * show true grows the area in, false shrinks it out, over 200 ms from where it is now.
     */
    public void startAnim(boolean show) {
        // Cancelling first keeps two animators from writing fraction at once.
        if (animator != null) {
            animator.cancel();
        }
        // Starting from the current fraction lets a reversal halfway through continue smoothly.
        animator = ValueAnimator.ofFloat(fraction, show ? 1f : 0f);
        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            fraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /**
     * Stops a running animation; call before the view's window is removed.
     */
    public void destroy() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fraction <= 0) {
            return;
        }
        // At full size the radius is three quarters of the shorter side, e.g. 150px for a 200x300
        // view.
        float radius = Math.min(getWidth(), getHeight()) * 0.75f * fraction;
        // Centred on the bottom-right corner, so the view clips the circle to a quarter.
        canvas.drawCircle(getWidth(), getHeight(), radius, paint);
        if (fraction >= 1) {
            // Drawn only once fully grown; with radius 150 it sits 60px in from the right edge and
            // its baseline 50px up from the bottom.
            canvas.drawText("取消", getWidth() - radius / 2.5f, getHeight() - radius / 3f, textPaint);
        }
    }
}
