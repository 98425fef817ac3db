/*
 * Finishes the given activity after 300,000 ms (5 * 60 * 1000) without a reschedule; each
 * reschedule restarts the full delay.
 */
package com.evsaria.newretail.utils.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scan screen after five minutes without a scan, so the camera is not left running.
 */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask;

    public InactivityTimer(final Activity activity) {
        finishTask = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        rescheduleTimer();
    }

    public void rescheduleTimer() {
        // Removing first keeps only one pending finish at a time.
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    public void shutdown() {
        // The posted task holds the activity until it runs or is removed here.
        handler.removeCallbacks(finishTask);
    }
}
