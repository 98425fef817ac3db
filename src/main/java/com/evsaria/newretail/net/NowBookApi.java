/*
 * Declares Retrofit endpoints that return RxJava Observables. Every method takes its full address
 * through @Url, either absolute or resolved against the Retrofit base URL. Seven are plain GETs
 * whose bodies are decoded into response models. submitOpenId posts six form fields.
 */
package com.evsaria.newretail.net;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

import com.evsaria.newretail.ali.AliDownloadBean;
import com.evsaria.newretail.model.BaseEntity;
import com.evsaria.newretail.model.FileMd5ListRes;
import com.evsaria.newretail.model.HtmlVersionInfoRes;
import com.evsaria.newretail.model.LaunchImageEntityRes;
import com.evsaria.newretail.model.StreamEntity;
import com.evsaria.newretail.model.VersionInfoRes;
import com.evsaria.newretail.model.navigationbar.BottomInfo;

import io.reactivex.Observable;

public interface NowBookApi {

    @GET
    Observable<BottomInfo> getConfigJson(@Url String url);

    @GET
    Observable<FileMd5ListRes> getFileMd5List(@Url String url);

    @GET
    Observable<HtmlVersionInfoRes> getLatestHtmlVersion(@Url String url);

    /**
     * 获取最新的版本信息
     * @param url
     * @return
     */
    @GET
    Observable<VersionInfoRes> getLatestVersion(@Url String url);


    @GET
    Observable<LaunchImageEntityRes> getLaunchImage(@Url String url);

    @GET
    Observable<StreamEntity> getStreamStatus(@Url String url);

    @GET
    Observable<AliDownloadBean> prepareDownload(@Url String url);

    @FormUrlEncoded
    @POST
    Observable<BaseEntity>
    submitOpenId(@Url String url,
                 @Field("openId") String openId,
                 @Field("session") String session,
                 @Field("clientType") String clientType,
                 @Field("deviceId") String deviceId,
                 @Field("appId") String appId,
                 @Field("platform") String platform);
}
