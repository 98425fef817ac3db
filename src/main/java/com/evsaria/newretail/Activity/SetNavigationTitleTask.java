/*
 * Sets the title given by the page and records on webViewSettingHelp that a title was set, so
 * webViewSettingHelp must exist before this runs.
 */
package com.evsaria.newretail.Activity;

final class SetNavigationTitleTask implements Runnable {

    private final WebUIDelegate delegate;
    private final String title;

    SetNavigationTitleTask(WebUIDelegate delegate, String title) {
        this.delegate = delegate;
        this.title = title;
    }

    @Override
    public void run() {
        delegate.activity.titleFragment.setTitle(title);
        delegate.activity.webViewSettingHelp.setHasSetTitle(true);
    }
}
