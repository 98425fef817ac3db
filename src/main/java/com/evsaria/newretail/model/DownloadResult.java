/*
 * Reports a download's file path, progress and status, where status takes the constants here; the
 * hex error values are -1 and -2.
 */
package com.evsaria.newretail.model;

public class DownloadResult {
    public static final int DOWNLOAD_ING = 1;
    public static final int DOWNLOAD_COMPLETE = 2;
    public static final int DOWNLOAD_ERROR = 0xFFFFFFFF;
    public static final int DOWNLOAD_FILE_EXIST = 0xFFFFFFFE;
    public String filePath;
    public float progress;
    public int status;
}
