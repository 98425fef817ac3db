/*
 * Sends two one-off server requests through HttpManager's NowBookApi, with getInstance as the
 * shared entry point. fetchFileMd5List asks for the per-file MD5 list of the current code version,
 * stores a non-empty result in DataManager and passes it to FileUtil.startIntegrityCheck.
 * sendTokenToServer posts an open id, a token, the stored session and the device id. Both requests
 * run on the io scheduler and call back on the main thread. Errors are only logged, and nothing is
 * returned to the caller.
 */
package com.evsaria.newretail.manager;

import app.util2.ApiUrls;
import app.util2.AppLogger;
import app.util2.FileUtil;
import app.util2.PrefsStore;

import android.content.Context;

import com.evsaria.newretail.model.BaseEntity;
import com.evsaria.newretail.model.FileMd5Entity;
import com.evsaria.newretail.model.FileMd5ListRes;
import com.evsaria.newretail.model.HttpResult;
import com.evsaria.newretail.net.CommonParam;
import com.evsaria.newretail.net.HttpManager;
import com.evsaria.newretail.net.NowBookApi;
import com.evsaria.supercard.sdk.utils.TelephonyUtils;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ServerRequestManager {
    /**
     * Created lazily by getInstance; synchronized so concurrent first calls share one instance.
     */
    public static ServerRequestManager instance;

    public static synchronized ServerRequestManager getInstance(){
        if(instance == null){
            instance = new ServerRequestManager();
        }
        return instance;
    }

    /**
     * Does nothing unless DataManager's code version is above 0. It is sent as versionCode.
     */
    public void fetchFileMd5List() {
        AppLogger.info("RequestManager", "getFileMd5List  getCurrentVersionCode: " + DataManager.getInstance().getCodeVersion());
        if (DataManager.getInstance().getCodeVersion() > 0) {
            CommonParam commonParam = new CommonParam();
            // CommonParam builds the query string from appId and versionCode, and it is appended
            // to the list URL.
            commonParam.putParam("appId", "supnr");
            commonParam.putParam("versionCode", DataManager.getInstance().getCodeVersion());
            NowBookApi nowBookApi = HttpManager.instance().getApi(NowBookApi.class);
            nowBookApi.getFileMd5List(ApiUrls.fileMd5ListUrl + commonParam.getStrParamWithGeneralFormatNormal())
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new HttpResult<FileMd5ListRes>() {
                        @Override
                        public void onResponse(FileMd5ListRes fileMd5ListRes) {
                            // Success needs a non-null body whose code is 0
                            // (BaseEntity.isSuccess); any other code is dropped without a log.
                            if (fileMd5ListRes != null && fileMd5ListRes.isSuccess()) {
                                if (fileMd5ListRes.data != null) {
                                    List<FileMd5Entity> md5ListData = fileMd5ListRes.data.list;
                                    // A null or empty list leaves the list already held by
                                    // DataManager unchanged and starts no integrity check.
                                    if (md5ListData != null && md5ListData.size() > 0) {
                                        DataManager.getInstance().setFileMd5List(fileMd5ListRes.data.list);
                                        AppLogger.info("RequestManager", "getFileMd5List fileMd5ListRes.data.list : " + fileMd5ListRes.data.list.toString());
                                        FileUtil.startIntegrityCheck(fileMd5ListRes.data.list);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // HttpResult's onError does nothing, so errors end at the log line
                            // below.
                            super.onError(e);
                            AppLogger.info("RequestManager", "getFileMd5List e : " + e);
                        }
                    });
        }
    }

    /**
     * The plain thread only builds and subscribes the request; the call itself runs on the io
     * scheduler and the callbacks on the main thread, so the method returns at once.
     */
    public void sendTokenToServer(final Context context, final String openId, final String token) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NowBookApi nowBookApi = HttpManager.instance().getApi(NowBookApi.class);
                // The session is read from PrefsStore when the thread runs, not when the method is
                // called; arguments are the open id, the session, the platform name, the device
                // id, the app id and the token.
                nowBookApi.submitOpenId(ApiUrls.submitOpenidUrl, openId, PrefsStore.getInstance().getSession(),
                        "android", TelephonyUtils.getDeviceId(context), "supnr", token)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new HttpResult<BaseEntity>() {
                            @Override
                            public void onResponse(BaseEntity result) {
                                AppLogger.info("RequestManager", "sendTokenToServer successListener response : " + result);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                AppLogger.info("RequestManager", "sendTokenToServer errorListener response : " + e);
                            }
                        });
            }
        }).start();
    }
}
