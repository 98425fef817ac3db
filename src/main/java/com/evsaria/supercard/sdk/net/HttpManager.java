/*
 * Builds one shared Retrofit client over OkHttp and runs file uploads, streamed downloads and a
 * blocking string POST through it. The constructor reads the static deserializer map once, so
 * registerJsonDeserializer calls made after the first instance() call have no effect on the Gson
 * converter. getApi turns the service interfaces declared here into Retrofit proxies. The
 * asynchronous methods then subscribe on a background scheduler and deliver events to an
 * HttpResult observer on Android's main thread. Only submitStringQueryRequest bypasses Retrofit
 * and calls the OkHttp client directly on the caller's thread.
 */
package com.evsaria.supercard.sdk.net;

import com.evsaria.newretail.listener.LogInterceptor;
import io.reactivex.ObservableTransformer;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.GsonBuilder;
import com.evsaria.supercard.sdk.ApiProvider;
import com.evsaria.supercard.sdk.BasicConfig;
import com.evsaria.supercard.sdk.utils.FP;
import com.evsaria.supercard.sdk.utils.Utils;
import com.evsaria.newretail.model.HttpResult;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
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

public class HttpManager {

    private static final String TAG = "HttpManager";
    private static final long DEFAULT_TIMEOUT = 10; // 默认访问超时时间，单位：秒
    /**
     * Size of the fixed pool behind imUpload, so at most five such uploads run at once and further
     * ones wait for a free thread.
     */
    private static final int DEFAULT_THREAD_SIZE = 5;
    private static final int DEFAULT_BUFFER_SIZE = 4 * 1024;

    private OkHttpClient mOkHttpClient;
    private Retrofit mRetrofit;

    /**
     * Static and shared across instances, and read only when an HttpManager is constructed.
     */
    private static Map<Class<?>, Object> jsonDeserializers = new HashMap<>();
    private static ExecutorService sUploadImMediaFixService = Executors.newFixedThreadPool(DEFAULT_THREAD_SIZE);

    /**
     * Multipart upload of one file plus named text parts. An empty url is only logged, and result
     * is never called. The disposer is composed before the schedulers, so it wraps the raw
     * Retrofit observable. The request runs on the IO scheduler, and result receives its events on
     * the main thread.
     */
    public void upload(String url, Map<String, RequestBody> params, MultipartBody.Part file, ObservableTransformer<Response, Response> disposer, HttpResult<Response> result) {
        if (FP.empty(url)) {
            Log.e(TAG, "url must be not null!");
            return;
        }

        Observable<Response> observable = getApi(FileUploadService.class)
                .upload(url, params, file)
                .compose(disposer);
        observable
                .subscribeOn(Schedulers.io())                   // 在IO线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread())   // 回到主线程去处理请求结果
                .subscribe(result);
    }

    /**
     * Same flow as the other upload, but it sends a prebuilt list of parts, each carrying its own
     * name and headers.
     */
    public void upload(String url, List<MultipartBody.Part> files, ObservableTransformer<Response, Response> disposer, HttpResult<Response> result) {
        if (FP.empty(url)) {
            Log.e(TAG, "url must be not null!");
            return;
        }

        Observable<Response> observable = getApi(FileUploadService.class)
                .upload(url, files)
                .compose(disposer);
        observable
                .subscribeOn(Schedulers.io())                   // 在IO线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread())   // 回到主线程去处理请求结果
                .subscribe(result);
    }

