/*
 * Click handler that ShowSignInIconTask installs; it calls signInItemCallback, reading jsInterface
 * at click time and ignoring clicks while it is null.
 */
package com.evsaria.newretail.Activity;

import android.view.View;

import com.evsaria.newretail.js.JavaScriptInterface;

final class SignInClickListener implements View.OnClickListener {

    private final ShowSignInIconTask task;

    SignInClickListener(ShowSignInIconTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        JavaScriptInterface jsInterface = task.delegate.activity.jsInterface;
        if (jsInterface != null) {
            jsInterface.signInItemCallback();
        }
    }
}
