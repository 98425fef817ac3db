/*
 * Holds webAppId, webAppFragment and untyped params; ParamBean is non-static, so creating one
 * needs an enclosing WebUrlBean instance.
 */
package com.evsaria.newretail.model;

public class WebUrlBean {

    public String webAppId;
    public String webAppFragment;
    public Object params;

    public class ParamBean {
        public String id;
        public boolean isTransWindows;
        public Object bookData;
    }

}
