package com.evsaria.newretail.net;

import app.config.BasicConfig2;

import app.rx.UploadTransformer;

import app.util2.ApiUrls;
import app.util2.AppLogger;
import app.util2.EmptyUtil;
import app.util2.FileDownloader;

import Z4.k_2;
import Z4.l_2;

import a5.g_2;

import androidx.annotation.NonNull;

import c5.f_2;
import c5.o_2;
import c5.q_2;
import c5.r_2;
import c5.w_2;
import c5.x_2;

import com.google.gson.GsonBuilder;
import com.evsaria.newretail.listener.DownloadProgressListener;
import com.evsaria.newretail.listener.LogInterceptor;
import com.evsaria.newretail.listener.ResponseListener;
import com.evsaria.newretail.model.HttpResult;

import e4.n_2;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509TrustManager;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Owns the shared OkHttpClient and the l_2 instance built on it. Obtain it through instance().
 */
public class HttpManager {

    /**
     * Read only by the constructor. Deserializers registered after the first instance() call are
     * not applied.
     */
    private static Map<Class<?>, Object> jsonDeserializers = new HashMap<>();
    private OkHttpClient mOkHttpClient;
    private l_2 mRetrofit;
    private static final String TAG = "HttpManager";
    /**
     * In seconds, passed to the client builder in the constructor.
     */
    private static final long DEFAULT_TIMEOUT = 10L;
    private static final int DEFAULT_THREAD_SIZE = 5;
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
    /**
     * DEFAULT_THREAD_SIZE (5) threads, passed only in imUpload. The pool is created when the class
     * loads.
     */
    private static ExecutorService sUploadImMediaFixService = Executors.newFixedThreadPool(DEFAULT_THREAD_SIZE);

    public interface FileUploadService {

        @c5.l_2
        @o_2
        Observable<k_2> upload(
                @x_2 String url,
                @q_2 List<MultipartBody.Part> list);

        @c5.l_2
        @o_2
        Observable<k_2> upload(
                @x_2 String url,
                @r_2 Map<String, RequestBody> map,
                @q_2 MultipartBody.Part file);
    }

    public interface FileDownloadService {

        @f_2
        @w_2
        Observable<ResponseBody> download(@x_2 String url);

    }

