/*
 * Lets a host screen get one image as a file path, taken either with the camera or from the Photo
 * Picker, and hands it to a listener and to any WebView file-chooser callbacks. showChooseDialog
 * stores the listener and offers both choices. The camera path writes into the app's external
 * Pictures directory through a FileProvider Uri, and its result comes back through
 * onActivityResult. The picker path launches the host's launcher; the host then passes the chosen
 * Uri to handleSelectedImage, which copies it into the same directory. Both paths end in
 * doSuccess, doFail or doCancel. WebView callbacks must be set before an outcome, since every
 * outcome clears them.
 */
package com.evsaria.supercard.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.ValueCallback;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.evsaria.supercard.sdk.SupercardSDK;
import com.evsaria.supercard.sdk.utils.CommonToast;
import com.evsaria.supercard.sdk.utils.PermissionUtil;
import com.evsaria.newretail.view.ButtonItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Routes the outcome of a camera capture or Photo Picker choice to the listener and to any WebView
 * file-chooser callbacks. Every outcome goes to each callback that is set, and the callbacks are
 * cleared afterwards, since a WebView takes one answer per file chooser.
 */
public class PhotoManage {
    /**
     * Marks the camera request so onActivityResult can tell it from other results the host
     * forwards; 0x12C is 300 in decimal.
     */
    private static final int REQUEST_CODE_CAMERA = 0x12C;

    private static final String TAG = "PhotoManage";

    /**
     * Set only by showChooseDialog, so it stays null until then; each do* method checks it for
     * null before calling it.
     */
    PhotoChooseListener mPhotoChooseListener;
    private AppCompatActivity mActivity;
    ValueCallback<Uri> mValueCallback;
    ValueCallback<Uri[]> mFilePathCallback;
    /**
     * The host registers this launcher and owns its result callback, so that callback must forward
     * the chosen Uri to handleSelectedImage.
     */
    protected ActivityResultLauncher<PickVisualMediaRequest> pickMedia;

    public PhotoManage(AppCompatActivity activity, ActivityResultLauncher<PickVisualMediaRequest> pickMedia) {
        mActivity = activity;
        this.pickMedia = pickMedia;
    }

    private void chooseFromPhoto(final AppCompatActivity activity, ActivityResultLauncher<PickVisualMediaRequest> pickMedia) {

        Log.i(TAG, "打开照片选择器");

        // Only images are requested. A launch exception is reported through doFail so that waiting
        // WebView callbacks still receive null.
        try {
            // 使用 Photo Picker，仅选择图片
            pickMedia.launch(
                    new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                            .build()
            );
        } catch (Exception e) {
            Log.e(TAG, "启动照片选择器失败: " + e.getMessage());
            CommonToast.show("啟動照片選擇器失敗");
            doFail("啟動照片選擇器失敗: " + e.getMessage());
        }
    }

    /**
     * 将 Uri 对应的文件复制到应用私有目录
     * @param uri 选中的图片 Uri
     * @return 复制后的文件绝对路径，无法打开 Uri 时返回 null
     * @throws Exception 复制失败时抛出异常
     */
    private String copyUriToPrivateDir(Uri uri) throws Exception {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            // openInputStream can return null; the method then returns null, and
            // handleSelectedImage turns that null into a failure.
            inputStream = mActivity.getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                return null;
            }

