/*
 * Carries out the page's requests to change the native UI of a BaseWebFragment: title, colors,
 * header icons, the right-side item and menu, the search box, refresh state and the active tab.
 * Each request that touches a view is posted to the fragment's handler or to its web view and runs
 * later on that queue. The web-view posts are skipped once onDestroy has nulled webView. Clicks
 * wired here call back into the page through the fragment's javaScriptInterface, which is checked
 * for null at click time. Several methods replace the same title-container click listener, so the
 * last one called decides what a tap reports.
 */
package com.evsaria.newretail.fragment;

import app.util2.AppLogger;
import app.util2.JsonParser;
import app.util2.StatusBarUtils;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.evsaria.newretail.Activity.MainActivity;
import com.evsaria.newretail.js.UIDelegate;
import com.evsaria.newretail.model.navigationbar.RightItemInfo;
import com.evsaria.newretail.view.MenuPopWindow;

public class UIDelegateImpl implements UIDelegate {

    public final BaseWebFragment fragment;

    public UIDelegateImpl(BaseWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void showNavigation() {
        // Showing is delayed by 100 ms, but hiding is posted at once. A hide requested within 100
        // ms after a show therefore runs first, and the bar ends up shown. Both re-check the
        // activity when they run, because the fragment may have been detached in the meantime.
        if (null != fragment.webView) {
            fragment.webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fragment.getActivity() != null) {
                        fragment.titleFragment.show(fragment.getActivity(), null);
                    }
                }
            }, 100);
        }
    }

    @Override
    public void hideNavigation() {
        if (null != fragment.webView) {
            fragment.webView.post(new Runnable() {
                @Override
                public void run() {
                    if (fragment.getActivity() != null) {
                        fragment.titleFragment.hide(fragment.getActivity(), null);
                    }
                }
            });
        }
    }

    @Override
    public void showRightItem(String detail) {
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                // The detail JSON picks one of three layouts by its type: hide, a single icon, or
                // an icon that opens a menu. An empty detail or an unknown type changes nothing,
                // and a parse failure or a missing type is caught and logged.
                if (!TextUtils.isEmpty(detail)) {
                    try {
                        RightItemInfo rightItemInfo = JsonParser.fromJson(detail, RightItemInfo.class);
                        /*判断导航栏右侧功能操作事项，右侧的按钮的渲染调整*/
                        if (rightItemInfo.type.equals(RightItemInfo.TYPE_HIDE)) {
                            // Only the container is hidden; the click listener it had stays
                            // attached.
                            fragment.titleFragment.setTitleContainerVisible(false);
                            return;
                        } else if (rightItemInfo.type.equals(RightItemInfo.TYPE_ICON)) {
                            fragment.titleFragment.setTitleContainerVisible(true);
                            // Both the icon and the id sent on click come from this detail; the
                            // listener captures rightItemInfo.
                            fragment.titleFragment.setBannerImage(rightItemInfo.icon);
                            /* 右上角事项图标的点击事件 */
                            fragment.titleFragment.setTitleContainerListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (null != fragment.javaScriptInterface) {
                                        fragment.javaScriptInterface.rightItemClick(rightItemInfo.id);
                                    }
                                }
                            });
                            return;
                        } else if (rightItemInfo.type.equals(RightItemInfo.TYPE_MENU)) {
                            fragment.titleFragment.setTitleContainerVisible(true);
                            fragment.titleFragment.setSubtitle("");
                            fragment.titleFragment.setBannerImage(rightItemInfo.icon);
                            // With an empty or missing popup list the icon is shown but no
                            // listener is set, so a tap keeps whatever listener an earlier call
                            // installed.
                            if (null == rightItemInfo.popup || rightItemInfo.popup.size() == 0) {
                                return;
                            }
                            // One window is built per showRightItem call and reused for every tap.
                            final MenuPopWindow window = fragment.createMenuPopWindow(rightItemInfo.popup);
                            /* 右上角事项图标的点击事件 */
                            fragment.titleFragment.setTitleContainerListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (window == null) {
                                        return;
                                    }
                                    // The item tap is reported before the menu opens. The item
                                    // listener is set again on each opening; it reports the tapped
                                    // entry's id by position and then closes the menu.
                                    if (null != fragment.javaScriptInterface) {
                                        fragment.javaScriptInterface.rightItemClick(rightItemInfo.id);
                                    }
                                    window.show(fragment.getRootLayout());
                                    window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            if (null != fragment.javaScriptInterface) {
                                                fragment.javaScriptInterface.rightMenuItemClick(rightItemInfo.popup.get(position).id);
                                            }
                                            window.dismiss();
                                        }
                                    });
                                }
                            });
                            return;
                        }
                    } catch (Exception e) {
                        AppLogger.info(fragment.tag, "showRightItem Exception : " + e);
                    }
                }
            }
        });
    }

    @Override
    public void hideRightItem() {
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                fragment.titleFragment.setTitleContainerVisible(false);
            }
        });
    }

    @Override
    public void showToolbar(String navigations) {
    }

    @Override
    public void hideToolbar() {

    }

    @Override
    public void changeTab(final int index) {
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                // Only a MainActivity host switches tabs. With any other activity, or when the
                // fragment is detached, the request is dropped.
                if (fragment.getActivity() instanceof MainActivity) {
                    ((MainActivity) fragment.getActivity()).changeTab(index);
                }
            }
        });
    }

    @Override
    public void refreshComplete() {
        if (null != fragment.webView) {
            fragment.webView.post(new Runnable() {
                @Override
                public void run() {
                    // Ends the refresh started by a pull or by startRefresh.
                    fragment.ptrLayout.refreshComplete();
                }
            });
        }
    }

    @Override
    public void navigationColor(final String color) {
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                // The color is also stored on the fragment, so onHiddenChanged reapplies it when
                // the page is shown again. It must be a form Color.parseColor accepts, such as
                // #RRGGBB.
                fragment.titleFragment.setTitleBarColor(color);
                fragment.setNavigationBarColor(color);
                if (fragment.getActivity() != null) {
                    StatusBarUtils.applyStatusBar(fragment.getActivity(), true, Color.parseColor(color));
                }
            }
        });
    }

    @Override
    public void navigationTitle(final String title) {
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                fragment.titleFragment.setTitle(title);
            }
        });
    }

    @Override
    public void navigationTitleColor(final String navigationTitleColor) {
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                fragment.titleFragment.setTitleColorValue(navigationTitleColor);
            }
        });
    }

    @Override
    public void showHeadIcon(final String icons) {
        // The raw value is logged before the empty check, and an empty value leaves the header
        // icons as they were.
        AppLogger.info(fragment.tag, icons);
        fragment.handler.post(() -> {
                    if (TextUtils.isEmpty(icons)) {
                        return;
                    }
                    fragment.titleFragment.setTitleMenus(icons);
                }
        );
    }

    @Override
    public void setLeftItemVisible(final boolean visible) {
        fragment.handler.post(new Runnable() {
            @Override
            public void run() {
                fragment.titleFragment.setLeftIconVisible(visible);
            }
        });
    }

    @Override
    public void showShareIcon() {
    }

    @Override
    public void showCollectIcon(final int collectFlag) {
    }

    @Override
    public void showBookmarksIcon(final boolean isBookmark) {
    }

    @Override
    public void showScanIcon() {
        if (null != fragment.webView) {
            fragment.webView.post(new Runnable() {
                @Override
                public void run() {
                    // The more icon is reused as a scan button; a tap calls the bridge's scanCode
                    // with 0.
                    fragment.titleFragment.setMoreIconVisible(true);
                    fragment.titleFragment.setMoreIconListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != fragment.javaScriptInterface) {
                                fragment.javaScriptInterface.scanCode(0);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void showSearchIcon() {
    }

    @Override
    public void forbidBack(final boolean forbid) {
    }

    @Override
    public void showMessageIcon(final String text) {
        if (null != fragment.webView) {
            fragment.webView.post(new Runnable() {
                @Override
                public void run() {
                    // The badge shows the given text, and a tap on the right area reports a
                    // message tap to the page.
                    fragment.titleFragment.setBadgeText(text);
                    fragment.titleFragment.setRightAreaListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != fragment.javaScriptInterface) {
                                fragment.javaScriptInterface.messageItemCallback();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void showSignInIcon() {
        if (null != fragment.webView) {
            fragment.webView.post(new Runnable() {
                @Override
                public void run() {
                    // The share icon slot serves as the sign-in button.
                    fragment.titleFragment.setShareIconVisible(true);
                    fragment.titleFragment.setShareIconListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != fragment.javaScriptInterface) {
                                fragment.javaScriptInterface.signInItemCallback();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void showTitleBar() {
        if (null != fragment.webView) {
            fragment.webView.post(new Runnable() {
                @Override
                public void run() {
                    // Both title-bar calls hide the empty view; they differ only in the navigation
                    // container's visibility.
                    fragment.getEmptyView().setVisibility(View.GONE);
                    fragment.getRootLayout().setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void hideTitleBar() {
        if (null != fragment.webView) {
            fragment.webView.post(new Runnable() {
                @Override
                public void run() {
                    fragment.getEmptyView().setVisibility(View.GONE);
                    fragment.getRootLayout().setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void startRefresh() {
        if (null != fragment.webView) {
            fragment.webView.post(new Runnable() {
                @Override
                public void run() {
                    // Starts a refresh from code. PtrFrameLayout then calls onRefreshBegin, which
                    // asks the page to refresh.
                    fragment.ptrLayout.autoRefresh(true);
                }
            });
        }
    }

    @Override
    public String getSearchText() {
        // Read directly without posting, so the title fragment is touched on the calling thread.
        return fragment.titleFragment.getSearchText();
    }

    @Override
    public void showSearchView() {
        if (null != fragment.webView) {
            fragment.webView.post(new Runnable() {
                @Override
                public void run() {
                    fragment.titleFragment.showSearchEdit();
                }
            });
        }
    }

    @Override
    public void hideSearchView() {
        if (null != fragment.webView) {
            fragment.webView.post(new Runnable() {
                @Override
                public void run() {
                    fragment.titleFragment.hideSearchEdit();
                }
            });
        }
    }

    @Override
    public void setRightTextColor(final String value) {
        if (null != fragment.webView) {
            fragment.webView.post(new Runnable() {
                @Override
                public void run() {
                    fragment.titleFragment.setSubtitleColor(value);
                }
            });
        }
    }

    @Override
    public void reportDialogSure() {
        if (null != fragment.webView) {
            fragment.webView.post(new Runnable() {
                @Override
                public void run() {
                    // Dialog answers return to the page after a pass through the web view's queue.
                    if (null != fragment.javaScriptInterface) {
                        fragment.javaScriptInterface.reportDialogSure();
                    }
                }
            });
        }
    }

    @Override
    public void reportDialogCancel() {
        if (null != fragment.webView) {
            fragment.webView.post(new Runnable() {
                @Override
                public void run() {
                    if (null != fragment.javaScriptInterface) {
                        fragment.javaScriptInterface.reportDialogCancel();
                    }
                }
            });
        }
    }

    @Override
    public void setSearchHint(final String value) {
        if (null != fragment.webView) {
            fragment.webView.post(new Runnable() {
                @Override
                public void run() {
                    fragment.titleFragment.setSearchHint(value);
                }
            });
        }
    }

    @Override
    public void delegateRefreshEnable(final boolean isEnable) {
        if (null != fragment.webView) {
            fragment.webView.post(new Runnable() {
                @Override
                public void run() {
                    // Written on the main thread, where the touch listener and checkCanDoRefresh
                    // read it.
                    AppLogger.debug(fragment.tag, "delegateRefreshEnable = " + isEnable);
                    fragment.refreshEnabled = isEnable;
                }
            });
        }
    }

    @Override
    public void setRightText(final String value) {
        if (null != fragment.webView) {
            fragment.webView.post(new Runnable() {
                @Override
                public void run() {
                    // Shows the text in the title container and takes over its click, replacing a
                    // listener set by showRightItem; a later showRightItem replaces this one in
                    // turn.
                    fragment.titleFragment.setTitleContainerVisible(true);
                    fragment.titleFragment.setSubtitle(value);
                    fragment.titleFragment.setTitleContainerListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (null != fragment.javaScriptInterface) {
                                        fragment.javaScriptInterface.textRightItemCallback();
                                    }
                                }
                            }
                    );
                }
            });
        }
    }

    @Override
    public void setPlayBarVisible(boolean visible, int mediaType) {
    }
}
