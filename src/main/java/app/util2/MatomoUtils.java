/*
 * Sets the user id on the application's Matomo tracker and records an app-startup screen view. The
 * id comes from PrefsStore unless anonymous is true, and an empty stored id is cleared to null.
 * Any failure, such as an Application that is not MyApplication, is printed and swallowed.
 */
package app.util2;

import android.app.Application;

import com.blankj.utilcode.util.StringUtils;
import com.evsaria.newretail.MyApplication;

import org.matomo.sdk.Tracker;
import org.matomo.sdk.extra.TrackHelper;

public abstract class MatomoUtils {
    public static void initMatomo(final Application application, boolean anonymous) {
        try {
            Tracker matomoTracker =  ((MyApplication)application).getTracker();
            String userId = PrefsStore.getInstance().getUserId();
            if (anonymous) {
                matomoTracker.setUserId(null);
            } else {
                if (! StringUtils.isEmpty(userId)) {
                    matomoTracker.setUserId(userId);
                } else {
                    matomoTracker.setUserId(null);
                }
            }
            AppLogger.info("MatomoUtils", "initMatomo userId = " + matomoTracker.getUserId());
            TrackHelper.track().screen("/app_startup").title("啟動App").with(matomoTracker);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
