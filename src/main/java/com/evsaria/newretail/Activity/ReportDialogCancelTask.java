/*
 * Posted by WebUIDelegate.reportDialogCancel; it tells the page that the dialog was cancelled,
 * looks up jsInterface when it runs, and does nothing if it is null.
 */
package com.evsaria.newretail.Activity;

import com.evsaria.newretail.js.JavaScriptInterface;

final class ReportDialogCancelTask implements Runnable {

    private final WebUIDelegate delegate;

    ReportDialogCancelTask(WebUIDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void run() {
        JavaScriptInterface jsInterface = delegate.activity.jsInterface;
        if (jsInterface != null) {
            jsInterface.reportDialogCancel();
        }
    }
}
