/*
 * Receives the page's UI requests through the UIDelegate interface and applies them to the owning
 * BaseWebActivity. Most methods wrap the work in a small Runnable posted to the main thread. Some
 * post through webView, and those are dropped once onDestroy has cleared it; others use
 * mainHandler, which runs even without a WebView. changeTab, setPlayBarVisible, showToolbar,
 * hideToolbar and getSearchText act directly on the caller's thread. The posted tasks and the
 * listeners they install reach the activity through the package-visible activity field.
 */
package com.evsaria.newretail.Activity;

import app.util2.AppLogger;
import app.util2.IntentUtil;
import app.util2.JsonParser;
import app.util2.PrefsStore;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.evsaria.newretail.R;
import com.evsaria.newretail.fragment.CommonBottomFragment;
import com.evsaria.newretail.js.UIDelegate;
import com.evsaria.newretail.model.navigationbar.BottomBarInfo;

final class WebUIDelegate implements UIDelegate {

    /**
     * Package-visible so that the tasks and listeners in this package can read the activity's
     * fields through the delegate.
     */
    final BaseWebActivity activity;

    WebUIDelegate(BaseWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void changeTab(int index) {
        // Opens the main activity at the given tab index, using hostActivity as the context.
        IntentUtil.openMainActivityAtTab(activity.hostActivity, index);
    }

    @Override
    public void showScanIcon() {
        if (activity.webView != null) {
            // Each webView.post call is skipped while webView is null, so requests made after
            // onDestroy are dropped rather than queued.
            activity.webView.post(new ShowScanIconTask(this));
        }
    }

    //普通text 右侧菜单
    @Override
    public void setRightText(String text) {
        if (activity.webView != null) {
            activity.webView.post(new SetRightTextTask(this, text));
        }
    }

    @Override
    public void setRightTextColor(String color) {
        if (activity.webView != null) {
            activity.webView.post(new SetRightTextColorTask(this, color));
        }
    }

    @Override
    public void showNavigation() {
        if (activity.webView != null) {
            activity.webView.post(new ShowNavigationTask(this));
        }
    }

    @Override
    public void navigationTitle(String title) {
        // Posted through mainHandler instead of webView, so it still runs when webView is null.
        activity.mainHandler.post(new SetNavigationTitleTask(this, title));
    }

    @Override
    public void showRightItem(final String param) {
        activity.mainHandler.post(new ShowRightItemTask(this, param));
    }

    @Override
    public void hideRightItem() {
        activity.mainHandler.post(new HideRightItemTask(this));
    }

    @Override
    public void hideNavigation() {
        if (activity.webView != null) {
            activity.webView.post(new HideNavigationTask(this));
        }
    }

    @Override
    public void showTitleBar() {
        if (activity.webView != null) {
            activity.webView.post(new ShowTitleBarTask(this));
        }
    }

    @Override
    public void hideTitleBar() {
        if (activity.webView != null) {
            activity.webView.post(new HideTitleBarTask(this));
        }
    }

    @Override
    public void forbidBack(final boolean forbid) {
        if (activity.webView != null) {
            activity.webView.post(new ForbidBackTask(this, forbid));
        }
    }

    @Override
    public void navigationTitleColor(final String color) {
        activity.mainHandler.post(new SetNavigationTitleColorTask(this, color));
    }

    @Override
    public void navigationColor(final String color) {
        activity.mainHandler.post(new SetNavigationColorTask(this, color));
    }


    /**
     * 设置左侧返回按钮是否显示
     *
     * @param visible
     */
    @Override
    public void setLeftItemVisible(final boolean visible) {
        activity.mainHandler.post(new SetLeftItemVisibleTask(this, visible));
    }

    /**
     * 设置播放条是否显示
     *
     * @param visible    是否显示
     * @param marginType 底部边距样式（0表示底部边距10dp，否则60dp）
     */
    @Override
    public void setPlayBarVisible(boolean visible, int marginType) {
        // Called directly, not posted; the show or hide it triggers is itself posted with a 100 ms
        // delay. Showing stores the wish and the margin type even when the user setting hides the
        // bar, so that later scroll or broadcast events can show it. Hiding clears the wish and
        // requests a hide.
        if (visible) {
            activity.setPlayBarVisible(true);
            activity.setPlayBarMargin(marginType);
            if (PrefsStore.getInstance().isShowPlaybar()) {
                activity.requestShowPlayBar(marginType);
            }
        } else {
            activity.setPlayBarVisible(false);
            activity.requestHidePlayBar();
        }
    }

    //触发界面上的刷新操作
    @Override
    public void startRefresh() {
        if (activity.webView != null) {
            activity.webView.post(new StartRefreshTask(this));
        }
    }

    @Override
    public void delegateRefreshEnable(final boolean enable) {
        if (activity.webView != null) {
            activity.webView.post(new DelegateRefreshTask(this, enable));
        }
    }

    @Override
    public void refreshComplete() {
        if (activity.webView != null) {
            activity.webView.post(new RefreshCompleteTask(this));
        }
    }

    @Override
    public void showToolbar(final String navigationModel) {
        // Each call parses the JSON and replaces whatever sits in web_layout_bottom with a new
        // fragment. A parse or transaction failure is caught and logged, leaving the current
        // bottom bar in place.
        try {
            BottomBarInfo bottomBarInfo = JsonParser.fromJson(navigationModel, BottomBarInfo.class);
            activity.bottomFragment = CommonBottomFragment.newInstance(bottomBarInfo);
            activity.bottomFragment.setListener(new BottomItemClickListener(WebUIDelegate.this));
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.web_layout_bottom, activity.bottomFragment, "bottom_container")
                    .commitAllowingStateLoss();
        } catch (Exception e) {
            AppLogger.info("BaseWebActivity", "showBottombar : " + e);//底部帶導航列
        }
    }

