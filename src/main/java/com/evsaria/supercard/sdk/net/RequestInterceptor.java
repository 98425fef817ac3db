/*
 * Adds a fixed set of headers to every outgoing request, logs the resulting headers and passes the
 * request down the OkHttp chain.
 */
package com.evsaria.supercard.sdk.net;

import android.text.TextUtils;
import android.util.Log;

import com.evsaria.supercard.sdk.BasicConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestInterceptor implements Interceptor {

    private static final String TAG = "RequestInterceptor";

    // Replaces characters outside printable ASCII with Java-style unicode escapes
    private String parseSession(String oriSession){
        // Null or empty input yields an empty string.
        if(TextUtils.isEmpty(oriSession)) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        int len = oriSession.length();
        for (int i = 0; i < len; ++i) {
            char c = oriSession.charAt(i);
            boolean need = false;
            if (c <= 0x1F || c >= 0x7F) {
                need = true;
            } else {
                need = false;
            }
            if (need) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        BasicConfig.getInstance().getAppContext();

        String clientType = "android";

        // addHeader appends rather than replaces, so a header the request already carries, such as
        // Accept, is sent again with both values.
        Request.Builder builder =  chain.request().newBuilder()
                .addHeader("Content-Type", "text/html; charset=UTF-8")
                .addHeader("Connection","keep-alive")
                .addHeader("Accept","*/*")
                .addHeader("Access-Control-Allow-Origin","*")
                .addHeader("Access-Control-Allow-Headers","X-Requested-With")
                .addHeader("Vary","Accept-Encoding")
                .addHeader("clientType", clientType);

        Request request = builder.build();

        // Runs at info level on every request, whatever the debug setting.
        Log.i(TAG, "request headers:"+request.headers().toString());

        return  chain.proceed(request);

    }

}
