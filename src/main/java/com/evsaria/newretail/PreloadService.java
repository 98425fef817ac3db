/*
 * Prefetches the bodies of given URLs on background threads and keeps them in a SQLite table keyed
 * by the MD5 of the URL, so that a later caller can take each stored body once. preload marks the
 * URL in the shared pending set and hands it to fetchAndStore, whose thread stores a successful
 * body and then clears the mark. takePreloaded waits while the URL is still marked, then reads and
 * deletes its row. onCreate must run first, since it builds the pending set and the database
 * helper and publishes this instance through BasicConfig2.
 */
package com.evsaria.newretail;

import app.config.BasicConfig2;
import db.DbHelper;
import app.util2.AppLogger;
import app.util2.MD5Utils;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PreloadService extends Service{

    public final String TAG = "PreloadService";

    public PreloadBinder binder = new PreloadBinder();

    public DbHelper dbHelper;
    /**
     * Rows hold cache_key (MD5 of the URL), data (response body) and create_time.
     */
    public static String TABLE_NAME = "preload_data";
    public static int DB_VERSION = 1;

    //正在预加载的url
    public Set pending;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override
    public boolean onUnbind(Intent intent) {

        return super.onUnbind(intent);
    }


    @Override
    public void onCreate() {
        AppLogger.debug(TAG, "PreloadService create!");
        // Synchronized because fetch threads remove entries while callers add and check them from
        // other threads.
        pending = Collections.synchronizedSet(new HashSet());
        BasicConfig2.getInstance().preloadService = this;
        dbHelper = new DbHelper(BasicConfig2.getInstance().getContext(), "SUPNR_PRELOAD_DB", null, DB_VERSION);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        AppLogger.debug(TAG, "PreloadService start!");

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final long insertEntry(String cacheKey, String data){
        ContentValues values = new ContentValues();
        values.put("cache_key", cacheKey);
        values.put("data", data);
        // Milliseconds since the epoch.
        values.put("create_time", new Date().getTime());

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.insert(TABLE_NAME, null, values);
    }

    public final int deleteEntry(String cacheKey){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Removes every row with this key and returns how many were removed.
        return db.delete(TABLE_NAME, "cache_key=?", new String[]{cacheKey});
    }

    public final String queryEntry(String cacheKey){
        String data = null;
        String sql = "select * from " + TABLE_NAME + " where cache_key=?";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{cacheKey});
        // Only the first matching row is read; with no match the result stays null.
        if(cursor != null && cursor.moveToFirst()) {
            data = cursor.getString(cursor.getColumnIndex("data"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return data;
    }

    /**
     * Polls up to 10 times at 200 ms, about 2 seconds in all, for a pending fetch to finish; if it
     * is still unfinished or has failed, the query returns null. Deleting the row afterwards makes
     * a second call for the same URL return null.
     */
    public String takePreloaded(String url) {
        if(this.pending.contains(url)) {
            int i = 0;
            while(i < 10){
                i += 1;
                try{
                    Thread.currentThread().sleep(200);
                }catch(Exception e) {
                    e.printStackTrace();
                }
                // Stops waiting as soon as the fetch thread has cleared the URL.
                if(!this.pending.contains(url)) break;
            }
        }
        // Same MD5 key as fetchAndStore computes, so both refer to the same row.
        String key = MD5Utils.getStringMd5(url); //计算key
        String data = queryEntry(key);
        deleteEntry(key);
        return data;
    }

    public final void fetchAndStore(final String url) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    OkHttpClient okHttpClient = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(url)
                            .build();
                    Call call = okHttpClient.newCall(request);
                    Response rep = call.execute();
                    // On a non-success status nothing is stored, so takePreloaded later gets null.
                    if (rep.isSuccessful()) {
                        String ret = rep.body().string();
                        AppLogger.debug(TAG, "response -->" + ret);//打印服务端返回结果
                        String cacheKey = MD5Utils.getStringMd5(url);
                        insertEntry(cacheKey, ret);
                    }else {
                        AppLogger.debug(TAG, "ERR response -->" + rep);//打印服务端返回结果
                    }
                    // Cleared only after the insert, so a waiting takePreloaded finds the data
                    // once the URL leaves the set.
                    pending.remove(url); //移除计数
                } catch (IOException e) {
                    e.printStackTrace();
                    pending.remove(url);
                }
            }
        });
        t.start();
    }

    public void preload(String url) {
        AppLogger.debug(TAG, "preload -->" + url);
        // Marked before the fetch starts, so a takePreloaded call in between waits instead of
        // missing the data.
        pending.add(url); //放入计数
        //发起请求
        fetchAndStore(url);
    }

    //接口框架，用于各组件与本service交互调用
    public class PreloadBinder extends Binder {
    }
}
