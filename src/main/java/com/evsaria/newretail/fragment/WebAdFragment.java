/*
 * Loads an ad into a rounded, transparent web view, given either as an address or as raw HTML, and
 * reports touches on it to a click listener. newInstance stores the URL and load type in the
 * arguments and onCreate reads them. onCreateView then runs setupAd, which prepares the web view,
 * applies the shared settings helper, installs the JavaScript bridge under the name native, and
 * finally starts loading. onResume passes data left in DataManager by a closed window to the page
 * through the bridge. onDestroy clears the handler queue and destroys the web view.
 */
package com.evsaria.newretail.fragment;

import app.util2.AppLogger;
import app.util2.DisplayUtils;
import app.util2.NetworkUtils;
import app.util2.ToastUtil;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import androidx.annotation.Nullable;

import com.evsaria.newretail.R;
import com.evsaria.newretail.js.JavaScriptInterface;
import com.evsaria.newretail.js.UIDelegate;
import com.evsaria.newretail.js.WebViewSettingHelp;
import com.evsaria.newretail.manager.DataManager;
import com.evsaria.newretail.view.CornerWebView;

import java.lang.ref.WeakReference;

public class WebAdFragment extends BaseFragment {
    public final String tag = "BaseWebFragment";

    public CornerWebView webView;

    public String                   url;
    public WebViewSettingHelp       settingHelper;
    public JavaScriptInterface jsInterface = null;
    public Context                  context;
    /**
     * Set only by newInstance and not kept in the arguments, so after recreation the defaults of
     * 0.75 and 0.55 apply.
     */
    public float                    widthRatio = 0.75f, heightRatio = 0.55f;
    public int                      loadType;
    /**
     * In memory only, like the ratios, so after recreation it is null and touches are only logged.
     */
    public View.OnClickListener clickListener;

    /**
     * Only the URL and load type go into the arguments; the listener and ratios live on this
     * instance.
     */
    public static WebAdFragment newInstance(String url, int loadType, float widthRatio, float heightRatio, View.OnClickListener clickListener) {
        WebAdFragment fragment = new WebAdFragment();
        fragment.clickListener = clickListener;
        fragment.widthRatio = widthRatio;
        fragment.heightRatio = heightRatio;

        Bundle args = new Bundle();
        args.putString("WEB_URL", url);
        args.putInt("EXTRA_LOAD_TYPE", loadType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            url = bundle.getString("WEB_URL");
            loadType = bundle.getInt("EXTRA_LOAD_TYPE");
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        View view = inflater.inflate(R.layout.fragment_web_ad, container, false);

        setupAd(view, savedInstanceState);


        return view;

    }


    /**
     * Order matters: the web view must be found before the settings helper and the bridge use it,
     * and both are in place before loading starts.
     */
    public void setupAd(View view, Bundle savedInstanceState) {
        context = getActivity();

        initWebView(view);

        settingHelper = new WebViewSettingHelp(webView, getActivity(), null);
        settingHelper.doWebViewSetting();
        initJavaScriptInterface();

        // Load type 1 treats url as the HTML content itself, loaded with no base URL. Any other
        // value loads it as an address.
        if(loadType == 1){
            webView.loadDataWithBaseURL(null,url, "text/html",  "utf-8",null);
        }else {
            webView.loadUrl(url);
        }

        // Touches reported by CornerWebView are forwarded as a click, with the web view as the
        // source view.
        webView.setOnTouchScreenListener(new CornerWebView.OnTouchScreenListener() {
            @Override
            public void onTouchScreen() {
                AppLogger.info(tag, "mWebVie onTouchScreen--->");
                if (clickListener != null)
                    clickListener.onClick(webView);

            }
        });

        AppLogger.info(tag, "webUrl : " + url);

        // Loading has already been started even when offline; the user is only shown a centred
        // message asking them to check the network.
        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastUtil.showCenterMessage("本地無可用網絡，請檢查網絡設置");
        }
    }




