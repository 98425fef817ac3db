/*
 * Shows one H5 page in the inherited WebView, chosen from launch extras. A "web_new_url" JSON
 * extra takes priority and resolves to a local file URL, optionally in transparent-window mode.
 * Otherwise the "weburl" JSON extra supplies a URL, and an optional toast. The parsed params go to
 * DataManager, the WebView is set up, and the page loads after a short delay; the back key walks
 * WebView history before closing.
 */
package com.evsaria.newretail.Activity;

import app.util2.AppLogger;
import app.util2.AppUtils;
import app.util2.IntentUtil;
import app.util2.JsonParser;
import app.util2.NetworkUtils;
import app.util2.ToastUtil;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;

import com.evsaria.newretail.MyApplication;
import com.evsaria.newretail.R;
import com.evsaria.newretail.js.WebViewSettingHelp;
import com.evsaria.newretail.manager.DataManager;
import com.evsaria.newretail.model.UrlBean;
import com.evsaria.newretail.model.WebUrlBean;
import com.evsaria.newretail.view.AndroidBug5497Workaround;

import java.util.Map;

public class WebActivity extends BaseWebActivity {
    /**
     * When true, backAction ignores WebView history and closes the activity; unlike backForbidden,
     * it does not swallow the back key.
     */
    public boolean backDisabled = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (backForbidden && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean backAction() {
        if (!TextUtils.isEmpty(webView.getUrl()) && webView.canGoBack() && !backDisabled) {// 返回webview上一个页面
            WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
            // An index of 1 or higher means at least one entry exists before the current page.
            if (mWebBackForwardList != null &&
                    mWebBackForwardList.getCurrentIndex() >= 1) {
                webView.goBack();
                return true;
            }
        }
        AppLogger.info("WebActivity", "mActivity : " + hostActivity);
        AppLogger.info("WebActivity", "MyApplication.lifecycleCallback.getLastStopActivity() : " + MyApplication.ActivityTracker.getLastStopActivity());
        if (MyApplication.activityTracker != null &&
                MyApplication.ActivityTracker.getLastStopActivity() instanceof MusicNowingActivity
                && !DataManager.getInstance().isMenuShown())
            IntentUtil.openBlankWebWithFlag(this, DataManager.getInstance().getPageTitle(), true);
        DataManager.getInstance().setMusicPlaying(true);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_toShot);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        Intent intent = getIntent();
        String webNewUrl = intent.getStringExtra("web_new_url");
        String webUrl = intent.getStringExtra("weburl");
        // resultUrl stays empty if parsing or resolving throws, and the empty string is still
        // loaded later.
        String resultUrl = "";
        Object usrPropItem;
        if (!TextUtils.isEmpty(webNewUrl)) {
            WebUrlBean urlBean = new WebUrlBean();
            try {
                // If JsonParser returns null, the next line throws and the catch logs it; the null
                // check below then leaves usrPropItem null.
                urlBean = JsonParser.fromJson(webNewUrl, WebUrlBean.class);
                resultUrl = AppUtils.resolveFileUrl(urlBean.webAppId, urlBean.webAppFragment);

                if (urlBean.params instanceof Map) {
                    if (((Map<?, ?>) urlBean.params).containsKey("isTransWindows")) {
                        // A null or non-Boolean value throws here and is caught by the same catch,
                        // which leaves displayMode unchanged.
                        if ((Boolean) ((Map<?, ?>) urlBean.params).get("isTransWindows")) {
                            displayMode = 1;
                            AndroidBug5497Workaround.assistActivity(this); // what the base class does for mode 1
                        }
                    }
                }
                AppLogger.info("WebActivity", "WEBurlBean.params-->" +  urlBean.params);
            } catch (Exception e) {
                AppLogger.info("WebActivity", "WEBurlBean e-->" + e);
            }
            usrPropItem = urlBean != null ? urlBean.params : null;
        } else {
            UrlBean urlBean = new UrlBean();
            try {
                urlBean = JsonParser.fromJson(webUrl, UrlBean.class);
                url = urlBean.url;
                if (!TextUtils.isEmpty(urlBean.toastTip))
                    ToastUtil.showBottom(urlBean.toastTip);

                resultUrl = AppUtils.resolveH5Url(url, this);

                AppLogger.info("WebActivity", "urlBean.params-->" + urlBean.params);
            } catch (Exception e) {
                AppLogger.info("WebActivity", "urlBean.UrlBean e-->" + e);
            }
            usrPropItem = urlBean != null ? urlBean.params : null;
        }
        //保存启动要带去h5的参数
        DataManager.getInstance().setUserData(usrPropItem);

        if (displayMode == 1) {
            progressBar.setVisibility(View.GONE);
        } else
            progressBar.setVisibility(View.VISIBLE);

        // The WebView setup, its settings and the JavaScript interface all come before the URL
        // loads.
        setupWebView();
        webViewSettingHelp = new WebViewSettingHelp(webView, this, titleFragment, progressBar);
        webViewSettingHelp.doWebViewSetting();
        initJavaScriptInterface();

        // resultUrl is copied to a final local because it is reassigned above and so cannot be
        // captured by the Runnable; the load runs on mainHandler 150 ms later.
        String finalResultUrl = resultUrl;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(finalResultUrl);

            }
        }, 150);

        AppLogger.info("WebActivity", "resultUrl : " + resultUrl);
        // Without a network only a toast is shown, and the delayed load still proceeds.
        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastUtil.showCenterMessage("本地無可用網絡，請檢查網絡設置");
        }
    }
}
