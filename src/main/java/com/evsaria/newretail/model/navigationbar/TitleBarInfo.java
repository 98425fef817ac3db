/*
 * Serializable top bar model holding a left list and a right list of TitleMenuInfo buttons.
 */
package com.evsaria.newretail.model.navigationbar;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 顶部导航实体类
 */
public class TitleBarInfo implements Serializable {

    /**
     * 左侧按钮
     */
    public ArrayList<TitleMenuInfo> left;
    /**
     * 右侧按钮
     */
    public ArrayList<TitleMenuInfo> right;

    /**
     * The getters return the stored lists themselves, so changes made through them show up in this
     * object; the setters keep the passed list without copying it.
     */
    public ArrayList<TitleMenuInfo> getLeft() {
        return left;
    }

    public ArrayList<TitleMenuInfo> getRight() {
        return right;
    }

    public void setLeft(ArrayList<TitleMenuInfo> left) {
        this.left = left;
    }

    public void setRight(ArrayList<TitleMenuInfo> right) {
        this.right = right;
    }
}
