/*
 * Serializable player entry holding a cover, a live flag, an id, a list of source maps and an
 * Extra with an auto-play flag. It only stores values through plain getters and setters.
 */
package com.evsaria.newretail.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class AlPlayerInfo implements Serializable {
    private String cover;
    private boolean isLive;
    private String actId;
    /**
     * Each source is a string-to-string map; this class does not fix its keys.
     */
    private ArrayList<HashMap<String, String>> source;
    private Extra extra;

    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    public Extra getExtra() {
        return extra;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
    }

    public ArrayList<HashMap<String, String>> getSource() {
        return source;
    }

    public void setSource(ArrayList<HashMap<String, String>> source) {
        this.source = source;
    }

    /**
     * Extra is static and Serializable itself, so an AlPlayerInfo with a non-null extra can still
     * be serialized.
     */
    public static class Extra implements Serializable{
        private boolean isAutoPlay;

        public boolean isAutoPlay() {
            return isAutoPlay;
        }

        public void setAutoPlay(boolean autoPlay) {
            isAutoPlay = autoPlay;
        }
    }
}
