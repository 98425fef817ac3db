/*
 * Lazily created holder of the app's default SharedPreferences, with typed getters for the song
 * sort order and the headphone-pause toggle.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

public final class AppPreferences {
    public static AppPreferences instance;
    public static SharedPreferences preferences;
    public static Context appContext;

    public ConnectivityManager connectivityManager = null;

    public AppPreferences(final Context context) {
        appContext = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * Wraps the application context of the first caller, and later calls ignore their argument and
     * return that same instance. Calling the constructor directly replaces the static preferences
     * and context.
     */
    public final static AppPreferences getInstance(final Context context) {
        if (instance == null) {
            instance = new AppPreferences(context.getApplicationContext());
        }

        return instance;
    }

    public final String getSongSortOrder() {
        return preferences.getString("song_sort_order", "title_key");
    }

    public boolean isHeadphonePauseEnabled() {
        return preferences.getBoolean("toggle_headphone_pause", true);
    }

}
