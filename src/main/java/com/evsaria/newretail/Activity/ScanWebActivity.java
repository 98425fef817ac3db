/*
 * Shows a plain web page whose address is the "weburl" extra, loaded as it is with no JSON parsing
 * or URL resolving. The progress bar is shown and handed to WebViewSettingHelp, and
 * pull-to-refresh is passed to the page through jsInterface. The back key walks the WebView
 * history and finishes the activity with a slide-out animation once the first entry is reached.
 */
package com.evsaria.newretail.Activity;

import app.util2.AppLogger;
import app.util2.NetworkUtils;
import app.util2.ToastUtil;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;

import com.evsaria.newretail.R;
import com.evsaria.newretail.js.WebViewSettingHelp;
import com.evsaria.newretail.view.PeiClassicFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class ScanWebActivity extends BaseWebActivity {
    @Override
    public boolean backAction() {
        boolean isExitApp = false;
        if (!TextUtils.isEmpty(webView.getUrl()) && webView.canGoBack()) {
            WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
            if (mWebBackForwardList != null && mWebBackForwardList.getCurrentIndex() >= 1) {
                webView.goBack();
            } else {
                isExitApp = true;
            }
        } else {
            isExitApp = true;
        }

        if (isExitApp) {
            finish();
            // Sets the exit animations for the finish just requested.
            overridePendingTransition(R.anim.anim_scale_out, R.anim.anim_push_right_out);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        hostActivity = this;
        Intent intent = getIntent();
        AppLogger.debug("WebActivity", "WebActivity onCreate");
        // The extra is used directly as the URL; unlike MusicNowingActivity it is not read as a
        // UrlBean.
        String url = intent.getStringExtra("weburl");
        progressBar.setVisibility(View.VISIBLE);
        setupWebView();
        // This constructor also receives the progress bar that was just made visible.
        webViewSettingHelp = new WebViewSettingHelp(webView, this, titleFragment, progressBar);
        ptrLayout = (PeiClassicFrameLayout) findViewById(R.id.base_layout);
        ptrLayout.setPtrHandler(new PtrHandler() {
            // Refresh is allowed only when the content is at its top and refreshEnabled is true.
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) && refreshEnabled;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                jsInterface.refreshCallBack();
            }
        });
        // Settings and the JavaScript interface are ready before loadUrl runs.
        webViewSettingHelp.doWebViewSetting();
        initJavaScriptInterface();

        webView.loadUrl(url);
        // The warning does not stop the load already issued.
        if(!NetworkUtils.isNetworkConnected(context)){
            ToastUtil.showCenterMessage("本地無可用網絡，請檢查網絡設置");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
