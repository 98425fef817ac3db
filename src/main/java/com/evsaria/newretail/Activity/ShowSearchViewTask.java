/*
 * Posted by showSearchView to show the title's search field; HideSearchViewTask is its
 * counterpart.
 */
package com.evsaria.newretail.Activity;

final class ShowSearchViewTask implements Runnable {

    private final WebUIDelegate delegate;

    ShowSearchViewTask(WebUIDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void run() {
        delegate.activity.titleFragment.showSearchEdit();
    }
}
