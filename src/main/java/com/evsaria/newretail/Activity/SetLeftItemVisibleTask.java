/*
 * Shows or hides the title's left icon. The 50 ms title setup in onCreate sets it visible, so a
 * hide that runs before that setup is undone.
 */
package com.evsaria.newretail.Activity;

final class SetLeftItemVisibleTask implements Runnable {

    private final WebUIDelegate delegate;
    private final boolean visible;

    SetLeftItemVisibleTask(WebUIDelegate delegate, boolean visible) {
        this.delegate = delegate;
        this.visible = visible;
    }

    @Override
    public void run() {
        delegate.activity.titleFragment.setLeftIconVisible(visible);
    }
}
