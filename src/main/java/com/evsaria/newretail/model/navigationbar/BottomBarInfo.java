/*
 * Describes a bottom bar as a color, a height string and a list of BottomItemInfo entries.
 * fetchData builds a fixed four-item instance whose height is in pixels and whose items all share
 * one remote icon. It gets the application context from BasicConfig2, so that context must be set
 * before the call.
 */
package com.evsaria.newretail.model.navigationbar;

import app.config.BasicConfig2;

import app.util2.DisplayUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 底部模版信息实体
 */
public class BottomBarInfo implements Serializable {

    /**
     * 颜色
     */
    public String color;
    /**
     * 底部条高度
     */
    public String height;
    /**
     * item数据
     */
    public List<BottomItemInfo> items;

    /**
     * 生成固定的测试用底部栏数据
     */
    public static BottomBarInfo fetchData() {
        BottomBarInfo bottomBarInfo = new BottomBarInfo();
        // The loop below runs to 4, so this array needs at least four titles; a shorter array
        // makes titles[i] throw ArrayIndexOutOfBoundsException.
        String[] titles = {"评论","点赞","发现","消息"};

        bottomBarInfo.items = new ArrayList<>();
        // Stores the pixel count that DisplayUtil.dip2px returns for 46dp as a decimal string;
        // color is left null.
        bottomBarInfo.height = "" + DisplayUtil.dip2px(BasicConfig2.getInstance().getContext(), 46f);
        for (int i = 0; i < 4; i++) {
            BottomItemInfo item = new BottomItemInfo();
            // Ids are the loop indexes as strings, "0" to "3", in the same order as the titles.
            item.id = i + "";
            item.title = titles[i];
            item.textColor = "#ffff00";
            item.icon = "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1543992352839&di=012b2776f9138ebc9f43a31ee55d8872&imgtype=0&src=http%3A%2F%2Fimg14.360buyimg.com%2Fn1%2Fjfs%2Ft18439%2F98%2F1494436943%2F276260%2F4155284%2F5acc680eNe1d62fba.jpg";
            bottomBarInfo.items.add(item);
        }
        return bottomBarInfo;
    }


    /**
     * 底部item data 实体
     */
    public static class BottomItemInfo implements Serializable{

        /**
         * 文字颜色
         */
        public String textColor;
        /**
         * item id
         */
        public String id;
        /**
         * item 图标
         */
        public String icon;
        /**
         * item 名字
         */
        public String title;


    }

}
