/*
 * Callback for download progress, taking the bytes read so far, the total content length and a
 * done flag.
 */
package com.evsaria.supercard.sdk.net;

public interface DownloadProgressListener {
    void update(long bytesRead, long contentLength, boolean done);
}
