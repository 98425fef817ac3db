/*
 * Shows the collect icon in the title's back-icon slot, sends its clicks to clickCollectCallback
 * and stores the state for scroll redraws. State 1 draws the selected icon in every mode. In mode
 * 1 the unselected icon follows the header opacity: dark once scrollAlpha is above 0 and white at
 * the top. Other modes use the dark unselected icon.
 */
package com.evsaria.newretail.Activity;

import com.evsaria.newretail.R;

final class ShowCollectIconTask implements Runnable {

    final WebUIDelegate delegate;
    private final int state;

    ShowCollectIconTask(WebUIDelegate delegate, int state) {
        this.delegate = delegate;
        this.state = state;
    }

    @Override
    public void run() {
        delegate.activity.titleFragment.setTitleContainerVisible(true);
        delegate.activity.titleFragment.setBackIconVisible(true);
        delegate.activity.titleFragment.setBackIconListener(new CollectClickListener(this));
        // Stored before drawing, so the mode 1 scroll callback redraws the same state later.
        delegate.activity.setCollectState(state);
        if (delegate.activity.displayMode == 1) {
            if (state == 1) {
                delegate.activity.titleFragment.setBackIconResource(R.drawable.product_collect_selected_white_icon);
            } else {
                if (delegate.activity.getScrollAlpha() > 0) {
                    delegate.activity.titleFragment.setBackIconResource(R.drawable.product_collect_not_selected_icon);
                } else {
                    delegate.activity.titleFragment.setBackIconResource(R.drawable.product_collect_not_selected_white_icon);
                }
            }
        } else {
            if (state == 1) {
                delegate.activity.titleFragment.setBackIconResource(R.drawable.product_collect_selected_white_icon);
            } else {
                delegate.activity.titleFragment.setBackIconResource(R.drawable.product_collect_not_selected_icon);
            }
        }
    }
}
