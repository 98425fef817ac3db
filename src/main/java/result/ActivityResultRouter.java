/*
 * Lazily created singleton whose only method writes the request code, result code and intent of an
 * activity result to the debug log through AppLogger.
 */
package result;

import app.util2.AppLogger;

import android.content.Intent;

/**
 * The shared router BaseActivity hands every activity result to before the image picker. No
 * screen asks it for a route, so it only records each result in the log.
 */
public class ActivityResultRouter {

    private static final String TAG = "ActivityResultRouter";
    private static ActivityResultRouter instance;

    public static synchronized ActivityResultRouter getInstance() {
        if (instance == null) {
            instance = new ActivityResultRouter();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent prints as "null"; nothing is returned or changed.
        AppLogger.debug(TAG, "onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
    }
}
