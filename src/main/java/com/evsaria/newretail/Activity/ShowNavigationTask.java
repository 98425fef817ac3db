/*
 * Shows the title fragment and records navigationVisible as true, so that onResume in mode 1 sets
 * the status bar fully opaque.
 */
package com.evsaria.newretail.Activity;

final class ShowNavigationTask implements Runnable {

    private final WebUIDelegate delegate;

    ShowNavigationTask(WebUIDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void run() {
        delegate.activity.setNavigationVisible(true);
        delegate.activity.titleFragment.show(delegate.activity.hostActivity, delegate.activity.titleContainer);
    }
}
