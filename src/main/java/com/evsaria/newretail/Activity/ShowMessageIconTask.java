/*
 * Sets the badge text of the title's message area and sends its clicks to messageItemCallback
 * through MessageClickListener.
 */
package com.evsaria.newretail.Activity;

final class ShowMessageIconTask implements Runnable {

    final WebUIDelegate delegate;
    private final String badge;

    ShowMessageIconTask(WebUIDelegate delegate, String badge) {
        this.delegate = delegate;
        this.badge = badge;
    }

    @Override
    public void run() {
        delegate.activity.titleFragment.setBadgeText(badge);
        delegate.activity.titleFragment.setRightAreaListener(new MessageClickListener(this));
    }
}
