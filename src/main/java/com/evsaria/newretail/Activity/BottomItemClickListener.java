/*
 * Forwards a tap on the bottom navigation bar to the page by passing the item's id to
 * barItemClick. jsInterface is looked up through the delegate at click time, and taps are dropped
 * while it is null.
 */
package com.evsaria.newretail.Activity;

import com.evsaria.newretail.fragment.CommonBottomFragment;
import com.evsaria.newretail.js.JavaScriptInterface;
import com.evsaria.newretail.model.navigationbar.BottomBarInfo;

final class BottomItemClickListener implements CommonBottomFragment.OnBottomItemClickListener {

    private final WebUIDelegate delegate;

    BottomItemClickListener(WebUIDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onItemClick(BottomBarInfo.BottomItemInfo info) {
        JavaScriptInterface jsInterface = delegate.activity.jsInterface;
        if (jsInterface != null) {
            jsInterface.barItemClick(info.id);
        }
    }
}
