/*
 * Shows the title's right container with the given text, and makes a click on it call
 * textRightItemCallback through RightTextClickListener, which reads delegate.
 */
package com.evsaria.newretail.Activity;

final class SetRightTextTask implements Runnable {

    final WebUIDelegate delegate;
    private final String text;

    SetRightTextTask(WebUIDelegate delegate, String text) {
        this.delegate = delegate;
        this.text = text;
    }

    @Override
    public void run() {
        delegate.activity.titleFragment.setTitleContainerVisible(true);
        delegate.activity.titleFragment.setSubtitle(text);
        delegate.activity.titleFragment.setTitleContainerListener(new RightTextClickListener(this));
    }
}
