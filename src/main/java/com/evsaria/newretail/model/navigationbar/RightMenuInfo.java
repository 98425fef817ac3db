/*
 * Serializable popup entry holding an id, an icon and a title.
 */
package com.evsaria.newretail.model.navigationbar;

import java.io.Serializable;

public class RightMenuInfo implements Serializable {
    public String id;
    public String icon;
    public String title;
}
