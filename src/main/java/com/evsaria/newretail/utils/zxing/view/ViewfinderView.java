/*
 * Draws a scanning overlay above a camera preview. Each draw asks the CameraManager singleton for
 * the framing rectangle and shades the four areas around it. It then either paints the result
 * bitmap inside that rectangle or draws a thin border with four corner images. Nothing is drawn
 * while the framing rectangle is null. The Paint and colors are read once in the constructor and
 * reused by every draw.
 */
package com.evsaria.newretail.utils.zxing.view;

import camera.CameraManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.evsaria.newretail.R;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle
 * and partial transparency outside it.
 */
public final class ViewfinderView extends View {


    /**
     * Static, so every constructed instance overwrites it; it holds the density of the most
     * recently constructed view's context.
     */
    public static float density;

    public final Paint paint;
    /**
     * When non-null, the outside is shaded with resultColor and this bitmap replaces the border
     * and corner images inside the frame.
     */
    public Bitmap resultBitmap;
    /**
     * Guards laserY so it is set to frame.top only once, on the first draw that finds a framing
     * rectangle.
     */
    public boolean laserInitialized;
    public int laserY;
    public final int laserSpeed;
    public boolean networkConnected;
    public final int maskColor;
    public final int resultColor;
    public final int frameColor;
    public final int laserColor;
    /**
     * Starts as an empty HashSet with initial capacity 5.
     */
    public Collection possibleResultPoints;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        laserSpeed = 15;
        networkConnected = true;

        // Initialize these once for performance rather than calling them every time in onDraw().
        paint = new Paint();
        maskColor = ContextCompat.getColor(context, R.color.res_viewfinder_mask);
        resultColor = ContextCompat.getColor(context, R.color.res_result_view);
        frameColor = ContextCompat.getColor(context, R.color.res_viewfinder_frame);
        laserColor = ContextCompat.getColor(context, R.color.res_viewfinder_laser);
        possibleResultPoints = new HashSet<>(5);
        /**获取屏幕密度*/
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Returns before touching the canvas when no framing rectangle is available, so the
        // overlay stays blank.
        Rect frame = CameraManager.get().getFramingRect();
        if (frame == null) {
            return;
        }
        if (!laserInitialized) {
            laserInitialized = true;
            laserY = frame.top;
        }
        int width = canvas.getWidth();
        // The four shaded bands treat frame.right and frame.bottom as inclusive. For a frame of
        // left 100, top 200, right 500, bottom 600 on a 720x1280 canvas, they cover y 0–200 across
        // the width, x 0–100 and x 501–720 for y 200–601, and y 601–1280 across, leaving only the
        // frame's own pixels unshaded.
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        //上
        canvas.drawRect(0, 0, width, frame.top, paint);
        //左边
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        //右边
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        //底部
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        if (resultBitmap != null) {
            // Draw the opaque result bitmap over the scanning rectangle
            paint.setAlpha(255);
            // The bitmap is drawn unscaled with its top-left at the frame's top-left, and alpha
            // 255 makes it opaque.
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
        } else {

            /**画方框轮廓*/
            paint.setColor(frameColor);
            //上
            canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
            //左
            canvas.drawRect(frame.left, frame.top + 2, frame.left + 2,
                    frame.bottom - 1, paint);
            //右
            canvas.drawRect(frame.right - 1, frame.top, frame.right + 1,
                    frame.bottom - 1, paint);
            //下
            canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1,
                    frame.bottom + 1, paint);

            //左上角
            Bitmap left_top = BitmapFactory.decodeResource(getResources(), R.drawable.zxing_frame_top_left);
            // Each corner image is decoded from resources on every draw and placed just inside the
            // 2-pixel border.
            canvas.drawBitmap(left_top, frame.left + 2, frame.top + 2, paint);
            //右上脚
            Bitmap right_top = BitmapFactory.decodeResource(getResources(), R.drawable.zxing_frame_top_right);
            // Right-side corners are shifted left by their own width, and bottom ones up by their
            // height, so each image's outer edge lines up with the border rather than spilling
            // past it.
            canvas.drawBitmap(right_top, frame.right - right_top.getWidth() - 1, frame.top + 1, paint);
            //左下角
            Bitmap left_bottom = BitmapFactory.decodeResource(getResources(), R.drawable.zxing_frame_bottom_left);
            canvas.drawBitmap(left_bottom, frame.left + 2, frame.bottom - left_bottom.getHeight(), paint);
            //右下角
            Bitmap right_bottom = BitmapFactory.decodeResource(getResources(), R.drawable.zxing_frame_bottom_right);
            canvas.drawBitmap(right_bottom, frame.right - right_bottom.getWidth() - 1, frame.bottom - right_bottom.getHeight() - 1, paint);
        }
    }

    /**
     * Only stores the flag; it starts true in the constructor.
     */
    public void setNetworkContected(boolean connected) {
        this.networkConnected = connected;
    }
}
