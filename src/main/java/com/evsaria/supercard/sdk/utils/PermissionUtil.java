/*
 * Checks runtime permissions for an Activity and asks for any missing one at once. Each check
 * returns true if the permission is granted. Otherwise it starts the system request with its own
 * code and returns false, so the caller resumes in onRequestPermissionsResult by matching that
 * code.
 */
package com.evsaria.supercard.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {

    /**
     * 请求打开相机权限的
     */
    public static final int RESULT_CODE_STARTCAMERA = 2001;
    /**
     * 用于请求内存卡的读取权限
     */
    public static final int RESULT_CODE_READ_EXTERNAL_STORAGE = 2002;
    /**
     * 用于请求媒体图片的访问权限
     */
    public static final int RESULT_CODE_READ_MEDIA_IMAGE = 2003;


    /**
     * 检查媒体图片的访问权限
     */
    public static boolean hadMediaImagePermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request is asynchronous, so false means "not granted yet" rather than "denied".
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, RESULT_CODE_READ_MEDIA_IMAGE);
        return false;
    }

    /**
     * 判断摄像头权限
     *
     * @return true 已拥有，false 没有权限且自动请求了权限
     */
    public static boolean hasCameraPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // RESULT_CODE_STARTCAMERA is the code the result callback must match for this request.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, RESULT_CODE_STARTCAMERA);
        return false;
    }

    /**
     * 判断是否读取SD卡权限
     */
    public static boolean hasReadExtraStoragePermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, RESULT_CODE_READ_EXTERNAL_STORAGE);
        return false;
    }
}
