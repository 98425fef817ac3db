/*
 * Click handler for the share icon that ShowShareIconTask puts in the title's close-icon slot; it
 * logs the click, then calls clickShareCallback when jsInterface exists.
 */
package com.evsaria.newretail.Activity;

import app.util2.AppLogger;

import android.view.View;

import com.evsaria.newretail.js.JavaScriptInterface;

final class ShareClickListener implements View.OnClickListener {

    private final ShowShareIconTask task;

    ShareClickListener(ShowShareIconTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        AppLogger.info("BaseWebActivity", "setShareListener onclick -->");
        JavaScriptInterface jsInterface = task.delegate.activity.jsInterface;
        if (jsInterface != null) {
            jsInterface.clickShareCallback();
        }
    }
}
