/*
 * Draws a ring: a translucent full circle plus a blue arc whose sweep is progress times 360
 * degrees. setProgress clamps the value and redraws; onDraw rebuilds the bounds from the current
 * size and padding on each pass.
 */
package com.evsaria.newretail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress ring of the play bar: a faint full circle with an arc from 12 o'clock, clockwise, for
 * the progress (0 to 1).
 */
public class CircleProgressView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Always within 0..1 once set, so the sweep never exceeds a full circle.
     */
    private float progress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A 2dp stroke in pixels, e.g. 6px at density 3.
        float stroke = 2 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        // Black at about a fifth of full opacity, so the background shows through.
        ringPaint.setColor(Color.parseColor("#33000000"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        // Rounded ends on the arc only.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#4099EA"));
    }

    /**
     * Values outside 0..1 (or NaN, for a zero duration) are held to that range.
     */
    public void setProgress(float progress) {
        // NaN fails both comparisons, so without its own check it would be stored as is.
        if (Float.isNaN(progress) || progress < 0) {
            progress = 0;
        } else if (progress > 1) {
            progress = 1;
        }
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the outer edge of the stroke inside the view.
        float half = ringPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawOval(oval, ringPaint);
        // 0 degrees is 3 o'clock, so -90 starts at 12; e.g. 0.25 sweeps 90 degrees to 3 o'clock.
        // false draws the arc without lines to the centre.
        canvas.drawArc(oval, -90, 360 * progress, false, progressPaint);
    }
}
