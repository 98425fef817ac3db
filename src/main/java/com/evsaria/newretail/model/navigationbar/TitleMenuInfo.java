/*
 * Serializable title bar button with a red-dot flag, a count, an icon path and a name, plus value
 * equality over all four fields.
 */
package com.evsaria.newretail.model.navigationbar;

import java.io.Serializable;
import java.util.Objects;

public class TitleMenuInfo implements Serializable {

    /**
     * 是否有小红点
     */
    public boolean showHot;
    /**
     * 显示消息盒子数量
     */
    public int showNum;
    /**
     * 按钮 Icon 路径
     */
    public String iconPath;
    /**
     * 按钮 Icon 的名字
     */
    public String name;

    /**
     * get方法
     */
    public boolean isShowHot() {
        return showHot;
    }

    public int getShowNum() {
        return showNum;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getName() {
        return name;
    }

    /**
     * set方法
     */
    public void setShowHot(boolean showHot) {
        this.showHot = showHot;
    }

    public void setShowNum(int showNum) {
        this.showNum = showNum;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because classes are compared with getClass, a subclass instance never equals a
        // TitleMenuInfo, even when every field matches.
        if (o == null || getClass() != o.getClass()) return false;
        TitleMenuInfo that = (TitleMenuInfo) o;
        // Objects.equals treats two null iconPath or name values as equal.
        return showHot == that.showHot &&
                showNum == that.showNum &&
                Objects.equals(iconPath, that.iconPath) &&
                Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal objects get equal hashes.
        // Every field is mutable, so changing one while the object is in a HashSet or is a HashMap
        // key leaves it filed under its old hash.
        return Objects.hash(iconPath, showHot, showNum, name);
    }
}
