/*
 * Classifies the device's active network connection using ConnectivityManager. isNetworkConnected
 * gates everything. getNetworkClass then maps the active network to 1 for Wi-Fi or WiMAX, or to 2,
 * 3 or 4 for mobile subtypes in the 2G, 3G and LTE groups. getNetworkType folds those classes into
 * 0, 1 or 2 for callers. Each call queries the system again, and nothing is cached.
 */
package app.util2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public abstract class NetworkUtils {
    /**
     * Returns null if there is no active network or the query throws. A null context makes
     * getSystemService throw before the try block is reached.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        try {
            info = cm.getActiveNetworkInfo();
        } catch (Exception e) {
            AppLogger.info("NetworkUtils", "error on getActiveNetworkInfo "
                    + e.toString());
        }
        return info;
    }

    /**
     * 網路連接類型
     * 0  未連接網路或不明網路
     * 1  WIFI
     * 2  行動網路 (2G/3G/4G)
     */
    public static int getNetworkType(Context context) {
        int type = getNetworkClass(context);
        switch (type) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
            case 3:
            case 4:
                return 2;
        }
        // Class 5, unknown, also ends up here, so an unrecognised mobile subtype is reported as 0.
        return 0;
    }
    /*
     * 获取网络类型 0:no,1:wifi,2:2G，3：3G，4:4G，5:unkown
     */
    public static int getNetworkClass(Context context) {
        if (!isNetworkConnected(context)) {
            return 0;
        }
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info != null) {
            int nType = info.getType();
            if (nType == ConnectivityManager.TYPE_WIFI
                    || nType == ConnectivityManager.TYPE_WIMAX) {
                return 1;
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                // Mobile subtypes not listed here fall through and return 5.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return 2;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        return 3;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return 4;
                }
            }
        }
        return 5;
    }

    /**
     * 检查当前网络是否可用
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        if (networkInfo != null) {
            return networkInfo.isConnected()
                    || (networkInfo.isAvailable() && networkInfo
                    .isConnectedOrConnecting());
        }
        return false;
    }
}
