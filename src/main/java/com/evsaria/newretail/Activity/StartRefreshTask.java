/*
 * Posted by WebUIDelegate.startRefresh to call autoRefresh with true on the pull-to-refresh layout
 * when the page asks for a refresh.
 */
package com.evsaria.newretail.Activity;

final class StartRefreshTask implements Runnable {

    private final WebUIDelegate delegate;

    StartRefreshTask(WebUIDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void run() {
        delegate.activity.ptrLayout.autoRefresh(true);
    }
}
