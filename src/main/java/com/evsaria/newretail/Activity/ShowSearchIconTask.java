/*
 * Shows the scan-icon slot with the scan drawable. Outside mode 2 its click goes to
 * clickSearchIconCallback; mode 2 keeps the listener set in onCreate, which submits the search
 * text.
 */
package com.evsaria.newretail.Activity;

import com.evsaria.newretail.R;

final class ShowSearchIconTask implements Runnable {

    final WebUIDelegate delegate;

    ShowSearchIconTask(WebUIDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void run() {
        delegate.activity.titleFragment.setTitleContainerVisible(true);
        delegate.activity.titleFragment.setScanIconVisible(true);
        delegate.activity.titleFragment.setScanIconResource(R.drawable.product_scan_icon);
        if (delegate.activity.displayMode != 2) {//此界面scanicon固定为search
            delegate.activity.titleFragment.setScanIconListener(new SearchIconClickListener(this));
        }
    }
}
