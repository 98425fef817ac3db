/*
 * Declares the UI operations that code in this package can ask a screen to perform: navigation bar
 * colour and title, right-hand items and icons, toolbar, pull-to-refresh, back handling, a search
 * view, tabs and the title bar. It has only method signatures, so each behaviour and its thread
 * rules come from the implementing class.
 */
package com.evsaria.newretail.js;

public interface UIDelegate {

    public void navigationColor(String color);
    public void navigationTitle(String title);
    public void navigationTitleColor(String color);
    public void showNavigation();
    public void hideNavigation();
    /**
     * The argument is a JSON string; its keys are set by the implementer, since none are parsed
     * here.
     */
    public void showRightItem(String jsonStr);
    public void hideRightItem();
    public void showHeadIcon(String name);
    public void hideToolbar();
    public void showToolbar(String jsonStr);
    public void refreshComplete();
    public void startRefresh();
    public void delegateRefreshEnable(boolean enable);
    public void forbidBack(boolean forbid);
    public void setLeftItemVisible(boolean visible);
    public void setRightText(String title);
    public void setRightTextColor(String color);
    /**
     * Takes a visibility flag together with an integer margin type; the meaning of each margin
     * value is defined only by the implementation.
     */
    public void setPlayBarVisible(boolean visible, int marginType);

    public void showSearchIcon();
    public void showMessageIcon(String num);
    public void showCollectIcon(int collected);
    public void showBookmarksIcon(boolean show);
    public void showScanIcon();
    public void showSignInIcon();
    public void showShareIcon();
    public void reportDialogSure();
    public void reportDialogCancel();
    public void setSearchHint(String hint);
    /**
     * The only member that returns a value, giving the search view's current text back to the
     * caller.
     */
    public String getSearchText();
    public void showSearchView();
    public void hideSearchView();

    public void changeTab(int index);
    public void showTitleBar();
    public void hideTitleBar();

}
