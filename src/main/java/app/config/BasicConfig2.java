/*
 * Keeps one process-wide set of app settings: the Android context, twelve working directories, a
 * JSON device-info string, service references and status flags. Each directory setter uses
 * resolveDir to turn a relative name into a path under the app's files directory, stores that path
 * in its field, then creates the directory. All setters but setCacheDir log failures instead of
 * throwing. setContext has to run before any directory setter or collectDeviceInfo, because
 * resolveDir calls methods on the context. collectDeviceInfo fills a DeviceInfo bean and
 * serializes it into deviceInfoStr, which getDeviceInfoStr hands out.
 */
package app.config;

import app.util2.AppUtils;
import app.util2.JsonParser;
import app.util2.AppLogger;
import app.util2.NetworkUtils;

import android.app.Activity;
import android.content.Context;

import com.evsaria.newretail.MyApplication;
import com.evsaria.newretail.MyMusicService;
import com.evsaria.newretail.PreloadService;
import com.evsaria.newretail.js.jsbean.DeviceInfo;
import com.evsaria.newretail.webapp.H5ManagerV3;
import com.evsaria.supercard.sdk.utils.TelephonyUtils;

import java.io.File;

public class BasicConfig2 {
    /**
     * Shared object created by getInstance; because it is public and non-final, other code can
     * also read or replace it directly.
     */
    public static BasicConfig2 instance;
    /**
     * Relative path two levels deep, supnr then logs; when it is resolved and passed through
     * mkdirs, both levels are created under the files directory.
     */
    public final static String LOG_DIR = "supnr" + File.separator + "logs";
    /**
     * Must be set through setContext before resolveDir is reached, or the directory setters hit a
     * NullPointerException.
     */
    public Context context;
    public File rootDir;
    public File configDir;
    public File unzipTempDir;
    public File resourceDir;
    public File downloadDir;
    public File runtimeLogDir;
    public File webDir;
    public File logDir;
    public File monitorDir;
    public File cacheDir;
    public File exportDir;
    public File patchDir;
    /**
     * JSON built by collectDeviceInfo; null until that method has run at least once.
     */
    public String deviceInfoStr;
    public MyMusicService mMusicService;
    /**
     * No setter exists for this service; it is assigned directly through the public field.
     */
    public PreloadService preloadService;

    /**
     * Only initialized has a getter, and nothing in this class ever sets any of these three flags.
     */
    public boolean initialized;
    public boolean enabledFlag = false;
    public boolean readyFlag = false;

    public BasicConfig2() {
    }

    /**
     * Synchronized so that concurrent first calls cannot each create an object; every later call
     * returns the same one.
     */
    public static synchronized BasicConfig2 getInstance() {
        if (instance == null) {
            instance = new BasicConfig2();
        }
        return instance;
    }

    /**
     * Resolves the name and stores the path before creating the directory, so the field keeps the
     * path even when mkdirs fails and the getter may return a directory that does not exist.
     */
    public void setRuntimeLogDir(String logDir) {
        try {
            runtimeLogDir = resolveDir(context, logDir);
            // The exists check is needed because mkdirs returns false for a directory that is
            // already there, which would otherwise be logged as a creation error.
            if (!runtimeLogDir.exists()) {
                boolean success = runtimeLogDir.mkdirs();
                if (!success) {
                    AppLogger.error("BasicConfig", "Can't create log dir " + runtimeLogDir);
                    return;
                }
            }
        } catch (Exception e) {
            // Any exception, such as a NullPointerException from a null context, is logged and
            // swallowed, so the caller never sees the failure.
            AppLogger.error("BasicConfig", "Set log dir error" + e);
        }
    }
    /**
     * Same resolve, store, create and log steps as setRuntimeLogDir, applied to monitorDir.
     */
    public void setMonitorDir(String monitorDirName) {
        try {
            monitorDir = resolveDir(context, monitorDirName);
            if (!monitorDir.exists()) {
                boolean success = monitorDir.mkdirs();
                if (!success) {
                    AppLogger.error("BasicConfig", "Can't create log dir " + monitorDir);
                    return;
                }
            }
        } catch (Exception e) {
            AppLogger.error("BasicConfig", "Set log dir error" + e);
        }
    }

    /**
     * Unlike the other setters there is no try block, so an exception from resolveDir, such as one
     * from a null context, reaches the caller. The mkdirs result is ignored, and the field is
     * assigned only after the creation attempt.
     */
    public void setCacheDir(String cacheDirName) {
         File cache = resolveDir(context, cacheDirName);
         if (cache != null && !cache.exists()) {
             cache.mkdirs();
         }
         this.cacheDir = cache;
    }

