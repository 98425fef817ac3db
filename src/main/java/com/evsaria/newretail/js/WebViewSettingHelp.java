/*
 * Configures a WebView for hybrid pages and pairs it with a title fragment and an optional
 * progress bar. A constructor stores the collaborators, then doWebViewSetting installs the two
 * client callbacks, hooks the title's right area and applies the settings. Afterwards the page
 * callbacks copy the page title into the fragment unless the flag says a title was already set.
 * They also send non-web URL schemes to other apps, drive the progress bar and route file-chooser
 * requests to an image picker. Static accessors let other code read the stored collaborators.
 */
package com.evsaria.newretail.js;

import app.util2.AppLogger;
import app.util2.ToastUtil;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.evsaria.newretail.Activity.BaseActivity;
import com.evsaria.newretail.fragment.CommonTitleFragment;
import com.evsaria.newretail.manager.ImagePickerHelper;


public class WebViewSettingHelp {

    private static final String TAG = "WebViewSettingHelp";
    private WebView mWebView;
    private Activity mAcitivity;
    private MyWebViewClient myWebViewClient;
    private MyWebChromeClient mMyWebChromeClient;
    private ProgressBar mProgressBar;
    private static final String WEB_CACAHE_DIRNAME = "webViewCache";
    private CommonTitleFragment titleFragment;
    /**
     * When true, onPageFinished leaves the fragment's title unchanged.
     */
    private boolean isHasSetTitle = false;
    private int rightTitleId;