    //隐藏toolbar
    @Override
    public void hideToolbar() {
        // Acts only if showToolbar has created a fragment at some point; bottomFragment keeps its
        // reference after a hide, so a later hide repeats the replacement.
        if (null != activity.bottomFragment) {
            //做个空 fragment 替换
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.web_layout_bottom, new Fragment(), "bottom_container")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void showSearchIcon() {
        if (activity.webView != null) {
            // Delayed 50 ms, like the title setup in onCreate; with equal delays on the main
            // looper, a request made after that setup was posted runs after it.
            activity.webView.postDelayed(new ShowSearchIconTask(this), 50);
        }
    }

    @Override
    public void showCollectIcon(int code) {
        if (activity.webView != null) {
            activity.webView.postDelayed(new ShowCollectIconTask(this, code), 50);
        }
    }

    @Override
    public void showBookmarksIcon(boolean isMark) {
        if (activity.webView != null) {
            activity.webView.postDelayed(new ShowBookmarksIconTask(this, isMark), 50);
        }
    }

    @Override
    public void showShareIcon() {
        if (activity.webView != null) {
            activity.webView.postDelayed(new ShowShareIconTask(this), 50);
        }
    }

    @Override
    public void showSignInIcon() {
        if (activity.webView != null) {
            activity.webView.post(new ShowSignInIconTask(this));
        }
    }

    @Override
    public void showHeadIcon(final String iconName) {
        // A null or empty name is ignored inside the posted block.
        activity.mainHandler.post(() -> {
            if (!TextUtils.isEmpty(iconName)) {
                activity.titleFragment.setTitleMenus(iconName);
            }
        });
    }

    @Override
    public String getSearchText() {
        // Read straight from the fragment on the caller's thread, not posted, so that a value can
        // be returned.
        return activity.titleFragment.getSearchText();
    }

    @Override
    public void showSearchView() {
        if (activity.webView != null) {
            activity.webView.post(new ShowSearchViewTask(this));
        }
    }

    @Override
    public void hideSearchView() {
        if (activity.webView != null) {
            activity.webView.post(new HideSearchViewTask(this));
        }
    }

    @Override
    public void setSearchHint(String hint) {
        if (activity.webView != null) {
            activity.webView.post(new SetSearchHintTask(this, hint));
        }
    }

    /**
     * 消息图标
     *
     * @param badge
     */
    @Override
    public void showMessageIcon(String badge) {
        if (activity.webView != null) {
            activity.webView.post(new ShowMessageIconTask(this, badge));
        }
    }

    /**
     * 通知web对话框已确认
     */
    @Override
    public void reportDialogSure() {
        if (activity.webView != null) {
            // Posted so that the callback into the page runs on the UI thread after the current
            // message.
            activity.webView.post(new ReportDialogSureTask(this));
        }
    }

    /**
     * 通知web对话框已取消
     */
    @Override
    public void reportDialogCancel() {
        if (activity.webView != null) {
            activity.webView.post(new ReportDialogCancelTask(this));
        }
    }

}
