/*
 * Serializable popup description with a type string, a link and an integer proportion; the TYPE_
 * constants number the left, right and bottom sides 1 to 3.
 */
package com.evsaria.newretail.model.navigationbar;

import java.io.Serializable;

public class WebViewPopupInfo implements Serializable {
    /** 左侧弹框 */
    public static final int TYPE_LEFT = 1;
    /** 右侧弹框 */
    public static final int TYPE_RIGHT = 2;
    /** 底部弹框 */
    public static final int TYPE_BOTTOM = 3;

    public String type;
    /** 占比 */
    public int proportion;
    public String link;
}
