/*
 * Static helpers with no state of their own. Version lookups read the package info and return ""
 * or 0 when there is no context or the package is not found. The date helpers build a new
 * SimpleDateFormat on each call in the default locale and time zone. resolveH5Url picks one of
 * three bases by what DataManager.getToken() returns; resolveFileUrl builds plugin paths from
 * H5Manager.
 */
package app.util2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.TextUtils;

import app.config.BasicConfig2;

import com.evsaria.newretail.manager.DataManager;
import com.evsaria.newretail.manager.H5Manager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * App version, time formatting, colour and H5 address helpers.
 */
public class AppUtils {
    public static final String ASSET_BASE = "file:///android_asset";
    public static final String LOCAL_BUNDLE = "local_bundle";

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : "";
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    /**
     * A null context and an unknown package both give null, which the two version getters turn
     * into "" and 0.
     */
    private static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** "HH:mm" of the given time in milliseconds. */
    public static String formatHourMinute(long timeMillis) {
        // A new format on each call, because SimpleDateFormat is not safe to share between
        // threads.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(timeMillis));
    }

    /** "M月d日 星期X" of the given date. */
    public static String getChineseWeekday(Date date) {
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so index DAY_OF_WEEK - 1
        // starts this table at Sunday.
        String[] weekdays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return new SimpleDateFormat("M月d日", Locale.getDefault()).format(date) + " "
                + weekdays[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** "mm:ss" of a duration in milliseconds. */
    public static String formatMinuteSecond(long durationMillis) {
        // Integer division drops the milliseconds and minutes are not capped at 60: 125900 ms
        // gives "02:05", and 3700000 ms gives "61:40".
        long totalSeconds = durationMillis / 1000;
        return String.format(Locale.US, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /** The colour with its alpha set to alpha (0..1). */
    public static int withAlpha(int color, float alpha) {
        // Alpha is clamped to 0..1 before scaling: 0.5 gives round(127.5) = 128 and 1.7 gives 255.
        // The colour's own alpha is dropped.
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }

    /** True when a downloaded H5 bundle (its config.json) is in the export dir. */
    public static boolean isOfflineResourceReady() {
        File exportDir = BasicConfig2.getInstance().getExportDir();
        // A null export dir counts as no bundle.
        return exportDir != null && new File(exportDir, "config.json").exists();
    }

    /** Address of the index page of the installed plugin webAppId, with the page fragment. */
    public static String resolveFileUrl(String webAppId, String webAppFragment) {
        String url = "file://" + H5Manager.getPluginDirPath(webAppId) + File.separator + "index.html";
        if (!TextUtils.isEmpty(webAppFragment)) {
            url = url + "#" + webAppFragment;
        }
        return url;
    }

    /**
     * Turns an H5 address into one a WebView can load. Full addresses (http, https, file) stay as
     * they are; a relative path is resolved against the H5 base path (DataManager.getToken()):
     * the bundled assets, a remote H5 host or a local bundle dir. A path already resolved under
     * "local_bundle" (BottomInfo.fetchData) is mapped into the assets.
     */
    public static String resolveH5Url(String url, Context context) {
        // Null and "" are returned as they are.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
            return url;
        }
        String base = DataManager.getInstance().getToken();
        if (TextUtils.isEmpty(base) || base.contains("android_asset")) {
            int index = url.indexOf(LOCAL_BUNDLE + "/");
            String path = index >= 0 ? url.substring(index) : LOCAL_BUNDLE + "/" + trimSlash(url);
            return ASSET_BASE + "/" + path;
        }
        if (base.startsWith("http")) {
            return trimEndSlash(base) + "/" + trimSlash(url);
        }
        // A path already under the local base directory only needs the file scheme.
        if (url.startsWith(base)) {
            return "file://" + url;
        }
        return "file://" + trimEndSlash(base) + "/" + trimSlash(url);
    }

    private static String trimSlash(String s) {
        return s.startsWith("/") ? s.substring(1) : s;
    }

    private static String trimEndSlash(String s) {
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }
}
