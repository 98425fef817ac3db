/*
 * Bridges service starts to the overlay singleton: each start command asks it to show the overlay,
 * passing this service as the callback that broadcasts a "window_broad_cast" intent when overlay
 * permission is missing. Destroying the service removes the overlay windows. Binding is not
 * supported.
 */
package com.evsaria.newretail.window;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WindowShowService extends Service implements FloatingWindowManager.WindowCallback {

    public WindowShowService() {
    }

    @Override
    public void sendWindowBroadcast() {
        sendBroadcast(new Intent("window_broad_cast"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FloatingWindowManager.getInstance().removeViews();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FloatingWindowManager.getInstance().showIfAllowed(this, this);
        return super.onStartCommand(intent, flags, startId);
    }
}
