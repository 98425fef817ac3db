/*
 * Lazily made singleton that implements KeyValueStore over one private SharedPreferences file.
 * Every call fetches the prefs again through the application context, and writes use apply, which
 * updates memory at once and saves to disk in the background. The named getters and setters wrap
 * the generic methods with fixed keys and defaults: notification prompt on, playbar off and code
 * version 0 until written. Session and user id are only read here.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

import app.config.BasicConfig2;
import util.KeyValueStore;

/**
 * Process-wide settings store. Backed by the SharedPreferences file "supnr_prefs" of the
 * application context held in BasicConfig2, so BasicConfig2.setContext must run first.
 * getString answers null for a key that was never written; putString with null removes the key.
 */
public class PrefsStore implements KeyValueStore {
    public static final String PREFS_NAME = "supnr_prefs";
    public static final String KEY_SESSION = "session";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_SHOW_NOTIFICATION = "KEY_SHOW_NOTIFICATION";
    public static final String KEY_SHOW_PLAYBAR = "KEY_SHOW_PLAYBAR";
    public static final String KEY_CODE_VERSION = "KEY_CODE_VERSION";
    public static final String KEY_RESOURCE_MODIFIED = "KEY_RESOURCE_MODIFIED";
    public static final String KEY_BASE_PATH = "KEY_BASE_PATH";

    public static PrefsStore instance;

    /**
     * Synchronized lazy creation, so every caller shares one instance.
     */
    public static synchronized PrefsStore getInstance() {
        if (instance == null) {
            instance = new PrefsStore();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        Context context = BasicConfig2.getInstance().getContext();
        // The application context is used, so the prefs never hold on to an activity.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public String getString(String key) {
        return prefs().getString(key, null);
    }

    public String getStringOrDefault(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    @Override
    public void putString(String key, String value) {
        if (value == null) {
            // A null value removes the key instead of storing null, so getString answers null
            // again and getStringOrDefault gives its default.
            prefs().edit().remove(key).apply();
        } else {
            // apply changes memory at once and writes to disk later, so a read right after this
            // already sees the value.
            prefs().edit().putString(key, value).apply();
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    @Override
    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    @Override
    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public String getSession() {
        return getString(KEY_SESSION);
    }

    public String getUserId() {
        return getString(KEY_USER_ID);
    }

    /** true until the notification prompt has been shown once. */
    public boolean isShowNotification() {
        return getBoolean(KEY_SHOW_NOTIFICATION, true);
    }

    public void setShowNotification(boolean show) {
        putBoolean(KEY_SHOW_NOTIFICATION, show);
    }

    public boolean isShowPlaybar() {
        // The playbar stays hidden until setShowPlaybar(true) is saved.
        return getBoolean(KEY_SHOW_PLAYBAR, false);
    }

    public void setShowPlaybar(boolean show) {
        putBoolean(KEY_SHOW_PLAYBAR, show);
    }

    /** htmlVersion of the H5 bundle in use, 0 when none was saved. */
    public int getCodeVersion() {
        return getInt(KEY_CODE_VERSION, 0);
    }

    public void saveCodeVersion(int codeVersion) {
        putInt(KEY_CODE_VERSION, codeVersion);
    }

    public void clearResourceModified() {
        // After removal, reads of this key get whatever default the caller passes.
        prefs().edit().remove(KEY_RESOURCE_MODIFIED).apply();
    }

    public String getBasePath() {
        return getString(KEY_BASE_PATH);
    }

    public void setBasePath(String basePath) {
        putString(KEY_BASE_PATH, basePath);
    }
}
