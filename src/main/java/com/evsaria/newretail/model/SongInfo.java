/*
 * Serializable song description: url, picture, album, artist and song names, their _zh
 * counterparts, and a column id, page url, progress and total duration.
 */
package com.evsaria.newretail.model;

import java.io.Serializable;

public class SongInfo implements Serializable {
    public String url;
    public String pic_radio;
    public String album_title;
    public String artist_name;
    public String song_name;

    /**
     * The _zh names are kept alongside the plain ones; no code here picks between them.
     */
    public String album_title_zh;
    public String artist_name_zh;
    public String song_name_zh;

    public String columnId;
    public String id;
    public String pageUrl;
    public float progress;
    public long totalDuration;

    @Override
    public String toString() {
        // Prints every field, for logging.
        return "SongInfo{" +
                "url='" + url + '\'' +
                ", pic_radio='" + pic_radio + '\'' +
                ", album_title='" + album_title + '\'' +
                ", artist_name='" + artist_name + '\'' +
                ", song_name='" + song_name + '\'' +
                ", album_title_zh='" + album_title_zh + '\'' +
                ", artist_name_zh='" + artist_name_zh + '\'' +
                ", song_name_zh='" + song_name_zh + '\'' +
                ", columnId='" + columnId + '\'' +
                ", id='" + id + '\'' +
                ", pageUrl='" + pageUrl + '\'' +
                ", progress=" + progress +
                ", totalDuration=" + totalDuration +
                '}';
    }
}
