/*
 * Shows the title container and hides the mask view; posted by WebUIDelegate.showTitleBar as the
 * counterpart of HideTitleBarTask.
 */
package com.evsaria.newretail.Activity;

import android.view.View;

final class ShowTitleBarTask implements Runnable {

    private final WebUIDelegate delegate;

    ShowTitleBarTask(WebUIDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void run() {
        delegate.activity.maskView.setVisibility(View.GONE);
        delegate.activity.titleContainer.setVisibility(View.VISIBLE);
    }
}
