package com.evsaria.newretail;

import app.util2.AppLogger;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.evsaria.newretail.webapp.H5ManagerV3;
import com.evsaria.newretail.model.HtmlVersionInfoEntity;

public class DownloadService extends Service {
    public DownloadService.DownloadBinder binder = new DownloadService.DownloadBinder();
    public HtmlVersionInfoEntity htmlVersionInfo;

    public class DownloadBinder extends Binder {
    }

    public DownloadService() {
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
        // A new binder is made for each bind. It declares no methods, so a bound client gets only
        // a connection, not a way to call into the service.
        return new DownloadBinder();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.info("DownloadService", "DownloadService create!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start replaces the stored entity with the one this intent carries; the download
        // then runs with whatever that extra holds.
        if (intent != null) {
            htmlVersionInfo = (HtmlVersionInfoEntity) intent.getSerializableExtra("htmlVersionInfoEntity");
            // H5ManagerV3 stores the zip and its zipInfo where its verifyAndUnzip looks at the next start.
            H5ManagerV3.getInstance().downloadVersionNow(htmlVersionInfo);
        }
        // The superclass's return value sets what the system does if it kills the service.
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
