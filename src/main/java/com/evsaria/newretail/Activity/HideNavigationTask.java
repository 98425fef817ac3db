/*
 * Hides the title fragment and records navigationVisible as false, so that onResume in mode 1
 * restores the scroll-based status bar alpha.
 */
package com.evsaria.newretail.Activity;

final class HideNavigationTask implements Runnable {

    private final WebUIDelegate delegate;

    HideNavigationTask(WebUIDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void run() {
        delegate.activity.setNavigationVisible(false);
        delegate.activity.titleFragment.hide(delegate.activity.hostActivity, delegate.activity.titleContainer);
    }
}
