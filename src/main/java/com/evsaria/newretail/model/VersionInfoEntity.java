/*
 * Holds the details of one app release: version code and name, download link, description, publish
 * time, and a forceUpgrade value that starts at 0.
 */
package com.evsaria.newretail.model;

public final class VersionInfoEntity {
    public int versionCode;
    public String versionName;
    public String downUrl;
    public String updateDescription;
    public String publishTime;
    public int forceUpgrade = 0;

    @Override
    public String toString() {
        return "VersionInfoEntity{" +
                "versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", downUrl='" + downUrl + '\'' +
                ", updateDescription='" + updateDescription + '\'' +
                ", publishTime='" + publishTime + '\'' +
                '}';
    }
}
