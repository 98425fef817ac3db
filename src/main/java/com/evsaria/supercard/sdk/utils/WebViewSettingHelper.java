/*
 * Configures a WebView for a host activity: doWebViewSetting installs this class's page client and
 * chrome client and then applies JavaScript, cache, zoom and file-access settings. The page client
 * hands non-http(s) links to other apps through an ACTION_VIEW intent and shows a toast on load
 * errors. The chrome client drives an optional ProgressBar and, when the activity is a
 * SuperCardWebActivity, opens a PhotoManage picker for page file inputs. The inner clients read
 * the helper's activity, progress bar and media launcher through the static getters, so whatever
 * the chosen constructor leaves null stays null in those clients.
 */
package com.evsaria.supercard.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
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

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.appcompat.app.AppCompatActivity;

import com.evsaria.supercard.sdk.activity.SuperCardWebActivity;
import com.evsaria.supercard.sdk.manager.PhotoManage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WebViewSettingHelper {
    private static final String TAG = "WebViewSettingHelp";
    private WebView mWebView;
    private Activity mActivity;
    private ProgressBar mProgressBar;
    private MyWebChromeClient mMyWebChromeClient;
    private MyWebViewClient myWebViewClient;

    /**
     * Set through setHasSetTitle; when true, onPageFinished returns before logging the page title.
     */
    private boolean isHasSetTitle = false;
    private int rightTitleId;

    private static final String WEB_CACAHE_DIRNAME = "webViewCache";

    /**
     * Passed to each PhotoManage built for a file request; null unless the constructor that takes
     * it was used.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> pickMedia;

    public WebViewSettingHelper(WebView webView, Activity activity) {
        mWebView = webView;
        mActivity = activity;
        myWebViewClient = new MyWebViewClient();
        mMyWebChromeClient = new MyWebChromeClient();
        mProgressBar = null;
    }

    public WebViewSettingHelper(WebView webView, ActivityResultLauncher<PickVisualMediaRequest> pickMedia, Activity activity) {
        mWebView = webView;
        this.pickMedia = pickMedia;
        mActivity = activity;
        myWebViewClient = new MyWebViewClient();
        mMyWebChromeClient = new MyWebChromeClient();
        mProgressBar = null;
    }

    public WebViewSettingHelper(WebView webView, Activity activity, ProgressBar progressBar) {
        mWebView = webView;
        mActivity = activity;
        myWebViewClient = new MyWebViewClient();
        mMyWebChromeClient = new MyWebChromeClient();
        mProgressBar = progressBar;
    }

    /**
     * Creates no clients and no activity, so doWebViewSetting() would install null clients and
     * leave the WebView's default handling; doWebViewSetting(MyWebViewClient) creates the chrome
     * client itself.
     */
    public WebViewSettingHelper(WebView webView) {
        mWebView = webView;
    }

    /**
     * Clients are installed first and the settings applied after; calling this again reinstalls
     * the same client objects.
     */
    public void doWebViewSetting(){
        mWebView.setWebViewClient(myWebViewClient);
        mWebView.setWebChromeClient(mMyWebChromeClient);
        applyWebViewFeature();

    }

    /**
     * Replaces the page client with the caller's one and always creates a new chrome client,
     * dropping the previous one.
     */
    public void doWebViewSetting(MyWebViewClient client){
        myWebViewClient = client;
        mMyWebChromeClient = new MyWebChromeClient();
        doWebViewSetting();
    }

    private void applyWebViewFeature() {

        if (mWebView == null) {
            return;
        }
        //支持js
        mWebView.getSettings().setJavaScriptEnabled(true);
        setCacheMode();

        //设置渲染优先级，提高webView处理速度
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        /* 支持双击放大 */
        //设置此属性，可任意比例缩放
        mWebView.getSettings().setUseWideViewPort(true);
        //和setUseWideViewPort(true)一起解决网页自适应问题
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        // A fixed 100 percent text zoom keeps the system font-size setting from rescaling page
        // text.
        mWebView.getSettings().setTextZoom(100);
        //初始比例自适应
        mWebView.getSettings().setUseWideViewPort(true);

        mWebView.getSettings().setAllowFileAccess(true);//本地文件使用权限
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);

        /* 通过反射再次调用 setAllowUniversalAccessFromFileURLs(false) */
        Method method;
        try {
            // Every reflective failure is only printed, so the settings already applied above stay
            // in place.
            method = mWebView.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
            if (method != null) {
                method.invoke(mWebView.getSettings(), false);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    /**
     * 支持 cache
     */
    private void setCacheMode() {
        // LOAD_DEFAULT follows the HTTP cache headers; DOM storage and the database API are
        // enabled so pages using localStorage or Web SQL keep their data between loads.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
    }

    /**
     * 简单的WebViewClient,只是处理页面跳转
     */
    public class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

            if(isHasSetTitle()){
                return;
            }
            Log.i(TAG,"onPageFinished, title = " + webView.getTitle());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(TAG, "WebViewClient shouldOverrideUrlLoading webView =" + view + ",---url = " + url);
            // http and https return false so the WebView loads them itself; any other scheme, such
            // as tel: or mailto:, goes to the system as ACTION_VIEW.
            boolean otherScheme = !(url.startsWith("http:") || url.startsWith("https:"));
            if (otherScheme) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // If no app handles the scheme or the helper has no activity, the exception is
                    // printed and true is still returned, so the page does not change.
                    getActivity(WebViewSettingHelper.this).startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                return false;
            }
            // Other schemes are left to other apps; the WebView does not try to load them.
            return true;

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.i(TAG,"WebViewClient onReceivedError failingUrl = " + failingUrl + " errorCode = " + errorCode + " description = " + description);
            // Shows the same toast for every error reported through this callback, whatever the
            // code.
            CommonToast.show("加载出错，请稍后再试");

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default handling cancels the load, so a page with a certificate error does not
            // open.
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * WebChromeClient主要处理解析，渲染网页等浏览器做的事情
     */
    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.i(TAG,"onProgressChanged, newProgress = " + newProgress);
            // The bar is hidden once progress reaches 99 or more, and nothing in this class makes
            // it visible again for a later load.
            if (getProgressBar(WebViewSettingHelper.this) != null) {
                getProgressBar(WebViewSettingHelper.this).setProgress(newProgress);
                if (newProgress >= 99) {
                    getProgressBar(WebViewSettingHelper.this).setVisibility(View.GONE);
                }
            }

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            Log.i(TAG,"onReceivedTitle, title = " + title);

            super.onReceivedTitle(view, title);

        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.v(TAG, "javascript console:" + consoleMessage.message()
                    + ",lineNumber=" + consoleMessage.lineNumber()
                    + ",messageLevel=" + consoleMessage.messageLevel());
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            super.onConsoleMessage(message, lineNumber, sourceID);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

            // A new PhotoManage is built for each request and stored on the activity; it is the
            // only holder of filePathCallback, which the WebView expects to be answered once when
            // true is returned, since the listener below only logs.
            if(getActivity(WebViewSettingHelper.this) != null && getActivity(WebViewSettingHelper.this) instanceof SuperCardWebActivity) {
                PhotoManage photoManage = new PhotoManage((AppCompatActivity)getActivity(WebViewSettingHelper.this),getPickMedia(WebViewSettingHelper.this));
                ((SuperCardWebActivity)getActivity(WebViewSettingHelper.this)).setPhotoManage(photoManage);
                photoManage.setFilePathCallback(filePathCallback);

                photoManage.showChooseDialog(new PhotoManage.PhotoChooseListener() {
                    @Override
                    public void onFail(String error) {
                        Log.i(TAG,"onFail");
                    }

                    @Override
                    public void onEmpty() {
                        Log.i(TAG,"onEmpty");
                    }

                    @Override
                    public void onCancel() {
                        Log.i(TAG,"onCancel");
                    }

                    @Override
                    public void onSuccess(String filePath) {
                        Log.i(TAG,"mActivity " + "picUrl : " + filePath);
                    }
                });
                return true;
            }
            // Without a picker the WebView's default handling answers filePathCallback.
            return false;
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            if(getActivity(WebViewSettingHelper.this) != null && getActivity(WebViewSettingHelper.this) instanceof SuperCardWebActivity) {
                PhotoManage photoManage = new PhotoManage((AppCompatActivity)getActivity(WebViewSettingHelper.this),getPickMedia(WebViewSettingHelper.this));
                ((SuperCardWebActivity)getActivity(WebViewSettingHelper.this)).setPhotoManage(photoManage);
                photoManage.setValueCallback(valueCallback);

                photoManage.showChooseDialog(new PhotoManage.PhotoChooseListener() {
                    @Override
                    public void onFail(String error) {
                    }

                    @Override
                    public void onEmpty() {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onSuccess(String filePath) {
                        Log.i(TAG,"mActivity " + "picUrl : " + filePath);
                    }
                });
            }
        }

    }


    /**
     * The inner client classes read the helper's fields through these static accessors; each
     * returns null when the matching constructor argument was not supplied.
     */
    public static Activity getActivity(WebViewSettingHelper w){
        return w.mActivity;
    }

    public static ProgressBar getProgressBar(WebViewSettingHelper w){
        return w.mProgressBar;
    }

    /**
     * Returns the raw launcher type, and PhotoManage receives it as is, possibly null.
     */
    public static ActivityResultLauncher getPickMedia(WebViewSettingHelper w){ return w.pickMedia; }

    public boolean isHasSetTitle() {
        return isHasSetTitle;
    }

    public void setHasSetTitle(boolean hasSetTitle) {
        this.isHasSetTitle = hasSetTitle;
    }

    private View.OnClickListener rightTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    public void setRightTitle(int rightTitle) {
        rightTitleId = rightTitle;
    }
}
