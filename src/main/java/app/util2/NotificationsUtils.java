/*
 * Checks whether the app may post notifications and, if not, prompts the user and opens the
 * matching settings screen. getNotificationStatus queries AppOpsManager by reflection and returns
 * 1 when allowed, 0 when not allowed, or 2 when the check could not be made. showNotifyDialog runs
 * the check only while the PrefsStore flag allows it and shows a two-button dialog for any status
 * other than 1. It then clears the flag, so the prompt appears at most once until something sets
 * the flag again.
 */
package app.util2;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class NotificationsUtils {

    public static AlertDialog dialog;

    /**
     * Calls the hidden checkOpNoThrow with the OP_POST_NOTIFICATION op code and this app's uid and
     * package name. Any reflection failure is logged and leaves the result at 2, which
     * showNotifyDialog treats the same as 0.
     */
    public static int getNotificationStatus(Context context) {
        int result = 2;
        try {
            final String CHECK_OP_NO_THROW = "checkOpNoThrow";
            final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
            AppOpsManager appOps = (AppOpsManager)
                    context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass;
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            // The field is static, so the argument passed to get is ignored.
            int value = (Integer) opPostNotificationValue.get(Integer.class);
            Object resultObj = checkOpNoThrowMethod.invoke(appOps, value, uid, pkg);

            if ((int) resultObj == AppOpsManager.MODE_ALLOWED) {
                result = 1;
            } else {
                result = 0;
            }
        } catch (ClassNotFoundException e) {
            AppLogger.error("NotificationsUtils", "isNotificationEnabled ClassNotFoundException errror = " + e);
        } catch (NoSuchMethodException e) {
            AppLogger.error("NotificationsUtils", "isNotificationEnabled NoSuchMethodException errror = " + e);
        } catch (NoSuchFieldException e) {
            AppLogger.error("NotificationsUtils", "isNotificationEnabled NoSuchFieldException errror = " + e);
        } catch (InvocationTargetException e) {
            AppLogger.error("NotificationsUtils", "isNotificationEnabled InvocationTargetException errror = " + e);
        } catch (IllegalAccessException e) {
            AppLogger.error("NotificationsUtils", "isNotificationEnabled IllegalAccessException errror = " + e);
        } catch (Throwable e) {
            AppLogger.error("NotificationsUtils", "isNotificationEnabled Throwable errror = " + e);
        }
        return result;
    }


    /**
     * Tries the app's own notification settings first, then the system notification policy access
     * screen, and shows a toast if neither resolves. Checking resolveActivity first avoids
     * starting an Intent that has no handler.
     */
    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);

        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        final PackageManager packageManager = context.getPackageManager();

        if (intent.resolveActivity(packageManager) != null) {
            // show notification settings
            context.startActivity(intent);
            return;
        }
        intent = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");

        if (intent.resolveActivity(packageManager) != null) {
            // show system notification settings
            context.startActivity(intent);
            return;
        }
        ToastUtil.showCenterMessage("跳轉失敗，請嘗試手動打開通知權限");
    }

    public static void showNotifyDialog(final Activity activity) {
        if(!PrefsStore.getInstance().isShowNotification()){
            return;
        }

        int mode = getNotificationStatus(activity);

        AppLogger.info("NotificationsUtils", "showNotifyDialog mode-->" + mode);
        if(mode == 1){
            return;
        }

        // The button handlers dismiss the dialog through the static field rather than their dialog
        // argument, and a later showNotifyDialog call replaces that field.
        dialog = new AlertDialog.Builder(activity)
                .setTitle("檢測到您沒有打開通知權限，是否去打開")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(NotificationsUtils.dialog != null){
                            NotificationsUtils.dialog.dismiss();
                        }
                        openNotificationSettings(activity);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(NotificationsUtils.dialog != null){
                            NotificationsUtils.dialog.dismiss();
                        }
                    }
                })
               .create();
        // The flag is cleared only after the dialog is shown. A status of 1 returns earlier and
        // leaves the flag set, so the next call checks again.
        if(dialog != null){
            dialog.show();
            PrefsStore.getInstance().setShowNotification(false);
        }
    }

}
