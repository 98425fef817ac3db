package com.evsaria.newretail;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.evsaria.newretail.manager.ServerRequestManager;

public class FileMd5Service extends Service {
    public FileMd5Service.FileMd5Binder binder = new FileMd5Service.FileMd5Binder();

    public class FileMd5Binder extends Binder {
    }

    public FileMd5Service() {
    }

    /**
     * Return the communication channel to the service.
     *
     * @param intent The Intent that was used to bind to this service.
     * @return Return an IBinder through which clients can call on to the
     * service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new FileMd5Service.FileMd5Binder();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The fetch runs once per service instance. Later start commands on a running service do
        // not fetch again.
        ServerRequestManager.getInstance().fetchFileMd5List();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // If the system kills the service it recreates it, which runs onCreate and so fetches
        // again. The intent is never read here.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
