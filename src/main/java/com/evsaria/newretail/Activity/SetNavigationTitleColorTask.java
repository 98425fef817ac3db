/*
 * Posted through mainHandler by navigationTitleColor; the page's colour string is passed to the
 * fragment unchanged as the title text colour.
 */
package com.evsaria.newretail.Activity;

final class SetNavigationTitleColorTask implements Runnable {

    private final WebUIDelegate delegate;
    private final String color;

    SetNavigationTitleColorTask(WebUIDelegate delegate, String color) {
        this.delegate = delegate;
        this.color = color;
    }

    @Override
    public void run() {
        delegate.activity.titleFragment.setTitleColorValue(color);
    }
}
