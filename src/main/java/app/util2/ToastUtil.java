/*
 * Every show builds a toast on the BasicConfig2 context at call time. Null text or a missing
 * context shows nothing. Work already on the main thread runs at once; other threads post it to
 * the main looper.
 */
package app.util2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import app.config.BasicConfig2;

/**
 * Toasts on the application context held in BasicConfig2. Callable from any thread: the toast
 * is shown on the main thread. (The one toast helper of both util and app.util2.)
 */
public class ToastUtil {

    public static void showCenter(String msg) {
        show(msg, Gravity.CENTER, Toast.LENGTH_SHORT);
    }

    public static void showCenterMessage(String msg) {
        show(msg, Gravity.CENTER, Toast.LENGTH_LONG);
    }

    public static void showBottom(String msg) {
        show(msg, Gravity.BOTTOM, Toast.LENGTH_SHORT);
    }

    private static void show(final String msg, final int gravity, final int duration) {
        // The context is taken when show is called, not when the toast runs.
        final Context context = BasicConfig2.getInstance().getContext();
        if (context == null || msg == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context.getApplicationContext(), msg, duration);
                // Only CENTER moves the toast; BOTTOM keeps the default toast position.
                if (gravity == Gravity.CENTER) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        };
        // On the main thread the toast shows at once; from other threads it is posted, so it
        // appears only after this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
