/*
 * Serializable group of VideoInfo sources that share a title, logo, length, default dpi and
 * trySeeDuration.
 */
package com.evsaria.newretail.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Videos implements Serializable {
    public long trySeeDuration;
    public ArrayList<VideoInfo> videos;
    public String defaultDpi;
    public String title;
    public String logo;
    public long length;

}
