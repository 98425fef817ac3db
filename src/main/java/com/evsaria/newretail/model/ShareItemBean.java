/*
 * One share target entry: a display name, an int icon and a platform name, all set by the
 * constructor.
 */
package com.evsaria.newretail.model;

public class ShareItemBean {
    public String name;
    public int icon;
    public String platName;

    public ShareItemBean(String name, int icon, String platName) {
        this.name = name;
        this.icon = icon;
        this.platName = platName;
    }
}
