// Stand-in for the Matomo Android SDK's TrackHelper (org.matomo.sdk.extra): only the screen view
// that MatomoUtils sends, track().screen(path).title(title).with(tracker).
package org.matomo.sdk.extra;

import org.matomo.sdk.Tracker;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrackHelper {

    public static TrackHelper track() {
        return new TrackHelper();
    }

    public Screen screen(String path) {
        return new Screen(path);
    }

    public static class Screen {
        public final String path;
        public String title;

        public Screen(String path) {
            this.path = path;
        }

        public Screen title(String title) {
            this.title = title;
            return this;
        }

        /**
         * The page url is the path under the app's package, as an app has no web address.
         */
        public void with(Tracker tracker) {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("url", "http://" + tracker.getMatomo().getContext().getPackageName() + path);
            if (title != null) {
                params.put("action_name", title);
            }
            tracker.track(params);
        }
    }
}
