/*
 * Ends the pull-to-refresh header once the page reports its refresh as done; posted by
 * WebUIDelegate.refreshComplete.
 */
package com.evsaria.newretail.Activity;

final class RefreshCompleteTask implements Runnable {

    private final WebUIDelegate delegate;

    RefreshCompleteTask(WebUIDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void run() {
        delegate.activity.ptrLayout.refreshComplete();
    }
}
