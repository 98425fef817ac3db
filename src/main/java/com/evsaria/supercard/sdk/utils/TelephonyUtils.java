/*
 * Reads device and SIM details from Android system services: a device ID taken from ANDROID_ID,
 * with a generated UUID kept in SharedPreferences as the fallback; whether a SIM is present; the
 * SIM operator code mapped to one of the ChinaOperator constant sets; and a few build checks. Each
 * public method queries the system service again on every call, so results follow the current SIM
 * and no call order is needed. Most methods catch exceptions from the services and return a
 * default such as false, an empty string or null instead of throwing.
 */
package com.evsaria.supercard.sdk.utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.util2.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.UUID;

public class TelephonyUtils {

    private static volatile boolean sImeiUpdated;
    private static volatile boolean sImsiUpdated;
    private static volatile String sImei;
    private static volatile String sImsi;
    private static int sImeiTryTimes = 0;
    private static int sImsiTryTimes = 0;
    /**
     * Preference key in the private "SupcardSDK" file under which getDeviceId keeps its fallback
     * UUID; renaming it makes existing installs generate a new ID.
     */
    public static final String KEY_DEVICE_ID = "key_device_id";

    private static final String TAG = "TelephonyUtils";

    /**
     * 获取设备ID：优先返回 ANDROID_ID，为空时返回保存在 SharedPreferences 中的 UUID（没有则生成并保存）。
     */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            ContentResolver cr = context.getContentResolver();
            // ANDROID_ID wins whenever it is non-empty, so on such devices the preference is never
            // read or written.
            id = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(id)){
                return id;
            }else {
                String result = "";
                SharedPreferences prefs = context.getSharedPreferences("SupcardSDK",Context.MODE_PRIVATE);
                result = prefs.getString(KEY_DEVICE_ID, "");
                // The UUID is generated once and persisted, so later calls with an empty
                // ANDROID_ID return the same value until the app's data is cleared.
                if (TextUtils.isEmpty(result)){
                    result = UUID.randomUUID().toString();
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString(KEY_DEVICE_ID,result);
                    // commit writes to disk synchronously before returning, so the saved ID
                    // survives even if the process ends right after.
                    edit.commit();
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so callers must be ready for null.
        return null;
    }

    /**
     * 是否是双卡设备，目前始终按单卡设备处理
     *
     * @return false
     */
    public static boolean isDualSIM(Context context) {
        // Because this returns false, isSIMCardOK and hasSimCard accept only SIM_STATE_READY.
        return false;
    }

    /**
     * 通过 MTK 的 getSimStateGemini 接口检测设备是否是双卡设备
     *
     * @return true: 接口可用（双卡设备） false: 接口不可用
     */
    public static boolean isMtkDualSIM(Context context) {
        boolean isDualSim = false;

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSimStateGemini is looked up by reflection because TelephonyManager does not
            // declare it publicly; if getMethod or either invoke throws, the catch leaves
            // isDualSim false.
            Method getSimStateGemini = TelephonyManager.class.getMethod("getSimStateGemini", new Class[]{int.class});
            Object objStat0 = getSimStateGemini.invoke(telephonyManager, new Object[]{0});
            Object objStat1 = getSimStateGemini.invoke(telephonyManager, new Object[]{1});
            Log.i(NetworkUtils.class.toString(), "isDualSIM check " + objStat0 + ", " + objStat1);
            // Reaching here means slots 0 and 1 were both queried without an exception; the
            // returned states are only logged.
            isDualSim = true;
        } catch (Exception e) {
            Log.e(NetworkUtils.class.toString(), "call MTK API getSimStateGemini e = " + e);
        }

        return isDualSim;
    }

    /**
     * Writes the per-slot states into status[0] and status[1] and returns true only when both
     * results are Integers; a slot whose result is not an Integer keeps its old value, and an
     * array shorter than two ends in the catch with false.
     */
    public static boolean getDualSIMStatesForMtk(Context context, int[] status) {
        boolean isDualSim = false;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Method getSimStateGemini = TelephonyManager.class.getMethod("getSimStateGemini", new Class[]{int.class});
            Object objStat0 = getSimStateGemini.invoke(telephonyManager, new Object[]{0});
            Object objStat1 = getSimStateGemini.invoke(telephonyManager, new Object[]{1});
            Log.i(NetworkUtils.class.toString(), "isDualSIM check " + objStat0 + ", " + objStat1);
            if (objStat0 instanceof Integer) {
                status[0] = (Integer) objStat0;
            }
            if (objStat1 instanceof Integer) {
                status[1] = (Integer) objStat1;
            }

            // For example, results 5 and 1 fill both slots and return true; results 5 and null
            // fill only status[0] and return false.
            if (objStat0 instanceof Integer && objStat1 instanceof Integer) {
                isDualSim = true;
            }
        } catch (Exception e) {
            Log.i(NetworkUtils.class.toString(), "call MTK API getSimStateGemini e = " + e);
        }

        return isDualSim;
    }

    private static String getIMEIInner(Context context) {
        String imei = null;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            imei = manager.getDeviceId();
            if (imei != null) {
                if (TextUtils.isEmpty(imei) || imei.matches("0+") || imei.equals("004999010640000")) {
                    imei = "";
                }
            }
        } catch (Exception e) {
            Log.e("getImei", "getIMeI e occurs : " + e);
        }

        return imei;
    }

    private static String getIMSIInner(Context context) {
        String imsi = null;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                imsi = manager.getSubscriberId();
            }
        } catch (Exception e) {
            Log.e("getImsi", "getIMSI e occurs : " + e);
        }

        return imsi;
    }

    /**
     * 是否存在SIM卡
     *
     * @return true: 存在SIM卡 false: 不存在SIM卡
     */
    public static boolean hasSimCard(Context context) {
        return isSIMCardOK(context);
    }

    /**
     * Matches the SIM's MCC+MNC string by prefix: 46003 or 46005 gives CTL, 46001 or 46006 gives
     * UNICOM, 46000, 46002, 46007 or 46020 gives CMCC, and anything else, including empty, gives
     * UNKNOWN.
     */
    public static String getOperator(Context context) {
        String operator = getSimOperator(context);

        if (TextUtils.isEmpty(operator)) {
            Log.i(TAG, "No sim operator.");
            return ChinaOperator.UNKNOWN;
        }

        // startsWith lets longer codes match too; for example "460011" matches 46001 and yields
        // UNICOM.
        if (operator.startsWith("46003") || operator.startsWith("46005")) {
            return ChinaOperator.CTL;
        } else if (operator.startsWith("46001") || operator.startsWith("46006")) {
            return ChinaOperator.UNICOM;
        } else if (operator.startsWith("46000") || operator.startsWith("46002") || operator.startsWith("46007") || operator.startsWith("46020")) {
            return ChinaOperator.CMCC;
        } else {
            return ChinaOperator.UNKNOWN;
        }
    }

    /**
     * Same prefix table as getOperator and getOperatorType, returning display names; a new prefix
     * has to be added to all three methods.
     */
    public static String getOperatorName(Context context) {
        String operator = getSimOperator(context);
        if (TextUtils.isEmpty(operator)) {
            Log.i(TAG, "No sim operator.");
            return ChinaOperator.UNKNOWN_NAME;
        }
        if (operator.startsWith("46003") || operator.startsWith("46005")) {
            return ChinaOperator.CTL_NAME;
        } else if (operator.startsWith("46001") || operator.startsWith("46006")) {
            return ChinaOperator.UNICOM_NAME;
        } else if (operator.startsWith("46000") || operator.startsWith("46002") || operator.startsWith("46007") || operator.startsWith("46020")) {
            return ChinaOperator.CMCC_NAME;
        } else {
            return ChinaOperator.UNKNOWN_NAME;
        }
    }

    /**
     * Returns the integer type from the same table; UNKNOWN_TYPE is 0 and the known operators are
     * 1 to 3.
     */
    public static int getOperatorType(Context context) {
        String operator = getSimOperator(context);

        if (TextUtils.isEmpty(operator)) {
            Log.i(TAG, "No sim operator.");
            return ChinaOperator.UNKNOWN_TYPE;
        }

        if (operator.startsWith("46003") || operator.startsWith("46005")) {
            return ChinaOperator.CTL_TYPE;
        } else if (operator.startsWith("46001") || operator.startsWith("46006")) {
            return ChinaOperator.UNICOM_TYPE;
        } else if (operator.startsWith("46000") || operator.startsWith("46002") || operator.startsWith("46007") || operator.startsWith("46020")) {
            return ChinaOperator.CMCC_TYPE;
        } else {
            return ChinaOperator.UNKNOWN_TYPE;
        }
    }

    /**
     * The service value may be empty or null, and an exception leaves the initial empty string, so
     * callers test it with TextUtils.isEmpty, which covers both.
     */
    public static String getSimOperator(Context context) {
        String simOperator = "";

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            simOperator = telephonyManager.getSimOperator();
        } catch (Exception e) {
            Log.e(TelephonyUtils.class.toString(), "getSimOperator e = " + e);
        }

        return simOperator;
    }

    /**
     * build.prop keys whose presence marks a MIUI build; isMIUI returns true if any one of the
     * three is set.
     */
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

    /**
     * 设备型号
     *
     * @return 设备型号
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 系统版本
     *
     * @return 系统版本
     */
    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 是否是 MIUI
     */
    public static boolean isMIUI() throws IOException {
        // Loads build.prop from the system root directory into Properties; an open or parse
        // failure returns false, but an IOException from close in the finally still reaches the
        // caller.
        InputStream is = null;
        try {
            Properties prop = new Properties();
            is = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            prop.load(is);
            return prop.getProperty(KEY_MIUI_VERSION_CODE, null) != null
                    || prop.getProperty(KEY_MIUI_VERSION_NAME, null) != null
                    || prop.getProperty(KEY_MIUI_INTERNAL_STORAGE, null) != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (null != is) {
                is.close();
            }
        }
    }

    /**
     * getMethod throws NoSuchMethodException when Build has no hasSmartBar method, so the answer
     * is decided by whether the lookup throws.
     */
    public static boolean isFlyme() {
        try {
            return Build.class.getMethod("hasSmartBar") != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * SIM卡状态是否OK
     *
     * @param context the context
     */
    private static boolean isSIMCardOK(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int state = telephonyManager.getSimState();

            Log.i(TelephonyUtils.class.toString(), "SIM state = " + state);
            // READY is accepted at once; any other state is accepted only when isDualSIM is true
            // and the state is not ABSENT, so for example PIN_REQUIRED returns false here.
            if (state == TelephonyManager.SIM_STATE_READY)
                return true;
            else {
                if (isDualSIM(context)) {
                    if (state != TelephonyManager.SIM_STATE_ABSENT) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            Log.e(TelephonyUtils.class.toString(), "isSIMCardOK e = " + e);
        }

        return false;
    }

    /**
     * Holds three parallel constants for each operator, a short code, an integer type and a
     * display name; each getOperator method returns one member of the matching set.
     */
    public static class ChinaOperator {
        public static final String CMCC = "CMCC";
        public static final int CMCC_TYPE = 1;
        public static final String CMCC_NAME = "中国移动";
        public static final String UNICOM = "UNICOM";
        public static final int UNICOM_TYPE = 2;
        public static final String UNICOM_NAME = "中国联通";
        public static final String CTL = "CTL";
        public static final int CTL_TYPE = 3;
        public static final String CTL_NAME = "中国电信";
        public static final String UNKNOWN = "Unknown";
        public static final int UNKNOWN_TYPE = 0;
        public static final String UNKNOWN_NAME = "其他";
    }

    public static final String COMMON_SHAREDPREF_IMEI = "common_sharedpref_imei";
    public static final String COMMON_SHAREDPREF_IMSI = "common_sharedpref_imsi";

}
