/*
 * Hides the title's right-side container, undoing SetRightTextTask or ShowRightItemTask; posted by
 * WebUIDelegate.hideRightItem.
 */
package com.evsaria.newretail.Activity;

final class HideRightItemTask implements Runnable {

    private final WebUIDelegate delegate;

    HideRightItemTask(WebUIDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void run() {
        delegate.activity.titleFragment.setTitleContainerVisible(false);
    }
}
