/*
 * Integer codes for the epub pipeline: waiting, fetching a token, downloading, unzipping and
 * complete. There is a failure code for each step, plus codes for a repeated add, a missing file
 * and a catch-all 100.
 */
package com.evsaria.newretail.ali;

public class AliStatus {
    public static final int EpubStateWaiting = 1;
    public static final int EpubStateGETToken = 2;
    public static final int EpubStateGETTokenFail = 3;
    public static final int EpubStateDownloadStart = 4;
    public static final int EpubStateDownloadSuccess = 5;
    public static final int EpubStateDownloadError = 6;
    /**
     * 下载成功开始解压
     */
    public static final int EpubStateUnZip = 7;
    /**
     * 解压失败
     */
    public static final int EpubStateUnZipError = 8;
    /**
     * 解压完成
     */
    public static final int EpubStateComplete = 9;
    /**
     * 数据库epub记录存在，但是文件有问题
     */
    public static final int EpubStateErrorNotExists = 10;
    /**
     * 重复添加epub
     */
    public static final int EpubStateErrorRepeat = 11;

    /**
     * Set apart from the 1 to 11 range, so it does not collide with any step code defined here.
     */
    public static final int EpubStateError = 100;

}
