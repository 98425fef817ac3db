/*
 * Click handler that ShowMessageIconTask installs on the message area; it calls
 * messageItemCallback if jsInterface exists when the click happens.
 */
package com.evsaria.newretail.Activity;

import android.view.View;

import com.evsaria.newretail.js.JavaScriptInterface;

final class MessageClickListener implements View.OnClickListener {

    private final ShowMessageIconTask task;

    MessageClickListener(ShowMessageIconTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        JavaScriptInterface jsInterface = task.delegate.activity.jsInterface;
        if (jsInterface != null) {
            jsInterface.messageItemCallback();
        }
    }
}
