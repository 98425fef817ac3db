/*
 * A single static method that logs the activity, request code, result code and intent to
 * AppLogger's debug output and does nothing else.
 */
package result;

import app.util2.AppLogger;

import android.app.Activity;
import android.content.Intent;

/**
 * Hands a screen's activity result on; MusicNowingActivity calls it after its own handling. No
 * screen asks it for a route, so it only records the result with the screen in the log.
 */
public class ResultDispatcher {

    private static final String TAG = "ResultDispatcher";

    public static void dispatchResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The activity appears through its toString.
        AppLogger.debug(TAG, activity + " requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
    }
}
