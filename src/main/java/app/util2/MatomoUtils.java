package app.util2;

import android.app.Application;

import com.evsaria.newretail.MyApplication;

public abstract class MatomoUtils {
    /**
     * The cast requires a MyApplication. Any exception is only printed, and no startup event is
     * sent.
     */
    public static void initMatomo(final Application application, boolean anonymous) {
        try {
            S4.d matomoTracker =  ((MyApplication)application).getTracker();
            String userId = PrefsStore.getInstance().getUserId();
            if (anonymous) {
                // In anonymous mode the id passed is always null, whatever is stored.
                matomoTracker.m(null);
            } else {
                if (! com.blankj.utilcode.util.o_2.a(userId)) {
                    matomoTracker.m(userId);
                } else {
                    matomoTracker.m(null);
                }
            }
            AppLogger.info("MatomoUtils", "initMatomo userId = " + matomoTracker.i());
            U4.d.b().a("/app_startup").d("啟動App").c(matomoTracker);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
