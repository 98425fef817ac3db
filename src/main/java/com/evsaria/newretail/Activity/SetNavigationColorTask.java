/*
 * Applies a colour string from the page to the title bar, then to the status bar. Color.parseColor
 * throws IllegalArgumentException for a string it cannot parse, and by then the title bar colour
 * has already been set.
 */
package com.evsaria.newretail.Activity;

import app.util2.StatusBarUtils;

import android.graphics.Color;

//设置标题栏背景色
final class SetNavigationColorTask implements Runnable {

    private final WebUIDelegate delegate;
    private final String color;

    SetNavigationColorTask(WebUIDelegate delegate, String color) {
        this.delegate = delegate;
        this.color = color;
    }

    @Override
    public void run() {
        delegate.activity.titleFragment.setTitleBarColor(color);
        StatusBarUtils.applyStatusBar(delegate.activity, true, Color.parseColor(color));
    }
}
