/*
 * Posted by setSearchHint to set the placeholder text of the title's search field on the UI
 * thread.
 */
package com.evsaria.newretail.Activity;

final class SetSearchHintTask implements Runnable {

    private final WebUIDelegate delegate;
    private final String hint;

    SetSearchHintTask(WebUIDelegate delegate, String hint) {
        this.delegate = delegate;
        this.hint = hint;
    }

    @Override
    public void run() {
        delegate.activity.titleFragment.setSearchHint(hint);
    }
}
