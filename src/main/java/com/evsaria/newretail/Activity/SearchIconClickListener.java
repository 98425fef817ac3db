/*
 * Click handler that ShowSearchIconTask installs on the scan-icon slot outside mode 2; it logs the
 * click, then calls clickSearchIconCallback if jsInterface exists.
 */
package com.evsaria.newretail.Activity;

import app.util2.AppLogger;

import android.view.View;

import com.evsaria.newretail.js.JavaScriptInterface;

final class SearchIconClickListener implements View.OnClickListener {

    private final ShowSearchIconTask task;

    SearchIconClickListener(ShowSearchIconTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        AppLogger.info("BaseWebActivity", "setSearchIconListener onclick -->");
        JavaScriptInterface jsInterface = task.delegate.activity.jsInterface;
        if (jsInterface != null) {
            jsInterface.clickSearchIconCallback();
        }
    }
}
