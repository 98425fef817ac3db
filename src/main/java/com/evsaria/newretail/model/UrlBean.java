/*
 * Serializable description of a URL to open: the url, a full-path flag, params of any type, a
 * second frUrl and a toast text.
 */
package com.evsaria.newretail.model;

import java.io.Serializable;

public class UrlBean implements Serializable {
    public boolean isFullPath;
    public String url;
    public Object params;
    public String frUrl;
    public String toastTip;

    @Override
    public String toString() {
        // params is printed through its own toString, so this output depends on the object stored
        // there.
        return "UrlBean{" +
                "isFullPath=" + isFullPath +
                ", url='" + url + '\'' +
                ", params=" + params +
                ", frUrl=" + frUrl +
                ", toastTip='" + toastTip + '\'' +
                '}';
    }
}
