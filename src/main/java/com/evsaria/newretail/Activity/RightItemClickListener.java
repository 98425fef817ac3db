/*
 * Click handler for an icon-type right item. It sends the item's id, taken from the RightItemInfo
 * parsed when the task ran, to rightItemClick, and ignores taps while jsInterface is null.
 */
package com.evsaria.newretail.Activity;

import android.view.View;

import com.evsaria.newretail.js.JavaScriptInterface;
import com.evsaria.newretail.model.navigationbar.RightItemInfo;

final class RightItemClickListener implements View.OnClickListener {

    private final ShowRightItemTask task;
    private final RightItemInfo info;

    RightItemClickListener(ShowRightItemTask task, RightItemInfo info) {
        this.task = task;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        JavaScriptInterface jsInterface = task.delegate.activity.jsInterface;
        if (jsInterface != null) {
            jsInterface.rightItemClick(info.id);
        }
    }
}
