/*
 * Builds one OkHttpClient and a Retrofit on top of it, then runs file downloads, multipart uploads
 * and a blocking string POST through them. The constructor runs once, from instance(), and reads
 * the static jsonDeserializers map and the initialized state of BasicConfig2 at that moment.
 * registerJsonDeserializer calls and BasicConfig2 initialization must therefore happen before the
 * first instance() call to take effect. getApi turns the service interfaces into Retrofit proxies.
 * The Rx-based methods do their network work off the main thread and deliver callbacks on the
 * Android main thread, while submitStringQueryRequest blocks its caller.
 */
package com.evsaria.newretail.net;

import app.config.BasicConfig2;

import app.rx.UploadTransformer;

import app.util2.ApiUrls;
import app.util2.AppLogger;
import app.util2.EmptyUtil;

import androidx.annotation.NonNull;


import com.google.gson.GsonBuilder;
import com.evsaria.newretail.listener.DownloadProgressListener;
import com.evsaria.newretail.listener.LogInterceptor;
import com.evsaria.newretail.listener.ResponseListener;
import com.evsaria.newretail.model.HttpResult;
import com.evsaria.supercard.sdk.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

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

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Owns the shared OkHttpClient and the Retrofit instance built on it. Obtain it through instance().
 */
public class HttpManager {

    /**
     * Filled by registerJsonDeserializer and read only when the constructor runs; a later
     * registration never reaches an existing Retrofit. Registering a class a second time replaces
     * its earlier adapter.
     */
    private static Map<Class<?>, Object> jsonDeserializers = new HashMap<>();
    private OkHttpClient mOkHttpClient;
    private Retrofit mRetrofit;
    private static final String TAG = "HttpManager";
    /**
     * In seconds and applied only to connecting; read and write timeouts keep OkHttp's defaults.
     */
    private static final long DEFAULT_TIMEOUT = 10L;
    private static final int DEFAULT_THREAD_SIZE = 5;
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
    /**
     * Used only by imUpload. Retrofit's synchronous RxJava2 adapter runs each call on the thread
     * that subscribes, so at most five of these uploads run at once and the rest wait in the
     * pool's queue.
     */
    private static ExecutorService sUploadImMediaFixService = Executors.newFixedThreadPool(DEFAULT_THREAD_SIZE);

    /**
     * Both methods send a multipart POST to url; an absolute url is used as given, and a relative
     * one is resolved against ApiUrls.baseUrl.
     */
    public interface FileUploadService {

        @Multipart
        @POST
        Observable<retrofit2.Response> upload(
                @Url String url,
                @Part List<MultipartBody.Part> list);

        @Multipart
        @POST
        Observable<retrofit2.Response> upload(
                @Url String url,
                @PartMap Map<String, RequestBody> map,
                @Part MultipartBody.Part file);
    }

    public interface FileDownloadService {

        @GET
        @Streaming
        Observable<ResponseBody> download(@Url String url);

    }

    /**
     * An empty url logs and returns without any callback. The body is written to path by
     * Utils.write, and each event is forwarded only when httpResult is non-null.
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
                .subscribeOn(Schedulers.io())
                .map(new Function<ResponseBody, String>() {
                    @Override
                    public String apply(@NonNull ResponseBody responseBody) {
                        return Utils.write(path, responseBody,
                                downloadProgressListener == null ? null : downloadProgressListener::update);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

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

    /**
     * Retrofit.create builds a new proxy on every call; all proxies share mRetrofit and so share
     * the client, interceptors and Gson setup.
     */
    public <T> T getApi(Class<T> clazz) {
        return retrofit().create(clazz);
    }

