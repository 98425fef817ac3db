/*
 * OkHttp interceptor that copies each outgoing request and adds fixed headers describing the
 * client: version code and name, device id, network type and the stored session. It reads the
 * context from BasicConfig2 on every call, so that config must be set up before any request passes
 * through.
 */
package com.evsaria.newretail.net;

import app.config.BasicConfig2;

import app.util2.AppLogger;
import app.util2.AppUtils;
import app.util2.NetworkUtils;
import app.util2.PrefsStore;

import android.content.Context;
import android.text.TextUtils;

import com.evsaria.supercard.sdk.utils.TelephonyUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestInterceptor implements Interceptor {
    private static final String TAG = "RequestInterceptor";
    private String parseSession(String session) {
        StringBuffer buf = new StringBuffer();
        if (TextUtils.isEmpty(session)) {
            return "";
        }
        int len = session.length();
        for (int i=0;i<len;i++) {
            char ch = session.charAt(i);
            if (ch > 0x1f && ch < 0x7f) {
                buf.append(ch);
            }
            else {
                buf.append(String.format("\\u%04x", (int)ch));
            }
        }
        return buf.toString();
    }
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Context context = BasicConfig2.getInstance().getContext();
        // addHeader appends, so a header the caller already set keeps its value and gains a second
        // one.
        Request request = chain.request().newBuilder()
                .addHeader("Content-Type", "text/html; charset=UTF-8")
                .addHeader("Connection", "keep-alive")
                .addHeader("Accept", "*/*")
                .addHeader("Access-Control-Allow-Origin", "*")
                .addHeader("Access-Control-Allow-Headers", "X-Requested-With")
                .addHeader("Vary", "Accept-Encoding")
                .addHeader("clientType", "android")
                .addHeader("version", String.valueOf(AppUtils.getVersionCode(context)))
                .addHeader("appVersion", String.valueOf(AppUtils.getVersionName(context)))
                .addHeader("deviceId", String.valueOf(TelephonyUtils.getDeviceId(context)))
                .addHeader("network", String.valueOf(NetworkUtils.getNetworkType(context)))
                .addHeader("session", parseSession(PrefsStore.getInstance().getSession()))
                .build();
        
        // headers carry the session, so they are not written to the log
        AppLogger.info(TAG,"request headers added");
        return chain.proceed(request);
    }
}
