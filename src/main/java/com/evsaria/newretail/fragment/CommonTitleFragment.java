/*
 * Builds a shared title bar from one layout and lets the host change every part of it: icons,
 * title text or title icon, subtitle, banner, badge, search field, and two horizontal menu rows
 * filled from JSON. Clicks on the fixed icons go to per-icon View.OnClickListener fields, which
 * are read only at click time. Menu item clicks, scan results, search button taps and view
 * creation go to one ICommonTitleListener. Most setters silently do nothing before onCreateView,
 * but the title text and title icon are stored and replayed once the views exist. animateShow and
 * animateHide slide the whole bar in and out vertically.
 */
package com.evsaria.newretail.fragment;

import app.config.ImageConfig;

import app.util2.StatusBarAlphaHelper;
import app.util2.EmptyUtil;
import app.util2.KeyboardUtil;
import app.util2.IntentUtil;
import app.util2.JsonParser;
import app.util2.AppLogger;
import app.util2.PermissionUtils;
import app.util2.DisplayUtils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evsaria.newretail.R;
import com.evsaria.newretail.adapter.TitleBarAdapter;
import com.evsaria.newretail.listener.ICommonTitleListener;
import com.evsaria.newretail.listener.QRCodeListener;
import com.evsaria.newretail.model.navigationbar.TitleBarInfo;
import com.evsaria.newretail.model.navigationbar.TitleMenuInfo;
import com.evsaria.newretail.net.ImageManager;
import com.evsaria.newretail.view.SearchEditText;

import java.util.ArrayList;
import java.util.Collections;

/**
 * @ClassName: CommonTitleFragment
 * @Description: 共通的 tittle bar
 */

public class CommonTitleFragment extends BaseFragment {

    /**
     * Assigned in onCreateView; animateShow and animateHide use it with no null check, so they
     * need the view to have been created first.
     */
    private View rootView; //整個 View

    private RelativeLayout titleBar;
    private TextView titleText;         // textview
    private ImageView backIcon;
    /**
     * True while the search field has focus. The focus listener keeps it current, but only when
     * searchButton exists. It decides whether a search button tap hides the keyboard or notifies
     * the listener.
     */
    private boolean searchFocused;

    private ImageView moreIcon;
    private ImageView scanIcon;
    private ImageView leftIcon;
    private ImageView closeIcon;
    private ImageView helpIcon;
    private ImageView titleIcon;
    private ImageView shareIcon;
    private ImageView bannerImage;
    private RelativeLayout rightArea;
    private TextView badgeText;
    private TextView subtitleText;
    private ViewGroup titleContainer;
    private RecyclerView leftMenuList;
    private RecyclerView rightMenuList;

    private SearchEditText searchEdit;
    private TextView searchButton;

    private TitleBarAdapter leftAdapter;
    private TitleBarAdapter rightAdapter;

    /**
     * setTitleIcon empties it, and onCreateView replays it through setTitle when no positive icon
     * id is pending.
     */
    private String pendingTitle; // 要顯示的 title text 因為如果設定圖片與文字 直接設定會把圖片清空 所以先保留
    private ICommonTitleListener listener = null;
    /**
     * A positive value means an icon is pending; -1, 0 or any negative value means no icon. While
     * it is positive, setTitle is ignored and onCreateView replays the icon.
     */
    private int pendingIconResId = -1;
    private int pendingColorRes = -1 ;

    /**
     * The same list instances are handed to the two adapters in onCreateView. setTitleMenus
     * refills them in place with clear and addAll instead of replacing them, so each adapter keeps
     * reading the current items.
     */
    private ArrayList<TitleMenuInfo> leftMenuItems = new ArrayList<>();
    private ArrayList<TitleMenuInfo> rightMenuItems = new ArrayList<>();

    /**
     * Each icon gets a wrapper click listener in onCreateView that reads these fields when a click
     * happens. A setter can therefore be called before or after the view exists, and a null field
     * just makes the click do nothing.
     */
    private View.OnClickListener leftIconListener,closeIconListener,helpIconListener,backIconListener,
            scanIconListener,shareIconListener,rightAreaListener,moreIconListener;

