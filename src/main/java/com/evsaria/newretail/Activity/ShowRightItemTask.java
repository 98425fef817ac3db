/*
 * Sets up the title's right side from page JSON parsed into RightItemInfo, and an empty string
 * does nothing. The type hide hides the container. The type icon shows the icon and reports clicks
 * by id. The type menu shows the icon with empty text and attaches a popup built from the popup
 * list, but it stops without a click handler when that list is null or empty. Any other type
 * leaves the title unchanged.
 */
package com.evsaria.newretail.Activity;

import app.util2.JsonParser;

import android.text.TextUtils;

import com.evsaria.newretail.model.navigationbar.RightItemInfo;
import com.evsaria.newretail.view.MenuPopWindow;

final class ShowRightItemTask implements Runnable {

    final WebUIDelegate delegate;
    private final String json;

    ShowRightItemTask(WebUIDelegate delegate, String json) {
        this.delegate = delegate;
        this.json = json;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        RightItemInfo rightItemInfo = JsonParser.fromJson(json, RightItemInfo.class);
        if ("hide".equals(rightItemInfo.type)) {
            delegate.activity.titleFragment.setTitleContainerVisible(false);
        } else if ("icon".equals(rightItemInfo.type)) {
            delegate.activity.titleFragment.setTitleContainerVisible(true);
            delegate.activity.titleFragment.setBannerImage(rightItemInfo.icon);
            delegate.activity.titleFragment.setTitleContainerListener(new RightItemClickListener(this, rightItemInfo));
        } else if ("menu".equals(rightItemInfo.type)) {
            delegate.activity.titleFragment.setTitleContainerVisible(true);
            delegate.activity.titleFragment.setSubtitle("");
            delegate.activity.titleFragment.setBannerImage(rightItemInfo.icon);
            if (rightItemInfo.popup == null || rightItemInfo.popup.size() == 0) {
                return;
            }
            // A new full-screen popup is built on each run, and the listener holds the only
            // reference to it.
            MenuPopWindow menuPopWindow = delegate.activity.createMenuPopWindow(rightItemInfo.popup);
            delegate.activity.titleFragment.setTitleContainerListener(new RightMenuClickListener(this, rightItemInfo, menuPopWindow));
        }

    }
}
