/*
 * Serializable tab entry with names, normal and selected icon references, a link and an id;
 * BottomInfo.fetchData rewrites link and clears isLocalIcon.
 */
package com.evsaria.newretail.model.navigationbar;

import java.io.Serializable;

public class MenuInfo implements Serializable{

    public String name;
    public String enName;
    public String zhName;
    public String iconNormal;
    public String iconSelected;
    public String link;
    public String id;

    public boolean isLocalIcon;

    @Override
    public String toString() {
        // Leaves out enName, zhName and isLocalIcon.
        return "MenuInfo{" +
                "name='" + name + '\'' +
                ", iconNormal=" + iconNormal +
                ", iconSelected=" + iconSelected +
                ", link='" + link + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