    /**
     * Read at each editor action by the wrapper installed in onCreateView, so it can be set at any
     * time.
     */
    private TextView.OnEditorActionListener searchEditorActionListener;

    public static CommonTitleFragment newInstance() {
        return new CommonTitleFragment();
    }

    public SearchEditText getSearchEdit(){
        return searchEdit;
    }

    /**
     * Returns an empty string before the view exists; otherwise returns the field's text with
     * leading and trailing whitespace removed.
     */
    public String getSearchText() {
        if (searchEdit == null) {
            return "";
        }
        return searchEdit.getText().toString().trim();
    }

    /**
     * Counts only VISIBLE as shown. INVISIBLE, GONE, or a view not yet created all give false.
     */
    public boolean isBackIconVisible() {
        if (backIcon != null && backIcon.getVisibility() == View.VISIBLE)
            return true;
        else
            return false;
    }

    public boolean isCloseIconVisible() {
        if (closeIcon != null && closeIcon.getVisibility() == View.VISIBLE)
            return true;
        else
            return false;
    }

    /**
     * Just calls animateHide, so it has the same need for rootView to exist.
     */
    public void hide(final Activity activity, final View targetView) {
        animateHide(activity, targetView);
    }

    public void show(final Activity activity, final View targetView) {
        animateShow(activity, targetView);
    }

    public void hideSearchEdit() {

        if (searchEdit == null) {
            return;
        }
        searchEdit.setVisibility(View.GONE);
    }

    public void showSearchEdit() {
        if (searchEdit == null) {
            return;
        }
        searchEdit.setVisibility(View.VISIBLE);
    }