    /**
     * An empty url logs and returns without any callback. The body is written to path by
     * FileDownloader, and each event is forwarded only when httpResult is non-null.
     */
    @SuppressWarnings("unchecked")
    public void download(
            final String url,
            final String path,
            final DownloadProgressListener downloadProgressListener,
            final HttpResult<String> httpResult
    ) {
        if (EmptyUtil.isEmpty(url)) {
            AppLogger.error(TAG, "url must be not null!");
            return;
        }
        getApi(FileDownloadService.class)
                .download(url)
                .z(n4.a_2.b())
                .q(new i4.h_2<ResponseBody, String>() {
                    @Override
                    public String apply(@NonNull ResponseBody responseBody) {
                        // The value returned here is what onNext receives.
                        return FileDownloader.saveResponseToFile(path, responseBody, downloadProgressListener);
                    }
                })
                .s(g4.a_2.a())
                .subscribe(new n_2<String>() {

                    @Override
                    public void onNext(String s) {
                        if (httpResult != null) {
                            httpResult.onResponse(s);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (httpResult != null) {
                            httpResult.onComplete();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (httpResult != null) {
                            httpResult.onError(e);
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        if (httpResult != null) {
                            httpResult.onSubscribe(d);
                        }
                    }
                });
    }

    public <T> T getApi(Class<T> clazz) {
        return retrofit().d(clazz);
    }

    /**
     * Unlike upload, this uses the fixed upload pool and applies no UploadTransformer. httpResult
     * goes straight to subscribe, so it must be non-null.
     */
    public void imUpload(
            final String url,
            Map<String, RequestBody> map,
            MultipartBody.Part file,
            final HttpResult<k_2> httpResult) {
        if (EmptyUtil.isEmpty(url)) {
            AppLogger.error(TAG, "url must be not null!");
            return;
        }
        getApi(FileUploadService.class).upload(url, map, file)
                .z(n4.a_2.a(sUploadImMediaFixService))
                .s(g4.a_2.a())
                .subscribe(httpResult);
    }

    /**
     * Applies uploadTransformer before the two scheduling calls. An empty url logs and returns
     * without notifying httpResult.
     */
    @SuppressWarnings("unchecked")
    public void upload(
            final String url,
            Map<String, RequestBody> map,
            MultipartBody.Part file,
            UploadTransformer uploadTransformer,
            final HttpResult<k_2> httpResult) {
        if (EmptyUtil.isEmpty(url)) {
            AppLogger.error(TAG, "url must be not null!");
            return;
        }
        getApi(FileUploadService.class).upload(url, map, file)
                .e(uploadTransformer)
                .z(n4.a_2.b())
                .s(g4.a_2.a())
                .subscribe(httpResult);
    }

    /**
     * List form for sending several parts without separate form fields. It has the same empty-url
     * early return and the same non-null need for httpResult.
     */
    @SuppressWarnings("unchecked")
    public void upload(
            String url,
            List<MultipartBody.Part> parts,
            UploadTransformer uploadTransformer,
            final HttpResult<k_2> httpResult) {
        if (EmptyUtil.isEmpty(url)) {
            AppLogger.error(TAG, "url must be not null!");
            return;
        }
        getApi(FileUploadService.class).upload(url, parts)
                .e(uploadTransformer)
                .z(n4.a_2.b()).s(g4.a_2.a())
                .subscribe(httpResult);

    }

    public l_2 retrofit() {
        return mRetrofit;
    }

    /**
     * Private, so it is built only through instance(). LogInterceptor is passed only when
     * BasicConfig2 is initialized at the moment the first instance is built.
     */
    private HttpManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .e(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .n(true);

        if (BasicConfig2.getInstance().isInitialized()) {
            builder.a(new LogInterceptor());
        }

        builder.a(new RequestInterceptor());

        //json注册
        GsonBuilder gsonBuilder = new GsonBuilder();
        // A throwing registration logs and ends the loop. Entries passed before it stay in the
        // builder.
        try {
            if (!EmptyUtil.isEmpty(jsonDeserializers)) {
                for (Map.Entry<Class<?>, Object> next : jsonDeserializers.entrySet()) {
                    gsonBuilder.d(next.getKey(), next.getValue());
                }
            }
        } catch (Throwable e) {
            AppLogger.error(TAG, "init Deserializer fail!");
        }

        gsonBuilder.e();
        mOkHttpClient = builder.c();
        // ApiUrls.baseUrl is read only here, at construction.
        mRetrofit = new l_2.b_2()
                .g(mOkHttpClient)
                .c(ApiUrls.baseUrl)
                .a(g_2.d())
                .b(b5.a_2.d(gsonBuilder.b()))
                .e();
    }

    public static class TrustAllCerts implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

    }

    public static class SingletonHolder {
        private static HttpManager INSTANCE;

        private SingletonHolder() {
        }

        public static HttpManager getInstance() {
            return INSTANCE;
        }

        public static void setInstance(HttpManager instance) {
            INSTANCE = instance;
        }
    }

    /**
     * Built on first call. setInstance can replace it, and setting null makes the next call build
     * a fresh client.
     */
    public static HttpManager instance() {
        if (SingletonHolder.getInstance() == null) {
            SingletonHolder.setInstance(new HttpManager());
        }
        return SingletonHolder.getInstance();
    }

    /**
     * 注册JsonDeserializer
     */
    public static void registerJsonDeserializer(Class<?> clazz, Object deserializer) {
        jsonDeserializers.put(clazz, deserializer);
    }

    /**
     * Both branches pass the body text. An IOException is only logged and neither listener runs.
     * Both listeners must be non-null.
     */
    public void submitStringQueryRequest(String url, RequestBody requestBody, ResponseListener<String> successListener, ResponseListener<String> failListener) {
        try {
            Request request = new Request.Builder().l(url).j(requestBody).b();
            Response response = mOkHttpClient.newCall(request).a();

            if (response.s()) {
                successListener.onResponse(response.a().string());
            } else {
                failListener.onResponse(response.a().string());
            }
        } catch (IOException e) {
            AppLogger.error(TAG, "IOException");
        }

    }

}
