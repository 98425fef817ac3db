// Stand-in for the Matomo Android SDK's Tracker (org.matomo.sdk). It keeps the user id and sends
// each tracking request (built by extra.TrackHelper) to the tracker's URL with OkHttp, in the
// background; a failed send is only logged.
package org.matomo.sdk;

import android.util.Log;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class Tracker {
    public static final String TAG = "Tracker";
    public final Matomo matomo;
    public final String apiUrl;
    public final int siteId;
    /**
     * 16 hex digits naming this install's visitor for the tracker's lifetime.
     */
    public final String visitorId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    public String userId;

    public Tracker(Matomo matomo, String apiUrl, int siteId) {
        this.matomo = matomo;
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    public Tracker setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public Matomo getMatomo() {
        return matomo;
    }

    /**
     * Sends one request with the given parameters plus the site, visitor and user ids.
     */
    public void track(Map<String, String> params) {
        // The SDK queues hits, sends them in batches and keeps failed ones to retry; this stub
        // sends each hit at once and drops it on failure.
        HttpUrl base = HttpUrl.parse(apiUrl);
        if (base == null) {
            Log.e(TAG, "bad tracker url " + apiUrl);
            return;
        }
        HttpUrl.Builder url = base.newBuilder()
                .addQueryParameter("idsite", String.valueOf(siteId))
                .addQueryParameter("rec", "1")
                .addQueryParameter("apiv", "1")
                .addQueryParameter("_id", visitorId)
                .addQueryParameter("rand", String.valueOf(System.currentTimeMillis()));
        if (userId != null) {
            url.addQueryParameter("uid", userId);
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            url.addQueryParameter(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(url.build()).get().build();
        matomo.client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "track failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
