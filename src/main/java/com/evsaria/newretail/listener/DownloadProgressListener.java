/*
 * Callback for download progress: bytes read so far, total length and a completion flag.
 */
package com.evsaria.newretail.listener;

/**
 * 下载进度回调
 */
public interface DownloadProgressListener {
    void update(long bytesRead, long contentLength, boolean done);
}
