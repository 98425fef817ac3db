/*
 * Keeps the scanner's camera and its preview state for the whole app. Calls go in order: init,
 * openCamera with the surface holder, startPreview, then repeated requestPreviewFrame and
 * requestAutoFocus, and stopPreview and closeCamera at the end. The previewing flag guards both
 * request methods, and each request yields one callback, so the handler must ask again for every
 * further frame or focus. getFramingRect is worked out once from the screen; buildLuminanceSource
 * wraps a whole frame for ZXing.
 */
package camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * The scan screen's camera: opens and closes the back camera on the preview surface, runs the
 * preview, hands single preview frames and auto-focus results to a handler, and gives the framing
 * rectangle that the viewfinder draws. One instance for the app, made by init.
 */
public final class CameraManager {

    private static final int MIN_FRAME_SIZE = 240;
    private static final int MAX_FRAME_SIZE = 720;
    /**
     * Delay between a focus result and the handler's message that asks for the next focus.
     */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    /**
     * Null until init runs; get returns it as it is.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Rect framingRect;
    private boolean previewing;

    public static void init(Context context) {
        // A second init is ignored and the first context stays.
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Opens the camera and shows its preview on the holder's surface. The preview is turned to
     * portrait, as the scan screen is.
     */
    public void openCamera(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open takes the first back-facing camera and gives null on a device with none,
            // which becomes an IOException here.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            // This turns only the on-screen preview; the frame bytes stay in the sensor's
            // landscape layout.
            camera.setDisplayOrientation(90);
        }
    }

    public void closeCamera() {
        if (camera != null) {
            // The preview is stopped first, which also drops any pending frame callback; setting
            // camera to null lets openCamera open it again.
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            // The flag keeps a repeated start from reaching the camera twice.
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // The pending one-shot callback is cleared, so no frame reaches the handler after the
            // preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to the handler as message what, with the frame's width and
     * height as arg1 and arg2 and its bytes (YUV) as obj.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // The size is the landscape preview size, which matches the layout of the
                    // frame bytes.
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    // The handler gets the callback's own byte array as obj.
                    handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                }
            });
        }
    }

    /**
     * Focuses once; the handler gets message what a little later, to ask again.
     */
    public void requestAutoFocus(final Handler handler, final int what) {
        if (camera != null && previewing) {
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        // The message goes out 1500 ms later with the focus result as obj, so a
                        // handler that calls requestAutoFocus again focuses about every 1.5
                        // seconds.
                        handler.sendMessageDelayed(handler.obtainMessage(what, success), AUTO_FOCUS_INTERVAL_MS);
                    }
                });
            } catch (RuntimeException e) {
                // A camera without auto focus keeps its fixed focus.
            }
        }
    }

    /**
     * The square in the middle of the screen where the code is to be held: three quarters of the
     * screen's width, within 240 and 720 pixels.
     */
    public Rect getFramingRect() {
        // Computed once and kept; later changes to the screen size do not change it.
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Trace: width 1080 gives 810, capped to 720; on a 1920-pixel height left is 180 and
            // top 600, so the rect is (180, 600, 900, 1320). Width 300 gives 225, raised to 240.
            int size = metrics.widthPixels * 3 / 4;
            if (size < MIN_FRAME_SIZE) {
                size = MIN_FRAME_SIZE;
            } else if (size > MAX_FRAME_SIZE) {
                size = MAX_FRAME_SIZE;
            }
            int left = (metrics.widthPixels - size) / 2;
            int top = (metrics.heightPixels - size) / 2;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }

    /**
     * The whole preview frame as a ZXing source; a QR code reads the same at any turn, so the
     * landscape frame is not rotated.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // The crop is the full frame from (0, 0), so the framing rect does not limit decoding;
        // false means the image is not mirrored.
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }
}