    public void imUpload(
            final String url,
            Map<String, RequestBody> map,
            MultipartBody.Part file,
            final HttpResult<retrofit2.Response> httpResult) {
        if (EmptyUtil.isEmpty(url)) {
            AppLogger.error(TAG, "url must be not null!");
            return;
        }
        // Runs on the fixed pool instead of Schedulers.io and applies no transformer. httpResult
        // goes straight to subscribe, so, unlike in download, it must be non-null or RxJava throws
        // NullPointerException.
        getApi(FileUploadService.class).upload(url, map, file)
                .subscribeOn(Schedulers.from(sUploadImMediaFixService))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpResult);
    }

    @SuppressWarnings("unchecked")
    public void upload(
            final String url,
            Map<String, RequestBody> map,
            MultipartBody.Part file,
            UploadTransformer uploadTransformer,
            final HttpResult<retrofit2.Response> httpResult) {
        if (EmptyUtil.isEmpty(url)) {
            AppLogger.error(TAG, "url must be not null!");
            return;
        }
        // compose comes before subscribeOn, so the transformer wraps the raw upload stream;
        // uploadTransformer and httpResult must both be non-null.
        getApi(FileUploadService.class).upload(url, map, file)
                .compose(uploadTransformer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpResult);
    }

    @SuppressWarnings("unchecked")
    public void upload(
            String url,
            List<MultipartBody.Part> parts,
            UploadTransformer uploadTransformer,
            final HttpResult<retrofit2.Response> httpResult) {
        if (EmptyUtil.isEmpty(url)) {
            AppLogger.error(TAG, "url must be not null!");
            return;
        }
        // Follows the same path as the map-and-file upload but sends only the given list of parts.
        getApi(FileUploadService.class).upload(url, parts)
                .compose(uploadTransformer)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(httpResult);

    }

    public Retrofit retrofit() {
        return mRetrofit;
    }

    /**
     * Private, so the only instances are the one instance() builds or one passed to
     * SingletonHolder.setInstance.
     */
    private HttpManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);

        // Checked only here: if BasicConfig2 becomes initialized after the first instance() call,
        // this client never logs.
        if (BasicConfig2.getInstance().isInitialized()) {
            builder.addInterceptor(new LogInterceptor());
        }

        // Application interceptors run in the order they are added, so LogInterceptor, when
        // present, comes before RequestInterceptor.
        builder.addInterceptor(new RequestInterceptor());

        //json注册
        GsonBuilder gsonBuilder = new GsonBuilder();
        // The loop is inside the try, so one adapter that registerTypeAdapter rejects stops
        // registration of all remaining entries, and only a log line records it; Gson accepts only
        // serializer, deserializer, instance creator or TypeAdapter objects here.
        try {
            if (!EmptyUtil.isEmpty(jsonDeserializers)) {
                for (Map.Entry<Class<?>, Object> entry : jsonDeserializers.entrySet()) {
                    gsonBuilder.registerTypeAdapter(entry.getKey(), entry.getValue());
                }
            }
        } catch (Throwable e) {
            AppLogger.error(TAG, "init Deserializer fail!");
        }

        // Lenient mode lets the Gson converter accept JSON that strict parsing would reject, such
        // as unquoted names.
        gsonBuilder.setLenient();
        mOkHttpClient = builder.build();
        // ApiUrls.baseUrl is read once here; Retrofit requires it to end with '/', otherwise the
        // builder throws IllegalArgumentException.
        mRetrofit = new Retrofit.Builder()
                .client(mOkHttpClient)
                .baseUrl(ApiUrls.baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                .build();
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

    /**
     * setInstance replaces what instance() returns from then on; passing null makes the next
     * instance() call build a new HttpManager.
     */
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

    public static HttpManager instance() {
        // The first call builds the manager, and later calls return that same object.
        if (SingletonHolder.getInstance() == null) {
            SingletonHolder.setInstance(new HttpManager());
        }
        return SingletonHolder.getInstance();
    }

    /**
     * 注册JsonDeserializer
     */
    public static void registerJsonDeserializer(Class<?> clazz, Object deserializer) {
        // Must run before the first instance() call, because the constructor is the only reader of
        // this map.
        jsonDeserializers.put(clazz, deserializer);
    }

    /**
     * Both branches pass the body text. An IOException is logged and failListener gets its message.
     * Both listeners must be non-null.
     */
    public void submitStringQueryRequest(String url, RequestBody requestBody, ResponseListener<String> successListener, ResponseListener<String> failListener) {
        // execute() blocks the calling thread and uses the shared client, so the interceptors and
        // connect timeout apply. On Android this must run off the main thread or
        // NetworkOnMainThreadException is thrown; that exception, like an IllegalArgumentException
        // from a malformed url, is not an IOException and propagates to the caller.
        try {
            Request request = new Request.Builder().url(url).post(requestBody).build();
            Response response = mOkHttpClient.newCall(request).execute();

            if (response.isSuccessful()) {
                // body().string() reads the whole body into memory and closes it.
                successListener.onResponse(response.body().string());
            } else {
                failListener.onResponse(response.body().string());
            }
        } catch (IOException e) {
            AppLogger.error(TAG, "IOException");
            // e.getMessage() can be null, in which case failListener receives null.
            failListener.onResponse(e.getMessage());
        }

    }

}
