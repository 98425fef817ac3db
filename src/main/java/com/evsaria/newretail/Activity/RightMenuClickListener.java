/*
 * Click handler for a menu-type right item. It reports the item's id to the page, then opens the
 * popup under the title container. It attaches a new MenuItemClickListener after each show, and
 * that listener reaches task, info and window through this object.
 */
package com.evsaria.newretail.Activity;

import android.view.View;

import com.evsaria.newretail.js.JavaScriptInterface;
import com.evsaria.newretail.model.navigationbar.RightItemInfo;
import com.evsaria.newretail.view.MenuPopWindow;

final class RightMenuClickListener implements View.OnClickListener {

    final ShowRightItemTask task;
    final RightItemInfo info;
    final MenuPopWindow window;

    RightMenuClickListener(ShowRightItemTask task, RightItemInfo info, MenuPopWindow window) {
        this.task = task;
        this.info = info;
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        JavaScriptInterface jsInterface = task.delegate.activity.jsInterface;
        if (jsInterface != null) {
            jsInterface.rightItemClick(info.id);
        }
        window.show(task.delegate.activity.titleContainer);
        window.setOnItemClickListener(new MenuItemClickListener(this));
    }
}
