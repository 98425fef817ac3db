/*
 * Hides the title container and the mask view; ShowTitleBarTask shows the container again but
 * keeps the mask hidden.
 */
package com.evsaria.newretail.Activity;

import android.view.View;

final class HideTitleBarTask implements Runnable {

    private final WebUIDelegate delegate;

    HideTitleBarTask(WebUIDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void run() {
        delegate.activity.maskView.setVisibility(View.GONE);
        delegate.activity.titleContainer.setVisibility(View.GONE);
    }
}
