/*
 * Serializable description of a published HTML package version: version code and name, download
 * URL, description, publish time, checksum, id, app id and three integer flags. Every field is
 * public and set from outside, and the class adds only a toString for logging.
 */
package com.evsaria.newretail.model;

import java.io.Serializable;

public final class HtmlVersionInfoEntity implements Serializable {
    public int versionCode;
    public String downUrl;
    public String versionName;
    public String updateDescription;
    public String publishTime;
    public String checksum;
    public int id;
    public String appId;
    public int forceUpgrade;
    public int ignoreLocalVersion = 0;
    public int forceOnline = 0;

    @Override
    public String toString() {
        // appId and forceOnline are left out of this string.
        return "HtmlVersionInfoEntity{" +
                "versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", downUrl='" + downUrl + '\'' +
                ", updateDescription='" + updateDescription + '\'' +
                ", publishTime='" + publishTime + '\'' +
                ", checksum='" + checksum + '\'' +
                ", id='" + id + '\'' +
                ", forceUpgrade='" + forceUpgrade + '\'' +
                ", ignoreLocalVersion='" + ignoreLocalVersion + '\'' +
                '}';
    }
}
