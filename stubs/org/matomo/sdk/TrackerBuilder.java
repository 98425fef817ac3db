// Stand-in for the Matomo Android SDK's TrackerBuilder (org.matomo.sdk): the tracker's URL
// (matomo.php) and site id, built into a Tracker for a Matomo instance.
package org.matomo.sdk;

public class TrackerBuilder {
    public final String apiUrl;
    public final int siteId;

    public TrackerBuilder(String apiUrl, int siteId) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    public static TrackerBuilder createDefault(String apiUrl, int siteId) {
        return new TrackerBuilder(apiUrl, siteId);
    }

    public Tracker build(Matomo matomo) {
        return new Tracker(matomo, apiUrl, siteId);
    }
}
