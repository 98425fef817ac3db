/*
 * Posted by WebUIDelegate.hideSearchView to hide the title's search field on the UI thread.
 */
package com.evsaria.newretail.Activity;

final class HideSearchViewTask implements Runnable {

    private final WebUIDelegate delegate;

    HideSearchViewTask(WebUIDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void run() {
        delegate.activity.titleFragment.hideSearchEdit();
    }
}