    private void initWebView(final View view) {

        webView = (CornerWebView) view.findViewById(R.id.webView_content);

        //Important!!!!!
        view.setScrollContainer(false);
        // Neither the root nor the web view may be resized as a scroll container when the soft
        // keyboard shows.
        webView.setScrollContainer(false);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // Passes the same width and height the dialog computes for its container, plus 12 dp
        // converted to pixels.
        webView.setRadius(DisplayUtils.getInstance().getShortSidePercent(widthRatio), DisplayUtils.getInstance().getLongSidePercent(heightRatio), DisplayUtils.getInstance().dpToPx(12));


        // 背景幕透明 activity 背景可正确显示
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The null check comes after the web view has already been used above, so it only guards
        // the settings call.
        if (webView != null) {
            // Compatibility mode lets a secure page load some insecure content, such as images.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        AppLogger.info(tag, "WebActivity onCreateView url = %s" + url);
    }

    /**
     * Registers the JavaScript bridge on the web view once.
     */
    public void initJavaScriptInterface() {

        AppLogger.info(tag, "WebActivity initJavaScriptInterface -->");

        // The bridge is registered at most once per fragment. If the web view is missing nothing
        // is registered, and a later call can try again.
        if (jsInterface == null) {

            if (webView != null) {
                // The bridge gets the no-op uiDelegate below, so page requests that affect
                // toolbars or navigation have no effect here.
                jsInterface = new JavaScriptInterface(this, webView, uiDelegate);
                jsInterface.setCurrentFragment(this);
                //设置可用Javascript和Native交互
                webView.addJavascriptInterface(jsInterface, "native");
            }
        }
    }

    /**
     * Every page request about toolbars, navigation, search or back handling does nothing in this
     * ad view, and getSearchText yields null.
     */
    public UIDelegate uiDelegate = new UIDelegate() {

        @Override
        public void startRefresh() {
        }

        @Override
        public void refreshComplete() {
        }

        @Override
        public void showBookmarksIcon(boolean show) {
        }

        @Override
        public void showHeadIcon(String url) {
        }

        @Override
        public void showMessageIcon(String url) {
        }

        @Override
        public void showSignInIcon() {
        }

        @Override
        public void showShareIcon() {
        }

        @Override
        public void showScanIcon() {
        }

        @Override
        public void showSearchIcon() {
        }

        @Override
        public void reportDialogSure() {
        }

        @Override
        public void reportDialogCancel() {
        }

        @Override
        public void showTitleBar() {
        }

        @Override
        public void hideTitleBar() {
        }

        @Override
        public void showNavigation() {
        }

        @Override
        public void hideNavigation() {
        }

        @Override
        public void navigationTitle(String title) {
        }

        @Override
        public void navigationTitleColor(String color) {
        }

        @Override
        public void navigationColor(String color) {
        }

        @Override
        public void showRightItem(String title) {
        }

        @Override
        public void hideRightItem() {
        }

        @Override
        public void changeTab(int index) {
        }

        @Override
        public void delegateRefreshEnable(boolean enable) {
        }

        @Override
        public void setRightText(String text) {
        }

        @Override
        public void setRightTextColor(String hexCode) {
        }

        @Override
        public void setLeftItemVisible(boolean isVisible) {
        }

        @Override
        public void setSearchHint(String hint) {

        }

        @Override
        public void hideSearchView() {

        }

        @Override
        public String getSearchText() {

            return null;
        }

        @Override
        public void showSearchView() {

        }

        @Override
        public void showCollectIcon(int state) {

        }

        @Override
        public void showToolbar(String title) {

        }

        @Override
        public void hideToolbar() {

        }

        @Override
        public void setPlayBarVisible(boolean showPlaying, int cid) {

        }

        @Override
        public void forbidBack(boolean forbid) {

        }


    };

    @Override
    public void onDestroy() {

        // Drops pending messages first so none are handled after the fragment is gone.
        if (handler != null) {

            handler.removeCallbacksAndMessages(null);
        }

        if (webView != null) {
            // The field is cleared after destroy so later checks see null instead of a destroyed
            // view.
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Acts only when a window has closed and the bridge exists. The flag and data are reset
        // only in that case, so they stay set if the bridge is missing.
        if (DataManager.getInstance().isWindowClosed()) {
            if (jsInterface != null) {
                jsInterface.prevWindowsParams(DataManager.getInstance().getExtraData() + "");
                DataManager.getInstance().setExtraData(null);
                DataManager.getInstance().setWindowClosed(false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    public WeakHandler handler = new WeakHandler(this);

    /**
     * Holds the fragment only weakly so queued messages do not keep it alive. Messages get no
     * handling beyond the base Handler.
     */
    public static class WeakHandler extends Handler {
        public WeakReference fragmentRef;

        public WeakHandler(WebAdFragment fragment) {
            fragmentRef = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

}