    /**
     * Private, so instances come from instance(). The OkHttp client is built first because
     * Retrofit is bound to it, and the base URL is fixed from ApiProvider at this point.
     */
    private HttpManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);

        builder.retryOnConnectionFailure(true);

        //log
        if (BasicConfig.getInstance().isDebuggable()) {
            // Application interceptors run in the order they are added, so in debuggable builds
            // this one runs before RequestInterceptor adds its headers.
            builder.addInterceptor(new LogInterceptor());
        }

        // request interceptor
        builder.addInterceptor(new RequestInterceptor());

        GsonBuilder gsonBuilder = new GsonBuilder();
        // The loop sits inside the try, so if Gson rejects an adapter object (registerTypeAdapter
        // throws IllegalArgumentException for an unsupported type), the failure is logged and
        // every entry after it in map order is skipped.
        try{
            if(!FP.empty(jsonDeserializers)){
                for (Map.Entry<Class<?>, Object> entry : jsonDeserializers.entrySet()) {
                    gsonBuilder.registerTypeAdapter(entry.getKey(), entry.getValue());
                }
            }
        }catch (Throwable e){
            Log.e(TAG, "init Deserializer fail!");
        }
        // Makes Gson write null fields as JSON null instead of leaving them out of serialized
        // bodies.
        gsonBuilder.serializeNulls();

        mOkHttpClient = builder.build();
        Retrofit.Builder builderRetrofit = new Retrofit.Builder();
        builderRetrofit.client(mOkHttpClient).baseUrl(ApiProvider.getBaseUrl())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()));
        mRetrofit = builderRetrofit.build();
    }

    /**
     * Delegates every check to the platform's default X509 trust manager, so chains are validated
     * exactly as the system's default would validate them.
     */
    public static class TrustAllCerts implements X509TrustManager {

        private final X509TrustManager delegate = defaultTrustManager();

        /**
         * Initialising the factory with a null KeyStore loads the system's default trusted
         * certificates. The first X509TrustManager it returns is used. If none is found, an
         * IllegalStateException is thrown when a TrustAllCerts is constructed.
         */
        private static X509TrustManager defaultTrustManager() {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            throw new IllegalStateException("No default X509TrustManager");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            delegate.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }
    }

    /**
     * Holds the shared instance in a plain static field. setInstance can replace it, and later
     * instance() calls then return the replacement.
     */
    public static class SingletonHolder {
        private static HttpManager INSTANCE;

        private SingletonHolder() {
        }

        public static HttpManager getInstance() {
            return INSTANCE;
        }

        public static void setInstance(HttpManager manager) {
            INSTANCE = manager;
        }
    }

    /**
     * Creates the manager on the first call, when none is held, and returns the held one on later
     * calls.
     */
    public static HttpManager instance() {
        if (SingletonHolder.getInstance() == null) {
            SingletonHolder.setInstance(new HttpManager());
        }

        return SingletonHolder.getInstance();
    }

    /**
     * Takes effect only if called before the first instance() call. Registering the same class
     * twice keeps the later adapter, because the map's put overwrites it.
     */
    public static void registerJsonDeserializer(Class<?> cls, Object deserializer){
        jsonDeserializers.put(cls, deserializer);
    }

    public interface FileDownloadService {
        @GET
        @Streaming
        Observable<ResponseBody> download(@Url String url);
    }

    /**
     * Downloads url into path. Because map sits after subscribeOn and before observeOn,
     * Utils.write runs on the IO thread together with the progress listener, and only the string
     * it returns reaches the main thread. httpResult may be null; the download still runs, but
     * nothing is reported.
     */
    public void download(final String url, final String path, final DownloadProgressListener fileDownloadListener, final HttpResult<String> httpResult) {
        if (FP.empty(url)) {
            Log.e(TAG, "url must be not null!");
            return;
        }
        getApi(FileDownloadService.class)
                .download(url)
                .subscribeOn(Schedulers.io())                   // 在IO线程进行网络请求
                .map(new Function<ResponseBody, String>() {                // 具体的文件写入操作，下载的核心
                    @Override
                    public String apply(@NonNull ResponseBody body) {
                        return Utils.write(path, body, fileDownloadListener);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())   // 回到主线程去处理请求结果
                .subscribe(new Observer<String>() {              // 处理订阅响应

                    @Override
                    public void onSubscribe(Disposable d) {
                        if (httpResult != null)
                            httpResult.onSubscribe(d);
                    }

                    @Override
                    public void onNext(String fileName) {
                        if (httpResult != null)
                            httpResult.onResponse(fileName);
                    }

                    @Override
                    public void onComplete() {
                        if (httpResult != null)
                            httpResult.onComplete();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (httpResult != null)
                            httpResult.onError(throwable);
                    }

                });
    }

    /**
     * Each call asks Retrofit for a new proxy, so callers that reuse a service can keep the
     * returned object.
     */
    public <T> T getApi(Class<T> cls) {
        return retrofit().create(cls);
    }

    /**
     * Like the map-based upload, but it takes no disposer. It runs on the fixed five-thread pool
     * instead of the shared IO scheduler, so these uploads are capped.
     */
    public void imUpload(String url, Map<String, RequestBody> params, MultipartBody.Part file, HttpResult<Response> result) {
        if (FP.empty(url)) {
            Log.e(TAG, "url must be not null!");
            return;
        }

        Observable<Response> observable = getApi(FileUploadService.class)
                .upload(url, params, file);
        observable
                .subscribeOn(Schedulers.from(sUploadImMediaFixService))                   // 在上传线程池中进行网络请求
                .observeOn(AndroidSchedulers.mainThread())   // 回到主线程去处理请求结果
                .subscribe(result);
    }

    public Retrofit retrofit() {
        return mRetrofit;
    }

    /**
     * Both methods POST multipart/form-data to a full or relative url that is given on each call.
     */
    public interface FileUploadService {
        @POST
        @Multipart
        Observable<Response> upload(@Url String url, @Part List<MultipartBody.Part> params);

        // 上传文件 使用@part 上传文件
        @POST
        @Multipart
        Observable<Response> upload(@Url String url, @PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);
    }


    /**
     * Blocks on execute(), so it must not run on Android's main thread. An IOException is logged
     * and its message goes to errorListener; both listeners must be non-null.
     */
    public void submitStringQueryRequest(String urlString, RequestBody body, ResponseListener<String> successListener, ResponseListener<String> errorListener){
        try {
            // Failures other than IOException are not caught and reach the caller; for example, an
            // invalid urlString makes Request.Builder.url throw IllegalArgumentException.
            Request request= new Request.Builder().url(urlString).post(body).build();
            okhttp3.Response res = mOkHttpClient.newCall(request)
                    .execute();
            // isSuccessful means a 2xx status. Any other status still has a body, and that body
            // goes to errorListener as text.
            if (res.isSuccessful()) {
                successListener.onResponse(res.body().string());
            } else {
                errorListener.onResponse(res.body().string());
            }
        } catch (IOException e) {
            Log.e(TAG,"IOException");
            errorListener.onResponse(e.getMessage());
        }
    }

}
