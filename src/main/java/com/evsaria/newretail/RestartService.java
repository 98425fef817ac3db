/*
 * Launches, after a delay, the app whose package name arrives in the start intent, then stops
 * itself. onStartCommand saves the name in a field and posts a delayed task on the handler, and
 * that task reads the field when it runs.
 */
package com.evsaria.newretail;

import app.util2.AppLogger;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * 延时后重新启动指定包名的应用
 */
public class RestartService extends Service {

    public Handler handler;
    public String packageName;

    public RestartService(){
        // A Handler built without a looper uses the constructing thread's looper, so the delayed
        // task runs on that thread.
        this.handler= new Handler();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart by the system after the process was killed brings a null intent: nothing to launch.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // Kept in a field read when the task runs: a second start within 1500 ms overwrites it,
        // and both tasks launch the newer package.
        packageName = intent.getStringExtra("packageName");
        AppLogger.debug("RestartService", "onStartCommand packageName: " + packageName);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 启动应用，参数为需要自动启动的应用的包名
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                startActivity(launchIntent);
                //结束服务
                stopSelf();
            }
        }, RESTART_DELAY_MS);

        return super.onStartCommand(intent, flags, startId);
    }


    @Override    
    public ComponentName startService(Intent service) {
        AppLogger.debug("RestartService", "startService packageName:");
        return super.startService(service);
    }

    /**
     * Delay in milliseconds before the launch; static and not final, so it can be changed before a
     * start.
     */
    public static long RESTART_DELAY_MS = 1500;
}
