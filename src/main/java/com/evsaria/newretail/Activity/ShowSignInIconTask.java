/*
 * Shows the title's share-icon slot and sends its clicks to signInItemCallback through
 * SignInClickListener.
 */
package com.evsaria.newretail.Activity;

final class ShowSignInIconTask implements Runnable {

    final WebUIDelegate delegate;

    ShowSignInIconTask(WebUIDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void run() {
        delegate.activity.titleFragment.setShareIconVisible(true);
        delegate.activity.titleFragment.setShareIconListener(new SignInClickListener(this));
    }
}
