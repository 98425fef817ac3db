/*
 * Click handler that ShowBookmarksIconTask installs on the bookmark icon. It logs the click, then
 * calls clickMarkCallback on the jsInterface current at click time, and skips the call when there
 * is none.
 */
package com.evsaria.newretail.Activity;

import app.util2.AppLogger;

import android.view.View;

import com.evsaria.newretail.js.JavaScriptInterface;

final class MarkClickListener implements View.OnClickListener {

    private final ShowBookmarksIconTask task;

    MarkClickListener(ShowBookmarksIconTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        AppLogger.info("BaseWebActivity", "setMarkListener onclick -->");
        JavaScriptInterface jsInterface = task.delegate.activity.jsInterface;
        if (jsInterface != null) {
            jsInterface.clickMarkCallback();
        }
    }
}
