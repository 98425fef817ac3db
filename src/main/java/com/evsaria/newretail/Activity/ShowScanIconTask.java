/*
 * Shows the title's more icon and makes its click ask the page for a scan through
 * ScanClickListener.
 */
package com.evsaria.newretail.Activity;

final class ShowScanIconTask implements Runnable {

    final WebUIDelegate delegate;

    ShowScanIconTask(WebUIDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void run() {
        delegate.activity.titleFragment.setMoreIconVisible(true);
        delegate.activity.titleFragment.setMoreIconListener(new ScanClickListener(this));
    }
}
