/*
 * Serializable song record: url, logo, album and artist names and ids, duration and title. It also
 * holds _zh counterparts of the names and title, and a column id, page url, progress and total
 * duration.
 */
package com.evsaria.newretail.model;

import java.io.Serializable;

public class SongEntity implements Serializable {
    public String url;
    public String logo;
    public long albumId;
    public String albumName;
    public long artistId;
    public String artistName;
    public int duration;
    public String title;

    /**
     * The _zh fields sit next to the plain names; nothing in this class chooses between them.
     */
    public String albumName_zh;
    public String artistName_zh;
    public String title_zh;

    public String columnId;
    public String id;
    public String pageUrl;
    /**
     * progress is a float and totalDuration a long, while duration is an int; this class sets no
     * units for them.
     */
    public float progress;
    public long totalDuration;

    @Override
    public String toString() {
        // Prints every field, so the output can serve logging.
        return "SongEntity{" +
                "url='" + url + '\'' +
                ", logo='" + logo + '\'' +
                ", albumId=" + albumId +
                ", albumName='" + albumName + '\'' +
                ", artistId=" + artistId +
                ", artistName='" + artistName + '\'' +
                ", duration=" + duration +
                ", title='" + title + '\'' +
                ", albumName_zh='" + albumName_zh + '\'' +
                ", artistName_zh='" + artistName_zh + '\'' +
                ", title_zh='" + title_zh + '\'' +
                ", columnId='" + columnId + '\'' +
                ", id='" + id + '\'' +
                ", pageUrl='" + pageUrl + '\'' +
                ", progress=" + progress +
                ", totalDuration=" + totalDuration +
                '}';
    }
}
