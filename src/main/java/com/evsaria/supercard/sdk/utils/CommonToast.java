/*
 * Shows a short toast on the main thread whatever thread calls it, using the context held in
 * BasicConfig.
 */
package com.evsaria.supercard.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evsaria.supercard.sdk.BasicConfig;

/**
 * Short toast on the application context held in BasicConfig. Callable from any thread: the toast
 * is shown on the main thread. Without a context nothing is shown.
 */
public class CommonToast {

    public static void show(final String msg) {
        final Context context = BasicConfig.getInstance().getAppContext();
        // A null message ends the call as silently as a missing context does.
        if (context == null || msg == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        };
        // Already on the main thread, the toast is shown at once. Otherwise the Runnable is posted
        // to the main looper, because Toast needs a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