    /**
     * Same steps as setRuntimeLogDir, stored into exportDir.
     */
    public void setExportDir(String exportDirName) {
        try {
            exportDir = resolveDir(context, exportDirName);
            if (!exportDir.exists()) {
                boolean success = exportDir.mkdirs();
                if (!success) {
                    AppLogger.error("BasicConfig", "Can't create log dir " + exportDir);
                    return;
                }
            }
        } catch (Exception e) {
            AppLogger.error("BasicConfig", "Set log dir error" + e);
        }
    }

    /**
     * Same steps as setRuntimeLogDir, stored into unzipTempDir.
     */
    public void setUnzipTempDir(String tempDir) {
        try {
            unzipTempDir = resolveDir(context, tempDir);
            if (!unzipTempDir.exists()) {
                boolean success = unzipTempDir.mkdirs();
                if (!success) {
                    AppLogger.error("BasicConfig", "Can't create unzip temp dir " + unzipTempDir);
                    return;
                }
            }
        } catch (Exception e) {
            AppLogger.error("BasicConfig", "Set unzip temp dir error" + e);
        }
    }

    /**
     * Same steps as setRuntimeLogDir; this.patchDir is used because the parameter has the same
     * name as the field.
     */
    public void setPatchDir(String patchDir) {
        try {
            this.patchDir = resolveDir(context, patchDir);
            if (!this.patchDir.exists()) {
                boolean success = this.patchDir.mkdirs();
                if (!success) {
                    AppLogger.error("BasicConfig", "Can't create log dir " + this.patchDir);
                    return;
                }
            }
        } catch (Exception e) {
            AppLogger.error("BasicConfig", "Set log dir error" + e);
        }
    }

    // Places the directory under the external files dir, or the internal one if external storage is unavailable
    public static File resolveDir(Context context, String dirName) {
        String parentDir;
        // Passing a null type asks for the app-specific files root instead of a typed subfolder.
        File extDir = context.getExternalFilesDir(null);
        if (extDir != null) {
            parentDir = extDir.getPath();
        } else {
            parentDir = context.getFilesDir().getPath();
        }
        // Only builds the path and creates nothing; for example, an external root of <ext> with
        // dirName LOG_DIR gives <ext>/supnr/logs.
        return new File(parentDir + File.separator + dirName);
    }

    public Context getContext() {
        return context;
    }

    public File getRootDir() {
        return rootDir;
    }

    public Activity getTopActivity() {
        // Delegates to the application's activity tracker; the result is whatever that tracker
        // currently reports as topmost.
        return MyApplication.activityTracker.getTopActivity();
    }

    public String getDeviceInfoStr() {
        // Logs the string on every call; a null here means collectDeviceInfo has not run yet.
        AppLogger.info("BasicConfig","getDeviceInfoStr -->" + this.deviceInfoStr);
        return this.deviceInfoStr;
    }
    public File getDownloadDir() {
        return downloadDir;
    }

    public File getResourceDir() {
        return resourceDir;
    }

    public File getLogDir() {
        return logDir;
    }

    public MyMusicService getMusicService() {
        return mMusicService;
    }

    public File getRuntimeLogDir(){
        return this.runtimeLogDir;
    }

    public File getMonitorDir(){
        return this.monitorDir;
    }

    public PreloadService getPreloadService() {
        return preloadService;
    }
    public File getCacheDir() {
        return this.cacheDir;
    }

    public File getExportDir(){
        return this.exportDir;
    }

    public File getUnzipTempDir() {
        return unzipTempDir;
    }
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Call this first, because every directory setter goes through resolveDir, which uses the
     * stored context.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Same steps as setRuntimeLogDir, stored into webDir.
     */
    public void setWebDir(String webResName) {
        try {
            this.webDir = resolveDir(context, webResName);
            if (!this.webDir.exists()) {
                boolean success = this.webDir.mkdirs();
                if (!success) {
                    AppLogger.error("BasicConfig", "Can't create log dir " + webDir);
                    return;
                }
            }
        } catch (Exception e) {
            AppLogger.error("BasicConfig", "Set log dir error" + e);
        }
    }

    /**
     * Same steps as setRuntimeLogDir, stored into rootDir.
     */
    public void setRootDir(String rootDirName) {
        try {
            this.rootDir = resolveDir(context, rootDirName);
            if (!this.rootDir.exists()) {
                boolean success = this.rootDir.mkdirs();
                if (!success) {
                    AppLogger.error("BasicConfig", "Can't create log dir " + rootDir);
                    return;
                }
            }
        } catch (Exception e) {
            AppLogger.error("BasicConfig", "Set log dir error" + e);
        }
    }

