/*
 * Click handler for the more icon that ShowScanIconTask shows; it asks the page to scan by calling
 * scanCode with 0, and skips the call when jsInterface is null.
 */
package com.evsaria.newretail.Activity;

import android.view.View;

import com.evsaria.newretail.js.JavaScriptInterface;

final class ScanClickListener implements View.OnClickListener {

    private final ShowScanIconTask task;

    ScanClickListener(ShowScanIconTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        JavaScriptInterface jsInterface = task.delegate.activity.jsInterface;
        if (jsInterface != null) {
            jsInterface.scanCode(0);
        }
    }
}
