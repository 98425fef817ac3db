// Stand-in for the Matomo Android SDK (org.matomo.sdk, served only by JitPack/old JCenter). Only the
// members MyApplication and MatomoUtils call. Matomo holds the app context and the one OkHttp client
// its trackers send with.
package org.matomo.sdk;

import android.content.Context;

import okhttp3.OkHttpClient;

public class Matomo {
    public static Matomo instance;
    public final Context context;
    /**
     * The SDK itself sends with HttpURLConnection; this client, shared by every tracker built on
     * this instance, exists only in this stub.
     */
    public final OkHttpClient client = new OkHttpClient();

    public Matomo(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized Matomo getInstance(Context context) {
        if (instance == null) {
            instance = new Matomo(context);
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