    /**
     * Same steps as setRuntimeLogDir, stored into configDir.
     */
    public void setConfigDir(String configDir) {
        try {
            this.configDir = resolveDir(context, configDir);
            if (!this.configDir.exists()) {
                boolean success = this.configDir.mkdirs();
                if (!success) {
                    AppLogger.error("BasicConfig", "Can't create config dir " + this.configDir);
                    return;
                }
            }
        } catch (Exception e) {
            AppLogger.error("BasicConfig", "Set config dir error" + e);
        }
    }

    public void collectDeviceInfo(){
        AppLogger.info("BasicConfig", "invoke deviceInfo");
        DeviceInfo deviceInfo = new DeviceInfo();
        // Reads the context from the shared instance, not from this object's field, so a separate
        // instance would use the singleton's context.
        Context context = BasicConfig2.getInstance().getContext();
        // These lookups run before the null check below, so they receive the context even when it
        // is null.
        deviceInfo.appVersion = String.valueOf(AppUtils.getVersionName(context));
        deviceInfo.versionCode = String.valueOf(AppUtils.getVersionCode(context));
        deviceInfo.system = "Android";
        deviceInfo.systemVersion = TelephonyUtils.getSysVersion();
        deviceInfo.deviceName = TelephonyUtils.getDeviceModel();
        deviceInfo.carrier = TelephonyUtils.getOperatorType(context);
        deviceInfo.carrierName = TelephonyUtils.getOperatorName(context);
        deviceInfo.deviceId = TelephonyUtils.getDeviceId(context);
        try {
            // Network type is filled only when a context exists, and in that case imei and imsi
            // are set to empty strings.
            if (context != null) {
                deviceInfo.networkStatus = NetworkUtils.getNetworkType(context);
                deviceInfo.imei = "";
                deviceInfo.imsi = "";
            }
            // Prints the previous value, because deviceInfoStr is only replaced at the end of this
            // method.
            AppLogger.info("BasicConfig", "invoke deviceinfoStr --> " + this.deviceInfoStr);
        } catch (Exception e) {
            AppLogger.info("BasicConfig", "getDeviceInfo -->" + e);
        }
        try {
            // Kept in its own try so that a failure to read the HTML version still lets the rest
            // of the bean be serialized.
            deviceInfo.htmlVersion = H5ManagerV3.readCurrentHtmlVersion();
        } catch (Exception e) {
            AppLogger.info("BasicConfig", "getDeviceInfo -->" + e);
        }
        // Replaces the cached string on each call; getDeviceInfoStr returns this value afterwards.
        this.deviceInfoStr = JsonParser.toJsonOrEmpty(deviceInfo);
    }
    /**
     * Same steps as setRuntimeLogDir, stored into downloadDir.
     */
    public void setDownloadDir(String downloadDir) {
        try {
            this.downloadDir = resolveDir(context, downloadDir);
            if (!this.downloadDir.exists()) {
                boolean success = this.downloadDir.mkdirs();
                if (!success) {
                    AppLogger.error("BasicConfig", "Can't create log dir " + this.downloadDir);
                    return;
                }
            }
        } catch (Exception e) {
            AppLogger.error("BasicConfig", "Set mDownloadDir dir error" + e);
        }
    }

    /**
     * Same steps as setRuntimeLogDir, stored into resourceDir.
     */
    public void setResourceDir(String resDir) {
        try {
            resourceDir = resolveDir(context, resDir);
            if (!resourceDir.exists()) {
                boolean success = resourceDir.mkdirs();
                if (!success) {
                    AppLogger.error("BasicConfig", "Can't create log dir " + resourceDir);
                    return;
                }
            }
        } catch (Exception e) {
            AppLogger.error("BasicConfig", "Set log dir error" + e);
        }
    }

    /**
     * Same steps as setRuntimeLogDir, stored into logDir.
     */
    public void setLogDir(String logDir) {
        try {
            this.logDir = resolveDir(context, logDir);
            if (!this.logDir.exists()) {
                boolean success = this.logDir.mkdirs();
                if (!success) {
                    AppLogger.error("BasicConfig", "Can't create log dir " + this.logDir);
                    return;
                }
            }
        } catch (Exception e) {
            AppLogger.error("BasicConfig", "Set log dir error" + e);
        }
    }


    /**
     * Stores the reference as given; getMusicService returns it.
     */
    public void setMusicService(MyMusicService mMusicService) {
        this.mMusicService =  mMusicService;
    }
}