            // 创建目标文件
            File outputDir = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // getExternalFilesDir returns null when shared storage is not available, which ends
            // the copy with an exception.
            if (outputDir == null) {
                throw new Exception("无法访问应用私有图片目录");
            }

            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }

            // The name comes from the current millisecond, so picks made in different milliseconds
            // get separate files. The ".jpg" suffix is used whatever the source format is.
            String fileName = "picked_" + System.currentTimeMillis() + ".jpg";
            File outputFile = new File(outputDir, fileName);

            // 复制文件
            outputStream = new FileOutputStream(outputFile);

            byte[] buffer = new byte[4096];
            int bytesRead;

            // Copies in 4096-byte chunks until read returns -1. For example, a 10000-byte image
            // takes reads of 4096, 4096 and 1808 bytes.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            Log.i(TAG, "文件复制完成: " + outputFile.getAbsolutePath());

            return outputFile.getAbsolutePath();

        } finally {
            // Both streams are closed even when the copy throws. Close errors are swallowed, so
            // the returned path or the original exception still reaches the caller.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Builds a content Uri with the SDK's provider authority. FileProvider throws
     * IllegalArgumentException for a file outside its configured paths; openCamera's catch turns
     * that into doFail.
     */
    private static Uri getUriForFile(Context context, File file) {
        if (context == null || file == null) {
            throw new NullPointerException("Context 和 File 不能为空");
        }
        return FileProvider.getUriForFile(context.getApplicationContext(), SupercardSDK.getFileProvider(), file);
    }

    private void openCamera(AppCompatActivity activity) {
        Log.i(TAG, "打开相机");

        // A missing permission is reported as a failure right away; no permission request is made
        // here.
        if (!PermissionUtil.hasCameraPermission(activity)) {
            CommonToast.show("請開啟相機權限");
            doFail("請開啟相機權限");
            return;
        }

        try {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 使用应用私有目录保存拍照文件
            File captureDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (captureDir != null && !captureDir.exists()) {
                captureDir.mkdirs();
            }
            File captureFile = new File(captureDir, "camera_" + System.currentTimeMillis() + ".jpg");
            // Kept in a field because the camera result carries no path; onActivityResult reads it
            // back. Each camera launch overwrites it.
            portraitPath = captureFile.getAbsolutePath();

            Uri uri = getUriForFile(activity, new File(portraitPath));
            // EXTRA_OUTPUT makes the camera write the full image to this Uri, and the write grant
            // lets the camera app write through the provider.
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            openCameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The result reaches the host activity, which must pass it to this class's
            // onActivityResult.
            activity.startActivityForResult(openCameraIntent, REQUEST_CODE_CAMERA);
        } catch (Exception e) {
            Log.e(TAG, "打开相机失败: " + e.getMessage());
            CommonToast.show("打開相機失敗");
            doFail("打開相機失敗: " + e.getMessage());
        }
    }

    private String portraitPath;

    /**
     * Gives both WebView callbacks null, then clears them, so a later outcome cannot answer the
     * same file chooser twice.
     */
    public void doCancel() {
        if (mPhotoChooseListener != null) {
            mPhotoChooseListener.onCancel();
        }
        if (mValueCallback != null) {
            mValueCallback.onReceiveValue(null);
        }
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mValueCallback = null;
        mFilePathCallback = null;
    }

    /**
     * Follows the same steps as doCancel, but notifies the listener's onEmpty instead.
     */
    public void doEmpty() {
        if (mPhotoChooseListener != null) {
            mPhotoChooseListener.onEmpty();
        }
        if (mValueCallback != null) {
            mValueCallback.onReceiveValue(null);
        }
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mValueCallback = null;
        mFilePathCallback = null;
    }

    /**
     * Tells the listener the error text, while the WebView callbacks get only null.
     */
    public void doFail(String error) {
        if (mPhotoChooseListener != null) {
            mPhotoChooseListener.onFail(error);
        }
        // 失败时向回调传递 null
        if (mValueCallback != null) {
            mValueCallback.onReceiveValue(null);
        }
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mValueCallback = null;
        mFilePathCallback = null;
    }

    /**
     * The listener gets the plain path first. When no WebView callback is waiting, the method
     * stops there and no Uri is built.
     */
    public void doSuccess(String file) {
        if (mPhotoChooseListener != null) {
            mPhotoChooseListener.onSuccess(file);
        }

        if (mValueCallback == null && mFilePathCallback == null) {
            return;
        }

        File imageFile = new File(file);

        Uri uri;
        try {
            // A path outside the provider's paths throws here. The callbacks then get null,
            // although the listener has already received onSuccess.
            uri = FileProvider.getUriForFile(mActivity.getApplicationContext(),
                    SupercardSDK.getFileProvider(), imageFile);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "FileProvider 无法访问文件: " + file);
            if (mValueCallback != null) {
                mValueCallback.onReceiveValue(null);
            }
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mValueCallback = null;
            mFilePathCallback = null;
            return;
        }

        if (mValueCallback != null) {
            mValueCallback.onReceiveValue(uri);
        }

        if (mFilePathCallback != null) {
            // The array callback receives a one-element array holding the same Uri that the single
            // callback receives.
            mFilePathCallback.onReceiveValue(new Uri[]{uri});
        }
        mValueCallback = null;
        mFilePathCallback = null;
    }

    /**
     * 处理 ActivityResultLauncher 返回的图片 Uri
     * 将 Uri 对应的文件复制到私有目录后回调成功
     */
    public void handleSelectedImage(Uri uri) {
        Log.i(TAG, "处理选择的图片 URI: " + uri);

        // Any exception, including a null result from the copy, becomes a toast plus doFail.
        try {
            // 复制文件到应用私有目录
            String savedPath = copyUriToPrivateDir(uri);
            if (savedPath == null) {
                throw new Exception("复制文件到私有目录失败");
            }

            Log.i(TAG, "图片保存路径: " + savedPath);
            doSuccess(savedPath);
        } catch (Exception e) {
            Log.e(TAG, "处理图片失败: " + e.getMessage());
            CommonToast.show("圖片處理失敗");
            doFail("圖片處理失敗: " + e.getMessage());
        }
    }

    /**
     * Returns true when the result was the camera's and this class handled it, so the host can
     * pass on the rest.
     */
    public boolean onActivityResult(final int requestCode, final int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);

        // Only the camera's result is handled here: the photo picker answers through
        // handleSelectedImage, and the host hands every result here.
        if (requestCode != REQUEST_CODE_CAMERA) {
            return false;
        }
        // Any result other than RESULT_OK, such as the user backing out of the camera, is treated
        // as a cancel.
        if (resultCode != Activity.RESULT_OK) {
            Log.i(TAG, "用户取消操作");
            doCancel();
            return true;
        }

        // When storage is unmounted, the camera's result is reported as failure and false is
        // returned.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.w(TAG, "外部存储不可用");
            doFail("存儲空間不可用");
            return false;
        }

        // 相机拍照结果：保存路径已通过 Intent 传递，这里只需要确认文件存在
        if (requestCode == REQUEST_CODE_CAMERA) {
            // RESULT_OK alone is not trusted: the file must exist. portraitPath is null when
            // openCamera has not set it.
            if (portraitPath != null && new File(portraitPath).exists()) {
                Log.i(TAG, "拍照成功: " + portraitPath);
                doSuccess(portraitPath);
            } else {
                Log.e(TAG, "拍照文件不存在");
                doFail("拍照文件創建失敗");
            }
        }
        // 相册选择结果由 handleSelectedImage 处理，不在这里处理

        return true;
    }

    /**
     * Must be called before the outcome arrives; each outcome clears this callback.
     */
    public void setFilePathCallback(ValueCallback<Uri[]> filePathCallback) {
        mFilePathCallback = filePathCallback;
    }

    /**
     * Same rule as the array callback: set it before the outcome, which then clears it.
     */
    public void setValueCallback(ValueCallback<Uri> valueCallback) {
        mValueCallback = valueCallback;
    }

    /**
     * The dialog's cancel button routes to doCancel, so dismissing it answers the waiting
     * callbacks with null.
     */
    public void showChooseDialog(final PhotoChooseListener photoChooseListener) {
        mPhotoChooseListener = photoChooseListener;
        DialogManager dialogManager = new DialogManager(mActivity);
        List<ButtonItem> buttonList = new ArrayList<>();

        ButtonItem cameraItem = new ButtonItem("拍照", new ButtonItem.OnClickListener() {
            @Override
            public void onClick() {
                // Reaches the private openCamera through the static helper, using the activity
                // given to the constructor.
                startCameraCapture(PhotoManage.this, getActivity(PhotoManage.this));
            }
        });
        ButtonItem albumItem = new ButtonItem("從相冊選擇", new ButtonItem.OnClickListener() {
            @Override
            public void onClick() {
                // Uses the launcher given to the constructor, so the result goes to the host's
                // callback rather than to this class.
                pickFromPhotoAlbum(PhotoManage.this, getActivity(PhotoManage.this), pickMedia);
            }
        });
        buttonList.add(cameraItem);
        buttonList.add(albumItem);
        dialogManager.showCommonPopupDialog(buttonList, "取消", new ButtonItem.OnClickListener() {
            @Override
            public void onClick() {
                PhotoManage.this.doCancel();
            }
        });
    }

    /**
     * Returns the activity passed to the constructor; the dialog buttons use it.
     */
    public static AppCompatActivity getActivity(PhotoManage photoManage) {
        return photoManage.mActivity;
    }

    public static void pickFromPhotoAlbum(PhotoManage photoManage, AppCompatActivity activity,
                                          ActivityResultLauncher<PickVisualMediaRequest> pickMedia) {
        photoManage.chooseFromPhoto(activity, pickMedia);
    }

    public static void startCameraCapture(PhotoManage photoManage, AppCompatActivity activity) {
        photoManage.openCamera(activity);
    }

    /**
     * For both the camera and picker paths, onSuccess receives an absolute path inside the app's
     * external Pictures directory.
     */
    public interface PhotoChooseListener {
        void onEmpty();

        void onCancel();

        void onSuccess(String filePath);

        void onFail(String message);
    }
}
