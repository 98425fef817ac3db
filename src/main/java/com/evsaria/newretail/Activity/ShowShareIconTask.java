/*
 * Shows the share icon in the title's close-icon slot and sends its clicks to clickShareCallback.
 * In mode 1 the drawable follows the header opacity: dark once scrollAlpha is above 0 and white
 * while the header is transparent, as the scroll callback sets it. Other modes use the dark icon.
 */
package com.evsaria.newretail.Activity;

import com.evsaria.newretail.R;

final class ShowShareIconTask implements Runnable {

    final WebUIDelegate delegate;

    ShowShareIconTask(WebUIDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void run() {
        delegate.activity.titleFragment.setTitleContainerVisible(true);
        delegate.activity.titleFragment.setCloseIconVisible(true);
        delegate.activity.titleFragment.setCloseIconListener(new ShareClickListener(this));
        if (delegate.activity.displayMode == 1) {
            if (delegate.activity.getScrollAlpha() > 0) {
                delegate.activity.titleFragment.setCloseIconResource(R.drawable.product_share_icon);
            } else {
                delegate.activity.titleFragment.setCloseIconResource(R.drawable.product_share_white_icon);
            }
        } else {
            delegate.activity.titleFragment.setCloseIconResource(R.drawable.product_share_icon);
        }
    }
}
