/*
 * Serializable description of one video source: its url, a playback position, and a dpi value with
 * a description; toString leaves out dpiDes.
 */
package com.evsaria.newretail.model;

import java.io.Serializable;

public class VideoInfo implements Serializable {
    public String url;
    public long currentTime;
    public String dpi;
    public String dpiDes;


    @Override
    public String toString() {
        return "VideoInfo{" +
                "url='" + url + '\'' +
                ", currentTime=" + currentTime +
                ", dpi='" + dpi + '\'' +
                '}';
    }
}
