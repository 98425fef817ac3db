/*
 * Permission checks for the camera and for external storage, plus a shortcut that opens the app's
 * page in the system settings.
 */
package app.util2;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public abstract class PermissionUtils {
    /**
     * Returns the current grant state and, if the permission is denied, starts the system request
     * with code 2001. The user's answer arrives later in the activity's
     * onRequestPermissionsResult, so false here does not mean the permission was finally refused.
     */
    public static boolean checkCameraPermission(Activity activity) {
        boolean result = false;
        // 判斷是否已擁有該權限
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            // 已有權限
            result = true;
        } else {
            // 沒有權限
            result = false;
            // 沒有權限時,系統會跳出方框，詢問使用者是否授權
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 2001);
        }

        return result;
    }

    /**
     * On API 28 and above it returns true without checking. Below that, it reports the
     * WRITE_EXTERNAL_STORAGE grant and never requests the permission.
     */
    public static boolean checkStoragePermission(Context context) {
        // 判斷是否已擁有該權限
        if (Build.VERSION.SDK_INT >= 28 ) {
            return true;

        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                // 已有權限
                return true ;
            }
        }
        return false;
    }

    /**
     * Opens this app's page in the system settings, where the user can grant permissions.
     */
    public static void openAppSettings(Activity activity) {
        android.content.Intent intent = new android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                android.net.Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
