/*
 * Posted by WebUIDelegate.reportDialogSure; it tells the page the dialog was confirmed, or does
 * nothing while jsInterface is null.
 */
package com.evsaria.newretail.Activity;

import com.evsaria.newretail.js.JavaScriptInterface;

final class ReportDialogSureTask implements Runnable {

    private final WebUIDelegate delegate;

    ReportDialogSureTask(WebUIDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void run() {
        JavaScriptInterface jsInterface = delegate.activity.jsInterface;
        if (jsInterface != null) {
            jsInterface.reportDialogSure();
        }
    }
}
