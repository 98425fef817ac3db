/*
 * Shows the bookmark toggle in the title's help-icon slot: a false isMark draws channel_show_icon
 * and a true one draws channel_show_icon_hidden. Each run passes a new MarkClickListener to the
 * fragment, whose clicks reach clickMarkCallback.
 */
package com.evsaria.newretail.Activity;

import com.evsaria.newretail.R;

final class ShowBookmarksIconTask implements Runnable {

    final WebUIDelegate delegate;
    private final boolean isMark;

    ShowBookmarksIconTask(WebUIDelegate delegate, boolean isMark) {
        this.delegate = delegate;
        this.isMark = isMark;
    }

    @Override
    public void run() {
        delegate.activity.titleFragment.setTitleContainerVisible(true);
        delegate.activity.titleFragment.setHelpIconVisible(true);
        if (!isMark) {
            delegate.activity.titleFragment.setHelpIconResource(R.drawable.channel_show_icon);
        } else {
            delegate.activity.titleFragment.setHelpIconResource(R.drawable.channel_show_icon_hidden);
        }
        delegate.activity.titleFragment.setHelpIconListener(new MarkClickListener(this));
    }
}