    public void setLeftIconVisible(boolean visible) {
        if (leftIcon != null) {
            leftIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setLeftIconListener(View.OnClickListener listener) {
        leftIconListener = listener;
    }

    public void setLeftIconResource(int resId) {
        if (leftIcon == null) {
            return;
        }
        leftIcon.setImageResource(resId);
    }

    public void setBackIconListener(View.OnClickListener listener) {
        backIconListener = listener;
    }

    public void setBackIconResource(int resId) {
        if (backIcon == null) {
            return;
        }
        backIcon.setImageResource(resId);
    }

    public void setBackIconVisible(boolean visible) {
        if (backIcon != null) {
            backIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setHelpIconListener(View.OnClickListener listener) {
        helpIconListener = listener;
    }

    public void setHelpIconResource(int resId) {
        if (helpIcon == null) {
            return;
        }
        helpIcon.setImageResource(resId);
    }

    public void setHelpIconVisible(boolean visible) {
        if (helpIcon != null) {
            helpIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Whenever both views exist, the right area is made visible. The badge hides for null, empty
     * or exactly "0", and shows the text otherwise. For example, "3" shows a badge reading 3, "0"
     * hides the badge but leaves the right area visible, and "00" is shown as is.
     */
    public void setBadgeText(String text) {
        if (rightArea != null && badgeText != null) {
            rightArea.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(text) || text.equals("0")) {
                badgeText.setVisibility(View.GONE);
            } else {
                badgeText.setVisibility(View.VISIBLE);
                badgeText.setText(text);
            }
        }
    }

    public void setRightAreaListener(View.OnClickListener listener) {
        rightAreaListener = listener;
    }

    public void setSearchEditorActionListener(TextView.OnEditorActionListener listener) {
        searchEditorActionListener = listener;
    }

    /**
     * Unlike the other listener setters, this one attaches straight to the view instead of storing
     * a field. A call made before onCreateView is dropped.
     */
    public void setTitleContainerListener(View.OnClickListener listener) {
        if (titleContainer != null) {
            titleContainer.setOnClickListener(listener);
        }
    }

    /**
     * 設定 banner 圖片
     *
     * @param url img的url
     */
    public void setBannerImage(String url) {
        // bannerImage is not null-checked, so this needs onCreateView to have run. A null or empty
        // url hides the banner; any other url shows it and loads the image through ImageManager.
        if (EmptyUtil.isEmpty(url)) {
            bannerImage.setVisibility(View.GONE);
            return;
        }
        bannerImage.setVisibility(View.VISIBLE);
        ImageManager.instance().loadImage(url, bannerImage, ImageConfig.getInstance(), R.drawable.bg);
    }

    public void setSubtitleColor(String colorHex) {
        if (subtitleText == null) {
            return;
        }
        // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a named color, and
        // throws IllegalArgumentException for anything it cannot parse.
        subtitleText.setTextColor(Color.parseColor(colorHex));
    }

    /**
     * subtitleText is not null-checked, so the view must exist. Empty text hides the subtitle with
     * GONE, so it takes no space.
     */
    public void setSubtitle(String subtitle) {
        if(!EmptyUtil.isEmpty(subtitle)) {
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText(subtitle);
        } else {
            subtitleText.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the container keeps its space and the rest of the
     * bar does not shift.
     */
    public void setTitleContainerVisible(boolean visible) {
        if (titleContainer != null) {
            if (visible) {
                titleContainer.setVisibility(View.VISIBLE);
            } else {
                titleContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setMoreIconListener(View.OnClickListener listener) {
        moreIconListener = listener;
    }

    public void setMoreIconVisible(boolean visible) {
        if (moreIcon != null) {
            moreIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setSearchHint(String searchHint) {
        if (searchEdit == null) {
            return;
        }

        searchEdit.setHint(searchHint);
    }

    public void setScanIconListener(View.OnClickListener listener) {
        scanIconListener = listener;
    }

    public void setScanIconResource(int resId) {
        if (scanIcon == null) {
            return;
        }

        scanIcon.setImageResource(resId);
    }

    public void setScanIconVisible(boolean visible) {
        if (scanIcon != null) {
            scanIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * true shows "搜尋" and false shows "取消". The focus listener in onCreateView overwrites this
     * text on every focus change.
     */
    public void setSearchButtonText(boolean isEditState) {
        if (searchButton != null)
            searchButton.setText(isEditState ? "搜尋" : "取消");
    }

    public void setSearchButtonVisible(boolean visible) {
        if (searchButton != null) {
            searchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setCloseIconListener(View.OnClickListener listener) {
        closeIconListener = listener;
    }

    public void setCloseIconResource(int resId) {
        if (closeIcon == null) {
            return;
        }
        closeIcon.setImageResource(resId);
    }

    public void setCloseIconVisible(boolean visible) {
        if (closeIcon != null) {
            closeIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setShareIconVisible(boolean visible) {
        if (shareIcon != null) {
            shareIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setShareIconListener(View.OnClickListener listener) {
        shareIconListener = listener;
    }

    /**
     * Null or empty input is ignored. Any other string goes to Color.parseColor, which throws if
     * it cannot parse it.
     */
    public void setTitleBarColor(String colorHex) {
        if (!EmptyUtil.isEmpty(colorHex) && titleBar != null)
            titleBar.setBackgroundColor(Color.parseColor(colorHex));
    }

    /**
     * 設定title bar的icon
     *
     * @param icons
     */
    public void setTitleMenus(String icons) {
        // Uses leftMenuList, rightMenuList and both adapters, so onCreateView must have run first.
        // A side is replaced only when the parsed list is non-empty and differs from what is
        // shown. A missing or empty side keeps its previous items and visibility.
        TitleBarInfo info = JsonParser.fromJson(icons, TitleBarInfo.class);
        ArrayList<TitleMenuInfo> leftItems = info.getLeft();
        ArrayList<TitleMenuInfo> rightItems = info.getRight();
        // isMenuChanged avoids a rebuild and notifyDataSetChanged when the same menu is sent
        // again.
        if (leftItems != null && leftItems.size() > 0 && isMenuChanged(leftItems, leftMenuItems)) {
            leftMenuItems.clear();
            leftMenuItems.addAll(leftItems);
            // 設定title bar底下區塊選單的按鈕
            leftMenuList.setVisibility(View.VISIBLE);
            // A new horizontal layout manager is set each time a change is applied, not only the
            // first time.
            leftMenuList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            leftAdapter.notifyDataSetChanged();
        }


        if (rightItems != null && rightItems.size() > 0) {

            // Reverses the parsed list in place before the comparison, because rightMenuItems
            // holds its items in reversed order. For example, JSON right items [A,B,C] are stored
            // as [C,B,A], and a later identical payload, also reversed, matches them and causes no
            // refresh.
            Collections.reverse(rightItems);
            if (isMenuChanged(rightItems, rightMenuItems)) {
                rightMenuItems.clear();
                rightMenuItems.addAll(rightItems);

                // Logs each stored right item's icon path along with its index in the reversed
                // order.
                int count = 0;
                for (TitleMenuInfo item : rightMenuItems) {
                    AppLogger.debug("jdoe right " + count, item.getIconPath());
                    count++;
                }


                // 設定title bar底下區塊選單的按鈕
                rightMenuList.setVisibility(View.VISIBLE);
                rightMenuList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                rightAdapter.notifyDataSetChanged();
            }
        }
    }

    // 判斷menu是否改變過
    public final boolean isMenuChanged(ArrayList<TitleMenuInfo> newItems, ArrayList<TitleMenuInfo> shownItems) {

        // Null on either side counts as changed, and so does a different size. Equal sizes are
        // compared position by position with TitleMenuInfo.equals, stopping at the first mismatch.
        // Order therefore matters: [A,B] against [B,A] counts as changed.
        if (newItems == null || shownItems == null) {
            return true;
        }
        if (newItems.size() != shownItems.size()) {
            return true;
        } else {
            boolean isSame = true;

            for (int i = 0; i < newItems.size(); i++) {
                TitleMenuInfo info1 = newItems.get(i);
                TitleMenuInfo info2 = shownItems.get(i);
                if (!info1.equals(info2)) {
                    isSame = false;
                    break;
                }
            }

            return isSame ? false : true;
        }
    }

    /**
     * 設定/顯示 title 圖示
     *
     * @param iconResId 圖示資源 id
     */
    public void setTitleIcon(int iconResId) {
        // Records the id and clears the pending text before the view check, so a call made before
        // onCreateView is replayed there. A positive id then blocks setTitle.
        pendingTitle = "";
        pendingIconResId = iconResId;

        if (titleText == null || titleIcon == null) {
            return;
        }
        titleIcon.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.INVISIBLE);
        // An id of 0 or less hides the icon too, leaving both icon and text INVISIBLE. It also
        // unlocks setTitle, because the stored id is no longer positive.
        if (iconResId > 0)
            titleIcon.setImageResource(pendingIconResId);
        else
            titleIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * 設定/顯示 title 文字
     *
     * @param text 文字
     */
    public void setTitle(String text) {
        // Ignored while a positive title icon is pending. For example, after setTitleIcon with a
        // real drawable, setTitle("Home") does nothing until setTitleIcon is called with 0 or a
        // negative value.
        if (pendingIconResId <= 0) {

            // Stored before the view check so onCreateView can replay text set earlier.
            pendingTitle = text;
            pendingIconResId = -1;
            if (titleText == null || titleIcon == null) {
                return;
            }
            titleText.setText(text);

            titleIcon.setVisibility(View.INVISIBLE);
            titleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 設定title 文字顏色
     *
     * @param color 顏色
     */
    public void setTitleColor(int color) {
        if (titleText == null) {
            return;
        }
        titleText.setTextColor(color);
    }

    /**
     * 設定title 文字顏色 ex:red 00ffff
     *
     * @param hexColor 顏色
     */
    public void setTitleColorValue(String hexColor) {
        if (titleText == null) {
            return;
        }
        // Color.parseColor throws IllegalArgumentException for strings it does not recognise.
        titleText.setTextColor(Color.parseColor(hexColor));
    }

    /**
     * 設定點擊title bar上的 icon的監聽
     *
     * @param l
     */
    public void setListener(ICommonTitleListener l) {
        listener = l;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An attaching context that implements the interface replaces any listener set earlier
        // with setListener. A later setListener call replaces it again.
        if (context instanceof ICommonTitleListener) {
            listener = (ICommonTitleListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false, so the fragment's container adds the view, not this inflate call.
        rootView = inflater.inflate(R.layout.fragment_common_title, container, false);

        titleBar = rootView.findViewById(R.id.title_bar);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);

        backIcon = rootView.findViewById(R.id.iv_back);
        moreIcon = rootView.findViewById(R.id.iv_menu);
        closeIcon = rootView.findViewById(R.id.iv_close);
        helpIcon = rootView.findViewById(R.id.iv_help);
        scanIcon = rootView.findViewById(R.id.iv_scan);
        bannerImage = rootView.findViewById(R.id.iv_ad_bg);
        subtitleText = rootView.findViewById(R.id.tv_subtitle);
        titleIcon = (ImageView) rootView.findViewById(R.id.title_icon);
        leftIcon = (ImageView) rootView.findViewById(R.id.iv_icon);

        shareIcon = (ImageView) rootView.findViewById(R.id.iv_share);
        badgeText = (TextView) rootView.findViewById(R.id.tv_badge);
        rightArea = (RelativeLayout) rootView.findViewById(R.id.fl_right_area);

        titleContainer = (ViewGroup) rootView.findViewById(R.id.ll_banner_and_title_container);
        leftMenuList = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        rightMenuList = (RecyclerView) rootView.findViewById(R.id.recycler_view2);

        // The adapter gets leftMenuItems itself, which is why setTitleMenus refills that list in
        // place and then notifies the adapter.
        leftAdapter = new TitleBarAdapter(R.layout.fragment_title_bar_item, leftMenuItems);
        leftAdapter.setContext(getContext());
        leftAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (listener != null) {
                    // The position indexes the same list the adapter shows, and the host receives
                    // that item's name.
                    listener.onCommonTitleIconClick(view, leftMenuItems.get(position).getName());
                }
            }
        });

        leftMenuList.setAdapter(leftAdapter);


        // The adapter gets rightMenuItems itself, so the row and the click lookup below both use
        // the reversed order built in setTitleMenus.
        rightAdapter = new TitleBarAdapter(R.layout.fragment_title_bar_item, rightMenuItems);
        rightAdapter.setContext(getContext());
        rightAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (listener != null) {
                    listener.onCommonTitleIconClick(view, rightMenuItems.get(position).getName());
                }
            }
        });

        rightMenuList.setAdapter(rightAdapter);

        searchEdit = (SearchEditText) rootView.findViewById(R.id.et_shopping_search);
        // 初始化
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (searchEditorActionListener != null) {
                    return searchEditorActionListener.onEditorAction(v, actionId, event);
                }
                return false;
            }
        });

        // The left drawable only logs. The right drawable starts QR capture only when the camera
        // permission check passes, and sends the scanned text to the listener's
        // onCommonTitleScanResult.
        searchEdit.setOnDrawableClickListener(new SearchEditText.OnDrawableClickListener() {
            @Override
            public void onLeftDrawableClick() {
                AppLogger.debug("mSearchEdit", "onLeftDrawableClick");
            }

            @Override
            public void onRightDrawableClick() {
                // 權限檢查
                AppLogger.debug("mSearchEdit", "onRightDrawableClick");

                if (PermissionUtils.checkCameraPermission(CommonTitleFragment.this.getActivity())) {
                    IntentUtil.startQrCapture(CommonTitleFragment.this.getActivity(), new QRCodeListener() {
                        @Override
                        public void onCallBack(String result) {
                            if (listener != null) {
                                listener.onCommonTitleScanResult(result);
                            }
                        }
                    });
                }
            }
        });


        // Focus gained sets the button to "取消" and focus lost sets it to "搜尋", updating
        // searchFocused at the same time. searchButton is looked up only after this registration,
        // so the null checks cover a focus change before that point.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (searchButton != null) {
                        searchFocused = true;
                        searchButton.setText("取消");
                    }
                } else {
                    if (searchButton != null) {
                        searchFocused = false;
                        searchButton.setText("搜尋");
                    }
                }
            }

        });

        searchButton = (TextView) rootView.findViewById(R.id.btn_shopping_search);

        // While the field is focused, a tap hides the soft keyboard and makes the field
        // non-focusable. Otherwise the tap is reported through onSearchTvClick.
        searchButton.setOnClickListener((view -> {
            if (searchEdit == null) {
                return;
            }

            if (searchFocused) {
                KeyboardUtil.hideSoftKeyboard(getActivity(), searchEdit);
                searchEdit.setFocusable(false);
            } else {
                if (listener != null) {
                    listener.onSearchTvClick();
                }
            }
        }));

        // Same wrapper pattern for each icon below: the stored field is read at click time and the
        // click is ignored when it is null.
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftIconListener != null) {
                    leftIconListener.onClick(v);
                }
            }
        });
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backIconListener != null) {
                    backIconListener.onClick(v);
                }
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeIconListener != null) {
                    closeIconListener.onClick(v);
                }
            }
        });

        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (helpIconListener != null) {
                    helpIconListener.onClick(v);
                }
            }
        });
        scanIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scanIconListener != null) {
                    scanIconListener.onClick(v);
                }
            }
        });
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareIconListener != null) {
                    shareIconListener.onClick(v);
                }
            }
        });
        moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreIconListener != null) {
                    moreIconListener.onClick(v);
                }
            }
        });

        rightArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightAreaListener != null) {
                    rightAreaListener.onClick(v);
                }
            }
        });

        // Replays an icon or a title set through setTitleIcon or setTitle before the view existed.
        if (pendingIconResId > 0) {
            // Whenever the pending id is positive the pending text is empty, because setTitleIcon
            // empties it and setTitle refuses to run. The two branches therefore never both have
            // data.
            setTitleIcon(pendingIconResId);
        } else if (!EmptyUtil.isEmpty(pendingTitle)) {
            setTitle(pendingTitle);
        }

        // Called last, after every view and listener is wired and the title is replayed, so the
        // host can then use setters that need the views.
        if (listener != null) {
            listener.onCommonTitleCreateViewed();
        }

        return rootView;
    }

    /**
     * Makes the bar visible before sliding, so the slide-in itself can be seen. With a targetView,
     * the status bar alpha is set to 255 right away. The alpha animator runs from 1 to 1, so the
     * bar stays fully opaque during the 500 ms move.
     */
    public void animateShow(final Activity activity, final View targetView) {
        // 顯示動畫
        rootView.setVisibility(View.VISIBLE);
        // Both show and hide also switch the left icon to arrow_back_2 and the background to
        // white, whatever was set before.
        setLeftIconResource(R.mipmap.arrow_back_2);
        rootView.setBackgroundColor(Color.parseColor("#ffffff"));

        if (targetView != null) {
            StatusBarAlphaHelper.setStatusBarAlpha(activity, 255, targetView);
        }
        int dp = 48;
        // Starts 48dp above the bar's resting place and decelerates into place. For example, where
        // 48dp is 144px the bar starts at translationY -144 and ends at 0.
        ObjectAnimator y = ObjectAnimator.ofFloat(rootView, "translationY", -DisplayUtils.getInstance().dpToPx(dp), 0);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(rootView, "alpha", 1f, 1f);
        AnimatorSet as = new AnimatorSet();
        as.setDuration(500L);
        as.setInterpolator(new DecelerateInterpolator());
        as.playTogether(y, alpha);
        as.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                rootView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        as.start();

    }

    /**
     * Slides from 0 up to -48dp over 500 ms. The bar turns INVISIBLE, and the status bar alpha
     * drops to 0, only when the animation ends, so the slide-out stays visible throughout.
     */
    public void animateHide(final Activity activity, final View targetView) {
        // 動畫離場
        rootView.setBackgroundColor(Color.parseColor("#ffffff"));
        setLeftIconResource(R.mipmap.arrow_back_2);

        int dp = 48;
        ObjectAnimator y = ObjectAnimator.ofFloat(rootView, "translationY", 0, -DisplayUtils.getInstance().dpToPx(dp));
        ObjectAnimator alpha = ObjectAnimator.ofFloat(rootView, "alpha", 1f, 1f);
        AnimatorSet as = new AnimatorSet();
        as.setDuration(500L);
        as.setInterpolator(new DecelerateInterpolator());
        as.playTogether(y, alpha);
        as.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                rootView.setVisibility(View.INVISIBLE);
                if (targetView != null) {
                    StatusBarAlphaHelper.setStatusBarAlpha(activity, 0, targetView);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        as.start();

    }

    public ICommonTitleListener getListener() {
        return listener;
    }
}
