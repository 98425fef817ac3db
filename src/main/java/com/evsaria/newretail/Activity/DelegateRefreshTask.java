/*
 * Posted by WebUIDelegate.delegateRefreshEnable to set refreshEnabled on the UI thread; while it
 * is false, pulls are refused and touch tracking stops.
 */
package com.evsaria.newretail.Activity;

import app.util2.AppLogger;

final class DelegateRefreshTask implements Runnable {

    private final WebUIDelegate delegate;
    private final boolean enable;

    DelegateRefreshTask(WebUIDelegate delegate, boolean enable) {
        this.delegate = delegate;
        this.enable = enable;
    }

    @Override
    public void run() {
        AppLogger.debug("BaseWebActivity", "delegateRefreshEnable = " + enable);
        delegate.activity.refreshEnabled = enable;
    }
}
