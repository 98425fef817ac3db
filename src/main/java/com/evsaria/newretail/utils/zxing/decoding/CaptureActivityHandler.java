/*
 * Drives one scan on two threads: this handler runs on the main looper and decodeHandler on its
 * own HandlerThread. The constructor sets reader hints, starts the decode thread and the preview,
 * then asks CameraManager for one preview frame, which comes back to decodeHandler as DECODE.
 * decode posts DECODE_SUCCEEDED or DECODE_FAILED back here, and a failure asks for the next frame
 * while the state is still PREVIEW. Autofocus repeats in the same way through AUTO_FOCUS. Success
 * or quit moves the state out of PREVIEW, which stops both loops.
 */
package com.evsaria.newretail.utils.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import camera.CameraManager;

import com.evsaria.newretail.Activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan: starts the camera preview, decodes preview frames on a decode thread until one
 * holds a code, and hands the result to CaptureActivity.handleDecode on the main thread.
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * Message codes; CameraManager is given AUTO_FOCUS and DECODE to post back, and decode posts
     * the other two.
     */
    private static final int AUTO_FOCUS = 1;
    private static final int DECODE = 2;
    private static final int DECODE_SUCCEEDED = 3;
    private static final int DECODE_FAILED = 4;

    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final CaptureActivity activity;
    /**
     * Used only from decode, which runs on the decode thread.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    /**
     * Read and written on the main thread only.
     */
    private State state;

    /**
     * decodeFormats (BarcodeFormat values) may be null for QR codes; characterSet may be null for
     * ZXing's own guess.
     */
    public CaptureActivityHandler(CaptureActivity activity, Vector decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Null or an empty list limits the scan to QR codes.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        } else {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);

        decodeThread = new HandlerThread("CaptureDecode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };

        // Starts at SUCCESS because restartPreviewAndDecode acts only from that state.
        state = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                if (state == State.PREVIEW) {
                    // Each finished autofocus asks for the next one, for as long as frames are
                    // being scanned.
                    CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case DECODE_SUCCEEDED:
                // Leaving PREVIEW means a late DECODE_FAILED or AUTO_FOCUS no longer requests
                // anything, so scanning stops after the first result.
                state = State.SUCCESS;
                // The second argument is always null from here.
                activity.handleDecode((Result) message.obj, null);
                break;
            case DECODE_FAILED:
                if (state == State.PREVIEW) {
                    CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
                }
                break;
            default:
                break;
        }
    }

    /** Stops the preview and the decode thread; no result comes after this. */
    public void quit() {
        // DONE first, so messages handled from now on no longer request frames or focus.
        state = State.DONE;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            // Waits at most 500 ms for a decode in progress to end.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller instead of swallowing it.
            Thread.currentThread().interrupt();
        }
        // Drops results and focus requests already queued.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(AUTO_FOCUS);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
            CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
            activity.drawViewfinder();
        }
    }

    /** On the decode thread: one frame, then success or a request for the next frame. */
    private void decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // Clears the reader's state before the next frame.
            reader.reset();
        }
        if (result != null) {
            // obtainMessage on this handler sends the result to the main looper, where
            // handleDecode runs.
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        } else {
            obtainMessage(DECODE_FAILED).sendToTarget();
        }
    }
}
