/*
 * Click handler that ShowCollectIconTask installs on the collect icon; it tells the page through
 * clickCollectCallback, reading jsInterface at click time and doing nothing while it is null.
 */
package com.evsaria.newretail.Activity;

import android.view.View;

import com.evsaria.newretail.js.JavaScriptInterface;

final class CollectClickListener implements View.OnClickListener {

    private final ShowCollectIconTask task;

    CollectClickListener(ShowCollectIconTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        JavaScriptInterface jsInterface = task.delegate.activity.jsInterface;
        if (jsInterface != null) {
            jsInterface.clickCollectCallback();
        }
    }
}
