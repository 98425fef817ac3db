/*
 * Posted by WebUIDelegate.forbidBack to set backForbidden; while it is true, the activity swallows
 * back presses and the Back key.
 */
package com.evsaria.newretail.Activity;

final class ForbidBackTask implements Runnable {

    private final WebUIDelegate delegate;
    private final boolean forbid;

    ForbidBackTask(WebUIDelegate delegate, boolean forbid) {
        this.delegate = delegate;
        this.forbid = forbid;
    }

    @Override
    public void run() {
        delegate.activity.backForbidden = forbid;
    }
}
