/*
 * Serializable right-side item with a type string, an id, an icon and an optional popup list of
 * RightMenuInfo entries.
 */
package com.evsaria.newretail.model.navigationbar;

import java.io.Serializable;
import java.util.ArrayList;

public class RightItemInfo implements Serializable {
    /**
     * String values for type: menu, icon, collect, share and hide.
     */
    public static final String TYPE_MENU = "menu";
    public static final String TYPE_ICON = "icon";
    public static final String TYPE_COLLECT = "collect";
    public static final String TYPE_SHARE = "share";
    public static final String TYPE_HIDE = "hide";

    public String type;
    public String id;
    public String icon;

    public ArrayList<RightMenuInfo> popup;
}
