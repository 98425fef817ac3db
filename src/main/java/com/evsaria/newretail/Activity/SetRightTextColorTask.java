/*
 * Posted by setRightTextColor to colour the right-side text that SetRightTextTask puts in the
 * title.
 */
package com.evsaria.newretail.Activity;

final class SetRightTextColorTask implements Runnable {

    private final WebUIDelegate delegate;
    private final String color;

    SetRightTextColorTask(WebUIDelegate delegate, String color) {
        this.delegate = delegate;
        this.color = color;
    }

    @Override
    public void run() {
        delegate.activity.titleFragment.setSubtitleColor(color);
    }
}
