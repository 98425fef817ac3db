/*
 * Shows the music player web page and keeps it alive between visits. onCreate and onNewIntent both
 * read the "weburl" extra as JSON into a UrlBean, store its params in DataManager, hand the raw
 * extra to the music service and stop WindowShowService. onCreate loads the resolved URL into the
 * WebView, while onNewIntent only resolves it and passes the params to the page through
 * jsInterface. The back key walks the WebView history; at the first entry the task goes to the
 * background instead of finishing, and DataManager's menu flag is set back to true.
 */
package com.evsaria.newretail.Activity;

import app.config.BasicConfig2;

import app.util2.AppLogger;
import app.util2.AppUtils;
import app.util2.JsonParser;
import app.util2.NetworkUtils;
import app.util2.ToastUtil;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;

import com.evsaria.newretail.R;
import com.evsaria.newretail.js.WebViewSettingHelp;
import com.evsaria.newretail.manager.DataManager;
import com.evsaria.newretail.manager.SwitchManager;
import com.evsaria.newretail.model.UrlBean;
import com.evsaria.newretail.view.PeiClassicFrameLayout;
import com.evsaria.newretail.window.WindowShowService;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import result.ResultDispatcher;

public class MusicNowingActivity extends BaseWebActivity {
    /**
     * Takes contentLayout's existing LayoutParams, sets both sizes to MATCH_PARENT and sets them
     * back so the view is laid out again; in this class only onNewIntent calls it.
     */
    public final void setFullScreenLayout() {
        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        contentLayout.setLayoutParams(layoutParams);
    }
    /**
     * Receives the raw "weburl" JSON extra, not the resolved URL, and does nothing when
     * BasicConfig2 holds no music service.
     */
    public final void pushUrlToService(String url)
    {
        if(BasicConfig2.getInstance().getMusicService()!=null) {
            BasicConfig2.getInstance().getMusicService().setCurrentUrl(url);
        }

    }
    @Override
    public boolean backAction() {
        boolean isExitApp = false;
        if (!TextUtils.isEmpty(webView.getUrl()) && webView.canGoBack()) {
            WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
            // A null history copy counts the same as being on the first page.
            if (mWebBackForwardList != null && mWebBackForwardList.getCurrentIndex() >= 1) {
                webView.goBack();
            } else {
                isExitApp = true;
            }
        } else {
            isExitApp = true;
        }
        AppLogger.info("MusicNowingActivity", "mActivity : " + hostActivity);
        if (isExitApp) {
            DataManager.getInstance().setMenuShown(true);
            // The activity is not finished, so its WebView and page state stay in memory;
            // moveTaskToBack(true) works even when this is not the task's root activity.
            moveTaskToBack(true);
            // the floating mini-player stands for the page left in the background (stopped when the page comes back)
            startService(new Intent(this, WindowShowService.class));
            // Applies these animations to the move-to-back transition just started.
            overridePendingTransition(R.anim.anim_scale_out, R.anim.anim_start_gap_out);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The base class sees the result first; ResultDispatcher then receives every result,
        // whatever its request code.
        ResultDispatcher.dispatchResult(this, requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        Intent intent = getIntent();
        AppLogger.debug("MusicNowingActivity", "WebActivity onCreate");
        String weburl = intent.getStringExtra("weburl");
        // The whole raw extra is stored as the page title, not a field taken from it.
        DataManager.getInstance().setPageTitle(weburl);
        // Starting from an empty bean means a parse exception leaves that bean's params in use. If
        // fromJson returns null, reading urlbean.url throws inside the try and the exception is
        // swallowed, so url keeps its previous value and urlbean is null; the null checks below
        // cover that case.
        UrlBean urlbean = new UrlBean();
        try {
            urlbean = JsonParser.fromJson(weburl, UrlBean.class);
            // Stored unresolved here and resolved only when loading below, unlike onNewIntent,
            // which stores the resolved form.
            url = urlbean.url;
        } catch (Exception e) {

        }


        AppLogger.info("MusicNowingActivity", "NOWING urlBean.params-->"+(urlbean != null ? urlbean.params : null));
        DataManager.getInstance().setUserData(urlbean != null ? urlbean.params : null);

        setupWebView();
        webViewSettingHelp = new WebViewSettingHelp(webView, this, titleFragment);
        ptrLayout = (PeiClassicFrameLayout) findViewById(R.id.base_layout);
        // Pull-to-refresh starts only when the content is scrolled to its top and refreshEnabled
        // is true; the refresh itself goes to the page through jsInterface, which
        // initJavaScriptInterface sets up further down.
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) && refreshEnabled;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                jsInterface.refreshCallBack();
            }
        });
        // The progress bar stays hidden; this activity uses the WebViewSettingHelp constructor
        // that does not take it.
        progressBar.setVisibility(View.GONE);
        // WebView settings and the JavaScript interface are set before loadUrl so the first load
        // already uses them.
        webViewSettingHelp.doWebViewSetting();
        initJavaScriptInterface();
        String formatUrl = AppUtils.resolveH5Url(url,this);
        webView.loadUrl(formatUrl);
        AppLogger.info("MusicNowingActivity", "webUrl : " + url);
        AppLogger.info("MusicNowingActivity", "resultUrl : " + formatUrl);
        // Only warns; the load has already been issued.
        if(!NetworkUtils.isNetworkConnected(context)){
            ToastUtil.showCenterMessage("本地無可用網絡，請檢查網絡設置");
        }

        // Same closing sequence as onNewIntent: the raw extra goes to the music service and
        // SwitchManager is enabled before WindowShowService is stopped.
        pushUrlToService(weburl);
        SwitchManager.getInstance().setEnabled(true);
        Intent serviceIntent = new Intent(MusicNowingActivity.this, WindowShowService.class);
        stopService(serviceIntent);

        // The menu stays hidden while this page is shown; backAction sets it back to true when
        // leaving.
        DataManager.getInstance().setMenuShown(false);
        DataManager.getInstance().setPlayerReady(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.info("MusicNowingActivity", "onDestroy -->");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backAction()) {
                return false;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that
        // created the activity.
        setIntent(intent);
        // When "EXTRA_PARAM3" is true the page is sent null instead of the params JSON.
        boolean playing = intent.getBooleanExtra("EXTRA_PARAM3", false);
        setFullScreenLayout();
        String weburl = intent.getStringExtra("weburl");
        DataManager.getInstance().setPageTitle(weburl);
        DataManager.getInstance().setMenuShown(false);
        UrlBean urlbean = new UrlBean();
        try {
            urlbean = JsonParser.fromJson(weburl, UrlBean.class);
            // Unlike onCreate, url holds the resolved address and nothing is loaded; the page gets
            // the new params through dataTransmission instead.
            url = AppUtils.resolveH5Url(urlbean.url, this) ;
        } catch (Exception e) {

        }
        // If parsing threw, urlbean is still the empty bean created above, so that bean's params
        // are used.
        DataManager.getInstance().setUserData(urlbean.params);
        // jsInterface is null until initJavaScriptInterface has run; in that case the params only
        // reach DataManager.
        if (jsInterface != null) {
            if (playing) {
                jsInterface.dataTransmission(null);
            } else {
                jsInterface.dataTransmission(JsonParser.toJsonOrEmpty(urlbean.params));
            }
        }
        AppLogger.info("MusicNowingActivity", "onNewIntent -->" + url);

        pushUrlToService(weburl);
        SwitchManager.getInstance().setEnabled(true);
        Intent serviceIntent = new Intent(MusicNowingActivity.this, WindowShowService.class);
        stopService(serviceIntent);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLogger.info("MusicNowingActivity", "onPause -->");
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.info("MusicNowingActivity", "onResume -->");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
