/*
 * Two static calls that start platform flows from an activity. Each tags its answer with one of
 * this class's request codes, so the activity can tell the answers apart in its callbacks.
 */
package permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

/**
 * Storage permission for MainActivity: the request comes back to its onRequestPermissionsResult
 * as 9836, and the app settings page comes back to its onActivityResult as 9837.
 */
public class PermissionHelper {

    public static final int REQUEST_STORAGE = 9836;
    public static final int REQUEST_APP_SETTINGS = 9837;

    public static void requestStoragePermission(Activity activity) {
        // Write and read are asked for together in one request, and the grant results arrive in
        // the same order as this array.
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, REQUEST_APP_SETTINGS);
    }
}