    /**
     * Reads the fragment's listener at click time rather than caching it, so a listener set later
     * is still reached, and a missing fragment or listener makes the click do nothing.
     */
    private View.OnClickListener rightTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (titleFragment != null && titleFragment.getListener() != null) {
                titleFragment.getListener().onCommonTitleRightClicked(v);
            }
        }
    };

    public WebViewSettingHelp(WebView webView, Activity activity, CommonTitleFragment titleFragment) {
        this.mWebView = webView;
        this.mAcitivity = activity;
        this.myWebViewClient = new MyWebViewClient();
        this.mMyWebChromeClient = new MyWebChromeClient();
        this.titleFragment = titleFragment;
        // No progress bar, so onProgressChanged only logs.
        mProgressBar = null;
    }

    /**
     * Clients are installed before the settings are applied; calling this again re-registers the
     * same clients and settings.
     */
    public void doWebViewSetting(){
        mWebView.setWebViewClient(this.myWebViewClient);
        mWebView.setWebChromeClient(this.mMyWebChromeClient);
        if (titleFragment != null) {
            // Set once, so a listener the page sets later (showMessageIcon) is not replaced.
            titleFragment.setRightAreaListener(rightTitleClickListener);
        }
        applyWebViewFeature();
    }

    /**
     * Replaces the page client and builds a fresh chrome client before the shared setup, so a
     * subclass of MyWebViewClient can take over page events.
     */
    public void doWebViewSetting(MyWebViewClient webViewClient){
        this.myWebViewClient = webViewClient;
        this.mMyWebChromeClient = new MyWebChromeClient();
        doWebViewSetting();
    }

    public WebViewSettingHelp(WebView webView, Activity activity, CommonTitleFragment titleFragment, ProgressBar progressBar) {
        this.mWebView = webView;
        this.mAcitivity = activity;
        this.myWebViewClient = new MyWebViewClient();
        this.mMyWebChromeClient = new MyWebChromeClient();
        this.titleFragment = titleFragment;
        mProgressBar = progressBar;
    }

    /**
     * Only the view is stored; the activity, fragment, clients and progress bar keep their default
     * null values.
     */
    public WebViewSettingHelp(WebView webView) {
        this.mWebView = webView;
    }

    /**
     * The null check guards every setting, including setCacheMode, which does no check of its own.
     */
    private void applyWebViewFeature() {
        if (mWebView != null) {
            mWebView.getSettings().setJavaScriptEnabled(true);
            setCacheMode();
            mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setDisplayZoomControls(false);//隐藏原生的缩放控件
            // Fixing text zoom at 100 keeps page text at its own size instead of following the
            // system font scale.
            mWebView.getSettings().setTextZoom(100);
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);

        }
    }

    /**
     * LOAD_DEFAULT uses cached content while it is valid and otherwise fetches from the network;
     * DOM storage and database let pages keep local data.
     */
    private void setCacheMode(){
        //cache
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
    }

    public class MyWebViewClient extends WebViewClient{

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!isHasSetTitle()) {
                String webTitle = view.getTitle();
                AppLogger.info(TAG, "onPageFinished, title = " + webTitle);
                if (webTitle != null && titleFragment != null) {
                    if (webTitle.contains("index.html")) {
                        titleFragment.setTitle("");
                    } else {
                        titleFragment.setTitle(webTitle);
                    }
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            AppLogger.info(TAG, "WebViewClient onReceivedError failingUrl = " + failingUrl + " errorCode = " + errorCode + " description = " + description);
            // Every error this callback reports shows the same centred toast, whatever the error
            // code.
            ToastUtil.showCenter("加载出错，请稍后再试");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default handling cancels the load, so pages with certificate errors do not open.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppLogger.verbose(TAG, "WebViewClient shouldOverrideUrlLoading webView =" + view + ",---url = " + url);
            if (!url.startsWith("http:") && !url.startsWith("https:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // The browsable category plus cleared component and selector limit the intent
                    // to apps that accept browsable links, so a page URL cannot name a specific
                    // component.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    mAcitivity.startActivity(intent);
                } catch (Exception e) {
                    // If no app can open the URL the exception is swallowed; true is still
                    // returned so the WebView does not try to load the scheme itself.
                    e.printStackTrace();
                }
                return true;
            }
            return false;
        }
    }

    public class MyWebChromeClient extends WebChromeClient{


        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            super.onConsoleMessage(message, lineNumber, sourceID);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            AppLogger.verbose(TAG,
                    "javascript console:" + consoleMessage.message() + ",lineNumber=" + consoleMessage.lineNumber() + ",messageLevel=" + consoleMessage.messageLevel());
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            AppLogger.info(TAG,  "onProgressChanged, newProgress = " + newProgress);
            if (mProgressBar != null) {
                mProgressBar.setProgress(newProgress);
                // At 99 or more the bar is hidden; nothing here makes it visible again for a later
                // load.
                if (newProgress >= 99){
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            AppLogger.info(TAG, "onReceivedTitle, title = " + title);
            super.onReceivedTitle(view, title);
        }


        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (mAcitivity != null && mAcitivity instanceof BaseActivity){
                // Each request builds a new picker and registers it with the activity before
                // showing the chooser; the picker receives the WebView callback to deliver the
                // chosen URIs.
                ImagePickerHelper imagePickerHelper = new ImagePickerHelper(mAcitivity);
                ((BaseActivity)mAcitivity).setManager(imagePickerHelper);
                imagePickerHelper.setUriArrayCallback(filePathCallback);
                imagePickerHelper.showChooser(new ImagePickerHelper.PickCallback() {
                    @Override
                    public void onSuccess(String url) {
                        AppLogger.info(TAG, "mActivity picUrl : " + url);
                    }

                    @Override
                    public void onFail(String msg) {

                    }

                    @Override
                    public void onCancel() {

                    }

                    public void onEmpty() {

                    }
                });
            }
            // Returns true even when the activity is not a BaseActivity, telling the WebView the
            // request has been taken over.
            return true;
        }

        /**
         * Same flow as onShowFileChooser, but takes a callback for a single Uri and passes it
         * through setUriCallback.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture)
        {
            if (mAcitivity != null && mAcitivity instanceof BaseActivity){
                ImagePickerHelper imagePickerHelper = new ImagePickerHelper(mAcitivity);
                ((BaseActivity)mAcitivity).setManager(imagePickerHelper);
                imagePickerHelper.setUriCallback(valueCallback);
                imagePickerHelper.showChooser(new ImagePickerHelper.PickCallback() {
                    @Override
                    public void onSuccess(String url) {
                        AppLogger.info(TAG, "mActivity picUrl : " + url);
                    }

                    @Override
                    public void onFail(String msg) {

                    }

                    @Override
                    public void onCancel() {

                    }

                    public void onEmpty() {

                    }
                });
            }
        }


    }

    /**
     * The static accessors read private fields of the given instance; a null argument throws
     * NullPointerException.
     */
    public static Activity getActivity(WebViewSettingHelp webViewSettingHelp) {
        return webViewSettingHelp.mAcitivity;
    }

    public static ProgressBar getProgressBar(WebViewSettingHelp webViewSettingHelp) {
        return webViewSettingHelp.mProgressBar;
    }

    public static CommonTitleFragment getTitleFragment(WebViewSettingHelp webViewSettingHelp) {
        return webViewSettingHelp.titleFragment;
    }

    public static View.OnClickListener getRightTitleClickListener(WebViewSettingHelp webViewSettingHelp) {
        return webViewSettingHelp.rightTitleClickListener;
    }

    public boolean isHasSetTitle() {
        return isHasSetTitle;
    }

    /**
     * Set to true before a page finishes to keep a title chosen elsewhere from being overwritten.
     */
    public void setHasSetTitle(boolean hasSetTitle) {
        isHasSetTitle = hasSetTitle;
    }

    /**
     * Stores the id only; no other code shown here reads it.
     */
    public void setRightTitle(int title) {

        rightTitleId = title;
    }
}
