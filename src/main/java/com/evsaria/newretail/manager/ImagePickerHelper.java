/*
 * Lets a WebView file chooser or a PickCallback listener get one image, either from a new camera
 * photo or from the system photo picker. Results are reported as a local file path plus a
 * FileProvider content Uri. showChooser stores the listener and shows a dialog whose buttons lead
 * to takePhoto, launchGalleryPicker or cancel. The camera path saves imagePath before starting the
 * capture activity and ends when the host passes the result to onActivityResult. The picker path
 * is answered by the launcher made in registerPicker, which copies the content into app storage
 * through handleImageUri. Successful results go to deliverFile and errors to fail, and both notify
 * the listener and whichever WebView callbacks are set.
 */
package com.evsaria.newretail.manager;

import app.util2.AppLogger;
import app.util2.DialogUtil;
import app.util2.PermissionUtils;
import app.util2.ToastUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.evsaria.newretail.view.ButtonItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerHelper {
    public static final String TAG = "g";


    public ValueCallback uriCallback;        // 回傳單一 Uri
    /**
     * Both WebView callbacks are answered by deliverFile with the content Uri (this one wrapped in
     * a one-element array), or with null by cancel and fail, so the WebView's pending chooser
     * request is closed either way.
     */
    public ValueCallback uriArrayCallback;   // 回傳 Uri 陣列
    /**
     * The camera result intent carries no path when EXTRA_OUTPUT is set, so the target path has to
     * be kept here from takePhoto until request 300 comes back.
     */
    public String imagePath;
    public Activity activity;
    /**
     * Set by showChooser; it is notified before the WebView callbacks in deliverFile, cancel and
     * fail.
     */
    public PickCallback listener;

    /**
     * Built in the constructor by registerPicker, so it exists before launchGalleryPicker can be
     * reached.
     */
    public ActivityResultLauncher<PickVisualMediaRequest> pickImageLauncher;

    /**
     * The picker is registered here. The activity must be an AppCompatActivity.
     */
    public ImagePickerHelper(Activity activity) {
        this.activity = activity;
        // registerPicker reads the activity field, so the field has to be assigned before this
        // call.
        registerPicker();
    }


    /**
     * 拉起系統/第三方相機拍照拿到檔案路徑後再回報
     */
    public final void takePhoto(Activity activity) {
        AppLogger.info(TAG, "拍照");
        // Without camera permission the permission is asked for and the pick ends as failed, so
        // the WebView's chooser request is closed.
        if (PermissionUtils.checkCameraPermission(activity)) {
            try {
                // 创建拍照Intent
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 设置照片保存路径
                File photoFile = new File(this.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        System.currentTimeMillis() + ".jpg");
                // The file sits in the app-specific Pictures directory and is named by the current
                // milliseconds plus .jpg, so each photo gets a new name.
                imagePath = photoFile.getAbsolutePath();
                // 设置输出URI
                intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(activity, new File(imagePath)));
                // 启动相机
                activity.startActivityForResult(intent, 300);
            } catch (Exception e) {
                // Reached when the FileProvider Uri cannot be built or the camera activity cannot
                // start; the toast and fail both run, so the chooser request is still answered.
                ToastUtil.showCenter("打開相機失敗");
                fail("打開相機失敗");
            }
        } else {
            fail("");
        }
    }

    // ---------- WebView 的 APIs ----------
    public void setUriArrayCallback(ValueCallback cb) {
        // The WebView host sets these before a pick; deliverFile, cancel and fail read them when
        // the pick ends.
        this.uriArrayCallback = cb;
    }
    public void setUriCallback(ValueCallback cb) {
        this.uriCallback = cb;
    }

    /**
     * The buttons only start a pick, and the outcome arrives later through onActivityResult or the
     * picker launcher, so the listener stored here must stay set until then.
     */
    public void showChooser(PickCallback cb) {
        this.listener = cb;
        DialogUtil dialogUtil = new DialogUtil(this.activity);
        List<ButtonItem> buttonItems = new ArrayList<>();
        ButtonItem buttonItem = new ButtonItem("拍照", new ButtonItem.OnClickListener() {
            @Override
            public void onClick() {
                // Both buttons pass this helper's own activity, so the pick always starts from the
                // activity given to the constructor.
                openCameraFrom(ImagePickerHelper.this, getActivity(ImagePickerHelper.this));
            }
        });
        ButtonItem buttonItem1 = new ButtonItem("從相冊選擇", new ButtonItem.OnClickListener() {
            @Override
            public void onClick() {
                openGalleryFrom(ImagePickerHelper.this, getActivity(ImagePickerHelper.this));
            }
        });
        buttonItems.add(buttonItem);
        buttonItems.add(buttonItem1);
        dialogUtil.showButtons(buttonItems, "取消", new ButtonItem.OnClickListener() {
            @Override
            public void onClick() {
                // The dialog's cancel button answers the pending request with null through cancel.
                cancel();
            }
        });


    }

    // ---------- 內部工具 ----------
    public void cancel() {
        // Handing null to a WebView file chooser callback tells it no file was chosen.
        if (listener != null) listener.onCancel();
        if (uriCallback != null) uriCallback.onReceiveValue(null);
        if (uriArrayCallback != null) uriArrayCallback.onReceiveValue(null);
    }

    public void fail(String msg) {
        // Same as cancel except that the listener gets onFail with msg, which may be empty, as
        // when camera permission is missing.
        if (listener != null) listener.onFail(msg);
        if (uriCallback != null) uriCallback.onReceiveValue(null);
        if (uriArrayCallback != null) uriArrayCallback.onReceiveValue(null);
    }

    /**
     * These static forwarders are what the dialog's anonymous listeners call; each just reaches
     * the instance field or method.
     */
    public static Activity getActivity(ImagePickerHelper helper){
        return helper.activity;
    }

    public static void openGalleryFrom(ImagePickerHelper helper, Activity activity) { helper.launchGalleryPicker(activity);}

    public static void openCameraFrom(ImagePickerHelper helper, Activity activity) { helper.takePhoto(activity);}


    /**
     * 需要先以 registerPicker() 建立 Activity Result，
     * 接到 uri 後用 ContentResolver 複製到外部圖片目錄，再回傳檔案路徑與 content:// Uri。
     */
    public final void launchGalleryPicker(Activity activity) {
        // Limits the picker to images; its answer comes back in the callback given in
        // registerPicker, not through onActivityResult.
        PickVisualMediaRequest req = new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build();
        pickImageLauncher.launch(req);
    }

    /**
     * 讀取任意來源 Uri 的 bytes，存到外部圖片目錄，回傳檔案路徑。
     */
    public final String copyUriToFile(Uri uri) throws IOException {
        InputStream in = activity.getContentResolver().openInputStream(uri);
        // A provider that gives no stream yields null here, which handleImageUri turns into an
        // IOException.
        if (in == null) return null;

        File cacheDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // mkdirs runs only when the directory is known and missing.
        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // Each copy gets a time-based name such as avatar_<millis>.jpg.
        String fileName = "avatar_" + System.currentTimeMillis() + ".jpg";
        File out = new File(cacheDir, fileName);

        FileOutputStream fos = new FileOutputStream(out);
        byte[] buf = new byte[4096];
        int len;
        // Copies in 4096-byte chunks until read returns -1 at end of stream; only len bytes of
        // each chunk are written, because the last read usually fills only part of buf.
        while ((len = in.read(buf)) != -1) {
            fos.write(buf, 0, len);
        }
        in.close();
        fos.close();

        // deliverFile later turns this absolute path into a content Uri.
        return out.getAbsolutePath();
    }

    /**
     * Handles only the camera (300) and gallery (301) requests: the photo picker answers through
     * registerPicker, and the host hands every result here. Returns false for other requests, and
     * when external storage is not mounted; then no callback is notified. A result other than
     * RESULT_OK calls fail("").
     */
    public boolean onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        AppLogger.info(TAG, "resultCode : " + resultCode);
        if (requestCode != 300 && requestCode != 301) {
            return false;
        }
        String result = null;
        if (resultCode != Activity.RESULT_OK) {
            fail("");
        } else {
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                AppLogger.info(TAG, "SD card is not readable/writable now.");
                return false;
            }
            if (requestCode == 300) {
                // Camera result: the photo was written to the path saved by takePhoto, so that
                // path is delivered.
                deliverFile(imagePath);
            } else if (requestCode == 301) {
                Uri uri = data.getData();
                Cursor cursor = null;
                try {
                    // Asks the provider for the file path column of the returned Uri, then
                    // delivers that path the same way as a camera file.
                    String[] filePathColumn = { MediaStore.Images.Media.DATA};
                    cursor = activity.getContentResolver().query(uri, filePathColumn, null, null, null);
                    if (cursor != null) {
                        // Only the first row is read.
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        result = cursor.getString(columnIndex);
                        AppLogger.info(TAG, "path---->" + result);
                        deliverFile(result);
                    } else {
                        ToastUtil.showCenter("該圖片無法被選擇");
                        // A null cursor means the provider did not answer the query.
                        fail("該圖片無法被選擇");
                    }
                } catch (Exception e) {
                    ToastUtil.showCenter("相片選擇出錯");
                    fail("相片選擇出錯");
                }finally {
                    // Runs on every path, including after an exception, so the cursor is closed
                    // once.
                    if(cursor != null && !cursor.isClosed()){
                        cursor.close();
                    }
                }

            }
        }
        // True means the request was one of the two handled here, even when the pick ended in
        // fail.
        return true;
    }

    public final void handleImageUri(Uri uri) {
        try {
            String localPath = copyUriToFile(uri);
            // A null path is turned into an IOException so it reaches the same catch as read
            // errors, which shows a toast and calls fail.
            if (localPath == null) throw new IOException("复制文件失败");
            // 回傳檔案路徑
            deliverFile(localPath);
        } catch (Exception e) {
            ToastUtil.showCenter("图片处理失败");
            fail("图片处理失败");
        }
    }



    public final void registerPicker() {
        // Checked before the registry is touched; the exception propagates out of the constructor.
        if (!(activity instanceof AppCompatActivity)) {
            throw new IllegalStateException("必须是 AppCompatActivity");
        }
        AppCompatActivity activity = (AppCompatActivity) this.activity;
        // Registered on the registry without a LifecycleOwner, because the WebView asks for a file
        // while the activity is resumed; each new helper takes over the same key.
        pickImageLauncher = activity.getActivityResultRegistry().register("ImagePickerHelper.pickImage",
                new ActivityResultContracts.PickVisualMedia(),
                uri -> {
                    // A null uri means the picker was closed without a choice; it is reported
                    // through fail, not cancel, so the listener gets onFail.
                    if (uri != null) {
                        // 使用者選到圖片
                        handleImageUri(uri);
                    } else {
                        fail("未選擇相片");
                    }
                }
        );
    }


    /**
     * 產生 FileProvider URI 給 ACTION_IMAGE_CAPTURE 使用。
     */
    public static Uri getFileUri(Context context, File file) {
        // A null context or file throws here before FileProvider is reached; the authority must
        // match the app's declared FileProvider, or getUriForFile throws IllegalArgumentException.
        if (context == null || file == null) throw new NullPointerException();
        return FileProvider.getUriForFile(
                context.getApplicationContext(),
                "com.evsaria.newretail.fileProvider",
                file);
    }

    public void deliverFile(String filePath) {
        // The content Uri is built before anyone is notified, so a path outside the provider's
        // roots ends in fail and no success is reported.
        File file = new File(filePath);
        Uri contentUri = null;
        try {
            contentUri = FileProvider.getUriForFile(
                    activity.getApplicationContext(),
                    "com.evsaria.newretail.fileProvider",
                    file);
        } catch (IllegalArgumentException e) {
            AppLogger.error(TAG, "FileProvider 无法访问文件: " + filePath);
            fail("文件路径无效");
            return;
        }

        // The listener gets the plain file path, while the WebView callbacks get the content Uri.
        if (listener != null) listener.onSuccess(filePath);

        if (uriCallback != null) {
            uriCallback.onReceiveValue(contentUri);
        }
        if (uriArrayCallback != null) {
            // WebView 期望 content://，傳陣列
            uriArrayCallback.onReceiveValue(new Uri[]{contentUri});
        }
    }


    /**
     * Receives the outcome of a pick started by showChooser: onSuccess with the local path,
     * onCancel from the dialog's cancel button, or onFail with a reason that may be empty.
     */
    public interface PickCallback {
        void onSuccess(String filePath);
        void onCancel();
        void onFail(String reason);
    }
}
