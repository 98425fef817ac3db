/*
 * Click handler for the right text that SetRightTextTask sets; it calls textRightItemCallback on
 * the current jsInterface, or does nothing while that is null.
 */
package com.evsaria.newretail.Activity;

import android.view.View;

import com.evsaria.newretail.js.JavaScriptInterface;

final class RightTextClickListener implements View.OnClickListener {

    private final SetRightTextTask task;

    RightTextClickListener(SetRightTextTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        JavaScriptInterface jsInterface = task.delegate.activity.jsInterface;
        if (jsInterface != null) {
            jsInterface.textRightItemCallback();
        }
    }
}
