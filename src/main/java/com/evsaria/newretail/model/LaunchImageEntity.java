/*
 * Plain Serializable data holder filled from JSON, with public fields and matching getters; fields
 * stay null when the JSON lacks them, so callers check the nested url chain step by step.
 */
package com.evsaria.newretail.model;

import java.io.Serializable;

/**
 * One launch (splash) ad from the server's launch-image list, also kept as JSON in the
 * "key_adinfo" cache. beginTime/endTime are "yyyy-MM-dd HH:mm:ss"; linkType is "innerLink",
 * "outerLink" or "noLink"; the target address is url.urlwithParams.url.
 */
public class LaunchImageEntity implements Serializable {
    public String image;
    public String beginTime;
    public String endTime;
    public String linkType;
    public LinkUrl url;

    public String getImage() {
        return image;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getLinkType() {
        return linkType;
    }

    public LinkUrl getUrl() {
        return url;
    }

    /**
     * Middle level of the nested link object; urlwithParams may be null, as for "noLink" entries.
     */
    public static class LinkUrl implements Serializable {
        public UrlWithParams urlwithParams;

        public UrlWithParams getUrlwithParams() {
            return urlwithParams;
        }
    }

    /**
     * Innermost level; url holds the target address.
     */
    public static class UrlWithParams implements Serializable {
        public String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * Leaves out url, so two ads with different targets can print alike.
     */
    @Override
    public String toString() {
        return "LaunchImageEntity{image='" + image + "', beginTime='" + beginTime + "', endTime='" + endTime
                + "', linkType='" + linkType + "'}";
    }
}
