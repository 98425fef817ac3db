/*
 * Holds a download's url, id and expected md5, plus status constants; the two hex error values are
 * -1 and -2 as Java ints.
 */
package com.evsaria.newretail.model;

public class DownloadParam {
    public static final int DOWNLOAD_START = 0x00;
    public static final int DOWNLOAD_ING = 0x01;
    public static final int DOWNLOAD_COMPLETE = 0x02;
    public static final int DOWNLOAD_ERROR = 0xFFFFFFFF;
    public static final int DOWNLOAD_FILE_EXSIT = 0xFFFFFFFE;
    public String url;
    public String id;
    public String md5;
}
