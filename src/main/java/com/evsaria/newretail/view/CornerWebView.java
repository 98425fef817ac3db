/*
 * Rounds corners by clipping the whole drawing to a rounded rectangle in draw, and reports every
 * finished touch through onTouchEvent before passing it on. setRadius only stores values and
 * redraws; the clip is rebuilt on each draw from the current scroll offset.
 */
package com.evsaria.newretail.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView drawn with rounded corners (setRadius) that reports each tap on its page to an
 * OnTouchScreenListener. The touch still goes on to the page.
 */
public class CornerWebView extends WebView {

    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();
    /**
     * 0 or less means the view's own width or height.
     */
    private int cornerWidth;
    private int cornerHeight;
    /**
     * 0 or less turns clipping off.
     */
    private int radius;
    private OnTouchScreenListener onTouchScreenListener;

    public interface OnTouchScreenListener {
        void onTouchScreen();
    }

    public CornerWebView(Context context) {
        super(context);
    }

    public CornerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CornerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rounds the corners of a widthPx x heightPx area by radiusPx. A size of 0 or less takes the
     * view's own size.
     */
    public void setRadius(int widthPx, int heightPx, int radiusPx) {
        cornerWidth = widthPx;
        cornerHeight = heightPx;
        radius = radiusPx;
        invalidate();
    }

    public void setOnTouchScreenListener(OnTouchScreenListener listener) {
        onTouchScreenListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fires on every gesture that ends with the last finger lifted, scrolls included, not just
        // taps.
        if (event.getAction() == MotionEvent.ACTION_UP && onTouchScreenListener != null) {
            onTouchScreenListener.onTouchScreen();
        }
        // The event always goes on to the WebView as well.
        return super.onTouchEvent(event);
    }

    @Override
    public void draw(Canvas canvas) {
        if (radius > 0) {
            // The canvas is in content coordinates, so the clip follows the scroll offset.
            int w = cornerWidth > 0 ? cornerWidth : getWidth();
            int h = cornerHeight > 0 ? cornerHeight : getHeight();
            // E.g. scrolled 300px down with a 400x600 area, the clip runs from (0,300) to
            // (400,900), which is the visible part.
            clipRect.set(getScrollX(), getScrollY(), getScrollX() + w, getScrollY() + h);
            clipPath.reset();
            clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW);
            // save and restore keep the clip from outliving this draw.
            canvas.save();
            canvas.clipPath(clipPath);
            super.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }
}
