/*
 * Times each HTTP call on the OkHttp chain and logs it: the request line is written before the
 * call goes on, then either the status and elapsed time or the failure.
 */
package com.evsaria.newretail.listener;

import app.util2.AppLogger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request (method, url) and its response (code, time taken) through AppLogger.
 */
public class LogInterceptor implements Interceptor {
    private static final String TAG = "HttpLog";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        AppLogger.debug(TAG, "--> " + request.method() + " " + request.url());
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            AppLogger.error(TAG, "<-- HTTP FAILED: " + request.url() + " " + e);
            // Rethrown after logging so the caller still gets the failure; no response line is
            // logged for it.
            throw e;
        }
        // Nanoseconds divided by 1,000,000, truncated, e.g. 2,499,999 ns logs as 2ms.
        long tookMs = (System.nanoTime() - start) / 1000000L;
        AppLogger.debug(TAG, "<-- " + response.code() + " " + request.url() + " (" + tookMs + "ms)");
        return response;
    }
}
