/*
 * Interface of get and put pairs for string, boolean and int values, keyed by string; only the
 * boolean and int getters take a default.
 */
package util;

/**
 * Key-value store of small settings; PrefsStore is the app's one implementation.
 */
public interface KeyValueStore {

    String getString(String key);

    void putString(String key, String value);

    boolean getBoolean(String key, boolean defValue);

    void putBoolean(String key, boolean value);

    int getInt(String key, int defValue);

    void putInt(String key, int value);
}
