package com.evsaria.newretail.net;

import c5.c;
import c5.e_2;
import c5.f_2;
import c5.o_2;
import c5.x_2;

import com.evsaria.newretail.ali.AliDownloadBean;
import com.evsaria.newretail.model.BaseEntity;
import com.evsaria.newretail.model.FileMd5ListRes;
import com.evsaria.newretail.model.HtmlVersionInfoRes;
import com.evsaria.newretail.model.LaunchImageEntityRes;
import com.evsaria.newretail.model.StreamEntity;
import com.evsaria.newretail.model.VersionInfoRes;
import com.evsaria.newretail.model.navigationbar.BottomInfo;

import io.reactivex.Observable;

/**
 * Every call takes the full request URL, so callers build the address themselves.
 */
public interface NowBookApi {

    @f_2
    Observable<BottomInfo> getConfigJson(@x_2 String url);

    @f_2
    Observable<FileMd5ListRes> getFileMd5List(@x_2 String url);

    @f_2
    Observable<HtmlVersionInfoRes> getLatestHtmlVersion(@x_2 String url);

    /**
     * 获取最新的版本信息
     * @param url
     * @return
     */
    @f_2
    Observable<VersionInfoRes> getLatestVersion(@x_2 String url);


    @f_2
    Observable<LaunchImageEntityRes> getLaunchImage(@x_2 String url);

    @f_2
    Observable<StreamEntity> getStreamStatus(@x_2 String url);

    @f_2
    Observable<AliDownloadBean> prepareDownload(@x_2 String url);

    /**
     * The six values go out under the keys shown, which must match the names the server reads.
     */
    @e_2
    @o_2
    Observable<BaseEntity>
    submitOpenId(@x_2 String url,
                 @c("openId") String openId,
                 @c("session") String session,
                 @c("clientType") String clientType,
                 @c("deviceId") String deviceId,
                 @c("appId") String appId,
                 @c("platform") String platform);
}
