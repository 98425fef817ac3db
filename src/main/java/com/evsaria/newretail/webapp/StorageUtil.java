/*
 * Resolves named directories under the app's external files directory, falling back to internal
 * storage, and creates them on demand. The shared instance's context must be set before getDir is
 * called, as H5ManagerV3.initDirs does.
 */
package com.evsaria.newretail.webapp;

import app.util2.AppLogger;

import android.content.Context;

import java.io.File;

/**
 * 基础目录设置(外部存储有效)
 */

public class StorageUtil {
    public boolean ready = false;

    public Context context;

    public boolean loading = false;

    public static StorageUtil instance;

    public static synchronized StorageUtil getInstance() {
        if (instance == null) {
            instance = new StorageUtil();
        }
        return instance;
    }

    /**
     * Returns null when the directory cannot be created or when resolving it throws, for example
     * while context is still null.
     */
    public File getDir(String path) {
        try {
            File dir = getStorageFile(context, path);
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    AppLogger.error("StorageUtil", "Can't create  dir " + path);
                    return null;
                }
            }
            return dir;
        } catch (Exception e) {
            AppLogger.error("StorageUtil", "get dir err! message:" + e.getMessage());
        }
        return null;
    }

    /**
     * 存储根目录下的文件(外部存储不可用时使用内部存储)
     */
    public static File getStorageFile(Context context, String name) {
        // getExternalFilesDir returns null when external storage is unavailable, in which case the
        // internal files directory is used.
        File baseFile = context.getExternalFilesDir(null);
        String pathName = "";
        if (baseFile != null) {
            pathName = baseFile.getPath();
        } else {
            pathName = context.getFilesDir().getPath();
        }

        return new File(pathName + File.separator + name);
    }
}
