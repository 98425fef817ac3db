/*
 * Local record of one epub download: its identity, storage credentials, status and progress
 * figures.
 */
package com.evsaria.newretail.ali;

import com.evsaria.newretail.model.BaseEntity;

public class AliSelfBean extends BaseEntity {

    public String bookKey;

    public long timestamp;

    // epub路径
    public String path;

    public int status;

    public String userId;
    /**
     * epub下载链接
     */
    public String url;

    /**
     * epub封面
     */
    public String image;

    /**
     * epub 标题
     */
    public String title;

    /**
     * 解压秘钥
     */
    public String secret;
    /**
     * oss下载标识
     */
    public String ossKey;

    public AliDownloadBean.Sts sts;

    /**
     * epub下载进度
     */
    public double progress;
    /**
     * epub大小
     */
    public double size;

    /**
     * 当前下载速度
     */
    public double speed;
    /**
     * 开始时间戳
     */
    public double startTime;

    public double endTime;

    /**
     * Copies bookKey, url, image, title and userId from the request. webAppId is dropped; status,
     * progress, size, speed and both times start at 0, and path, secret, ossKey and sts start
     * null.
     */
    public static AliSelfBean parse(AliDownloadParam param) {
        AliSelfBean bean = new AliSelfBean();
        bean.bookKey = param.bookKey;
        bean.url = param.url;
        bean.image = param.image;
        bean.title = param.title;
        bean.userId = param.userId;
        return bean;
    }
}
