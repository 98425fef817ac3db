/*
 * Serializable pair of an icon id and an integer status.
 */
package com.evsaria.newretail.model.navigationbar;

import java.io.Serializable;

public class IconItemInfo implements Serializable {
    public String id;
    public int status;
}
