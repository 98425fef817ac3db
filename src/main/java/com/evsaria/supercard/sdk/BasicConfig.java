/*
 * Process-wide singleton holding the SDK's one application context, with two environment checks:
 * isDebuggable reads the context's ApplicationInfo flags, and isExternalStorageAvailable asks the
 * platform's Environment directly.
 */
package com.evsaria.supercard.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

/**
 * SDK-wide holder of the application context. Every member answers before setAppContext has run
 * (setFileDir is called from Application.onCreate): without a context isDebuggable is false, and
 * isExternalStorageAvailable needs none.
 */
public class BasicConfig {
    private static BasicConfig instance;

    private Context appContext;

    /**
     * Created lazily on the first call; synchronized so that two threads racing here cannot build
     * two instances.
     */
    public static synchronized BasicConfig getInstance() {
        if (instance == null) {
            instance = new BasicConfig();
        }
        return instance;
    }

    /**
     * Stored as given, replacing any earlier context; getAppContext and CommonToast read it back.
     */
    public void setAppContext(Context context) {
        this.appContext = context;
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * True when the app was built debuggable.
     */
    public boolean isDebuggable() {
        if (appContext == null) {
            return false;
        }
        // FLAG_DEBUGGABLE is one bit of flags, so a nonzero AND means the app is marked
        // debuggable.
        return (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * True when shared external storage is mounted for reading and writing.
     */
    public boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
