/*
 * QR code scanner screen with two sources: a live camera preview and an image picked from the
 * gallery. The camera opens only once the preview surface exists, tracked by hasSurface, and a
 * CaptureActivityHandler then drives decoding and calls handleDecode. onPause quits that handler
 * and closes the camera, so each resume starts fresh. Gallery picks return through
 * onActivityResult, where the image path is resolved, downscaled and decoded with ZXing's
 * QRCodeReader. Both paths end with the static qrCodeListener receiving the text, or null on
 * failure, followed by finish; callers set the listener through start before the launch.
 */
package com.evsaria.newretail.Activity;

import app.util2.AppLogger;
import app.util2.IntentUtil;
import app.util2.NetworkUtils;
import app.util2.PermissionUtils;
import app.util2.StatusBarUtils;

import camera.CameraManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.Result;

import com.google.zxing.common.HybridBinarizer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.DecodeHintType;
import com.evsaria.newretail.R;
import com.evsaria.newretail.listener.QRCodeListener;
import com.evsaria.newretail.utils.zxing.decoding.BitmapLuminanceSource;
import com.evsaria.newretail.utils.zxing.decoding.CaptureActivityHandler;
import com.evsaria.newretail.utils.zxing.decoding.InactivityTimer;
import com.evsaria.newretail.utils.zxing.decoding.UriPathUtils;
import com.evsaria.newretail.utils.zxing.view.ViewfinderView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Hashtable;
import java.util.Vector;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    public static final String TAG = "CaptureActivity";
    /**
     * Created by initCamera once the camera has opened, and set to null in onPause, so the next
     * resume builds a new one.
     */
    public CaptureActivityHandler handler;
    public ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed; it decides whether onResume can open the
     * camera at once or must wait for the surface callback.
     */
    public boolean hasSurface;
    /**
     * Passed to the handler when it is created; onResume resets both to null after it may already
     * have opened the camera.
     */
    public Vector decodeFormats;
    public String characterSet;
    public InactivityTimer inactivityTimer;
    public boolean playBeep;
    /**
     * Set true on each resume and checked by vibrate().
     */
    public boolean vibrateEnabled;
    public TextView tipView;
    public String photoPath;
    /**
     * Static so a caller can supply the callback before the activity exists; onDestroy clears it,
     * so each launch needs its own start call.
     */
    public static QRCodeListener qrCodeListener;

    /**
     * If opening the camera throws an IOException or RuntimeException, the method returns without
     * creating a handler, so no live decoding takes place.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openCamera(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // An existing handler is kept, so a repeated call does not start a second decode loop.
        if (handler == null) {
            handler = new CaptureActivityHandler(CaptureActivity.this, decodeFormats, characterSet);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        CameraManager.init(getApplication());
        PermissionUtils.checkCameraPermission(this);

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        findViewById(R.id.bt_back).setOnClickListener(this);
        findViewById(R.id.bt_gallery).setOnClickListener(this);
        tipView = (TextView) findViewById(R.id.tipView);

        // The tip is visible only while the device reports no network connection.
        if (NetworkUtils.isNetworkConnected(this)) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
        }

        // Replaces the white bar that BaseActivity set with a black one, passing darktext as
        // false.
        StatusBarUtils.applyStatusBar(this, false, Color.parseColor("#000000"));
    }

    private void vibrate() {
        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 200 milliseconds.
            vibrator.vibrate(200L);
        }
    }

    @Override
    public void onDestroy() {
        inactivityTimer.shutdown();
        qrCodeListener = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The handler is stopped and dropped before the camera closes, so no decode callback
        // arrives for a closed camera.
        if (handler != null) {
            handler.quit();
            handler = null;
        }
        if (CameraManager.get() != null) {
            CameraManager.get().closeCamera();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface still exists from before, the camera opens now; otherwise this activity
        // registers as the callback and surfaceCreated opens it.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Any ringer mode other than normal, such as silent or vibrate, turns the beep off.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        vibrateEnabled = true;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.bt_gallery:
                openGallery();
                break;
            default:
                break;
        }
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard stops initCamera from running twice when the callback fires again before
        // surfaceDestroyed.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    public void handleDecode(Result rawResult, Bitmap barcode) {
        // Restarts the inactivity timer and vibrates, then runs the decoded text through
        // convertEncoding before handing it to handleQRCode.
        inactivityTimer.rescheduleTimer();

        vibrate();

        String text = rawResult.toString();
        text = convertEncoding(text);
        AppLogger.debug(TAG, "recode -->" + text);
        handleQRCode(text);
    }

    /**
     * The text goes to the listener if one is set, and the activity finishes in every case, so
     * with no listener the scan is simply dropped.
     */
    public final void handleQRCode(String qrCode) {
        AppLogger.debug(TAG, "handleQRCode result : " + qrCode);
        if (qrCodeListener != null)
            qrCodeListener.onCallBack(qrCode);
        finish();
    }

    /**
     * 打开相册
     */
    public final void openGallery() {
        Intent innerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent wrapperIntent = Intent.createChooser(innerIntent, "選擇二維碼圖片");
        // Request code 234 marks this pick so that onActivityResult can recognise it.
        startActivityForResult(wrapperIntent, 234);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //相册
        if (resultCode == RESULT_OK && requestCode == 234) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(data.getData(), proj, null, null, null);
            // The DATA column gives a file path; when it is null, UriPathUtils.getPath resolves a
            // path from the content URI instead.
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                photoPath = cursor.getString(column_index);
                if (photoPath == null) {
                    photoPath = UriPathUtils.getPath(this, data.getData());
                    AppLogger.debug(TAG, "photo_path --> " + photoPath);
                }
                AppLogger.debug(TAG, "photo_path --> " + photoPath);

            }
            cursor.close();

            // decodeImage returns null for an empty path, an image that cannot be read or a failed
            // decode, and each of these cases ends in notifyDecodeFailed.
            Result result = decodeImage(photoPath);
            if (result == null) {
                AppLogger.debug(TAG, "result --> null");
                notifyDecodeFailed();
                return;
            }

            AppLogger.debug(TAG, "result --> " + result.toString());
            String recode = convertEncoding(result.toString());
            handleQRCode(recode);

        }
    }

    //解決ISO8859-1 識別中文亂碼
    public final String convertEncoding(String text) {
        // If every character fits in ISO-8859-1, the text is turned back into those raw bytes and
        // reread as GB2312; otherwise it is returned unchanged. For example, "ABC" gives bytes 41
        // 42 43, which GB2312 reads back as "ABC", so plain ASCII passes through intact.
        String result = "";
        try {
            CharsetEncoder encoder = Charset.forName("ISO-8859-1").newEncoder();
            if (encoder.canEncode(text)) {
                //to get the pure byte we should use the iso-8859-1 to encode it
                result = new String(text.getBytes("ISO-8859-1"), "GB2312");
                AppLogger.debug(TAG, "ISO8859-1 --> " + result);
            } else {
                result = text;
                AppLogger.debug(TAG, "stringExtra --> " + text);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    //解析二维码图片
    public Result decodeImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // The hints ask for UTF-8 content, a slower and more thorough search, and an image that
        // holds only the code.
        Hashtable<DecodeHintType, String> hints = new Hashtable<>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); //设置二维码内容的编码
        hints.put(DecodeHintType.TRY_HARDER, String.valueOf(true));
        hints.put(DecodeHintType.PURE_BARCODE, String.valueOf(true));
        // 先获取原大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills in outWidth and outHeight and loads no
        // pixels.
        BitmapFactory.decodeFile(path, options);
        // The height divided by 400 and truncated: a 1600-pixel-tall image gives 4, so it decodes
        // at a quarter of each dimension, about 400 pixels tall; images under 400 pixels give 0,
        // which is raised to 1.
        options.inSampleSize = (int) (options.outHeight / (float) 400);
        if (options.inSampleSize <= 0)
            options.inSampleSize = 1; //防止其值小于或等于0

        options.inJustDecodeBounds = false;
        Bitmap scanBitmap = BitmapFactory.decodeFile(path, options);
        if (scanBitmap == null) {
            return null;
        }

        BitmapLuminanceSource luminanceSource = new BitmapLuminanceSource(scanBitmap);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(luminanceSource));
        QRCodeReader reader = new QRCodeReader(); //初始化解析对象
        Result result = null;
        try {
            // Any decode exception, such as code not found, checksum or format, is logged and
            // leaves result null.
            result = reader.decode(binaryBitmap, hints);// 開始解析
        } catch (Exception e) {
            AppLogger.debug(TAG, "e -->" + e.getCause());
        }
        return result;
    }

    /**
     * Stores the listener in the static field before launching, so the new instance can reach it.
     */
    public static void start(Activity activity, QRCodeListener listener) {
        qrCodeListener = listener;
        IntentUtil.startActivityByClass(activity, CaptureActivity.class);
    }


    /**
     * Reports failure as a null text to the listener, then finishes.
     */
    public final void notifyDecodeFailed() {
        if (qrCodeListener != null)
            qrCodeListener.onCallBack(null);
        finish();
    }

    /**
     * Rewinds the player to the start when playback completes, so the same sound can play again.
     */
    public final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };
}
