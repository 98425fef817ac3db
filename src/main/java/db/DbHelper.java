/*
 * SQLiteOpenHelper for a single cache table. onCreate builds the table on first open. onUpgrade
 * runs when the version passed to the constructor is higher than the stored one, and it drops and
 * rebuilds the table.
 */
package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The preload cache database of PreloadService: one table preload_data, a row per preloaded url
 * (cache_key is the MD5 of the url, data the response body, create_time milliseconds since the
 * epoch).
 */
public class DbHelper extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "preload_data";

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No key or index is declared, so keeping one row per cache_key is up to the code that
        // writes the rows.
        db.execSQL("create table if not exists " + TABLE_NAME
                + " (cache_key TEXT, data TEXT, create_time INTEGER)");
    }

    /**
     * The table only holds a short-lived cache, so an upgrade starts it afresh.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping before onCreate leaves an empty table of the current shape, and every cached
        // row is lost.
        db.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(db);
    }
}
