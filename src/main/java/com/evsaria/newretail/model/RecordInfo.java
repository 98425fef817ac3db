/*
 * Serializable record of an item's url, ids, progress and total duration, together with its
 * SongInfo.
 */
package com.evsaria.newretail.model;

import java.io.Serializable;

public class RecordInfo implements Serializable {
    public String url;
    public String id;
    public String columnId;
    public float progress;
    public long totalDuration;
    public SongInfo audioInfo;
}
