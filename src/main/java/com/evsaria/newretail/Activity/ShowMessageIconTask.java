package com.evsaria.newretail.Activity;

/**
 * The badge text is shown as given; the whole right area becomes the tap target.
 */
final class ShowMessageIconTask implements Runnable {

    final WebUIDelegate delegate;
    private final String icon;

    ShowMessageIconTask(WebUIDelegate delegate, String icon) {
        this.delegate = delegate;
        this.icon = icon;
    }

    @Override
    public void run() {
        delegate.activity.titleFragment.setBadgeText(icon);
        delegate.activity.titleFragment.setRightAreaListener(new MessageClickListener(this));
    }
}
