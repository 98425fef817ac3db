/*
 * Bridges a WebView page and the native app in both directions. The page calls the
 * @JavascriptInterface methods: navigation-bar and toolbar changes go to the UIDelegate, and the
 * rest go to the music service, Aliyun video players, book downloads, sign-in, payment,
 * preferences and named API modules. Native events go back through callPage, which builds a
 * javascript: call and loads it on the main thread. A host passes its activity or fragment, and
 * getActivity resolves which activity to act on for each call. Payment and Google sign-in finish
 * only when the host forwards onActivityResult. The host must call release when done, which drops
 * the modules and dismisses the shared dialog.
 */
package com.evsaria.newretail.js;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ToastUtils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.paypal.android.sdk.payments.PayPalItem;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.evsaria.newretail.Activity.AliPlayerActivity;
import com.evsaria.newretail.Activity.CaptureActivity;
import com.evsaria.newretail.Activity.ChangeClarityActivity;
import com.evsaria.newretail.MyMusicService;
import com.evsaria.newretail.ali.AliDownloadParam;
import com.evsaria.newretail.ali.AliService;
import com.evsaria.newretail.js.apimodule.DeviceModule;
import com.evsaria.newretail.js.apimodule.IApiModule;
import com.evsaria.newretail.js.apimodule.IApiModuleManager;
import com.evsaria.newretail.listener.LoginListener;
import com.evsaria.newretail.manager.DataManager;
import com.evsaria.newretail.manager.H5Manager;
import com.evsaria.newretail.manager.LoginManager2;
import com.evsaria.newretail.model.AlPlayerInfo;
import com.evsaria.newretail.model.LogoBean;
import com.evsaria.newretail.model.PayBean;
import com.evsaria.newretail.model.PayPayPalResult;
import com.evsaria.newretail.model.SongEntity;
import com.evsaria.newretail.model.Videos;
import com.evsaria.newretail.model.WebUrlBean;
import com.evsaria.newretail.model.navigationbar.DialogInfo;
import com.evsaria.newretail.view.CommDialog;
import com.evsaria.supercard.sdk.SupercardSDK;
import com.evsaria.supercard.sdk.vo.ThirdLoginInfo;
import com.evsaria.supercard.sdk.vo.ThirdLoginResult;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.config.BasicConfig2;
import app.pay.WxPayManager;
import app.util2.AppLogger;
import app.util2.IntentUtil;
import app.util2.JsonParser;
import app.util2.LocationUtil;
import app.util2.PermissionUtils;
import app.util2.PrefsStore;
import app.util2.ToastUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import pay.PayPalHelper;
import permission.PermissionRequest;

/**
 * The bridge exposed to the H5 pages as "native" (BaseWebActivity, BaseWebFragment, WebAdFragment).
 * Methods marked @JavascriptInterface are what the page may call; they run on the JavaBridge
 * thread, so screen work is handed to the UIDelegate (which posts it) or to the main thread. The
 * other public methods are native events for the page: each calls the global page function of the
 * same name with its arguments, as a javascript: URL loaded on the UI thread. The WebView is held
 * weakly, and once it is gone the page calls are skipped.
 */
public class JavaScriptInterface implements IApiModuleManager {
    private static final String TAG = "JavaScriptInterface";
    /** Request code of the SuperCard SDK pages; MainActivity hands their result to the page. */
    private static final int REQUEST_SUPERCARD = 8002;
    /** Request code LoginManager2.startGoogleSignIn uses. */
    private static final int REQUEST_GOOGLE_SIGN_IN = 6;

    /**
     * Stays null when the constructor gets a null WebView; callPage then posts work that loads
     * nothing.
     */
    private WeakReference<WebView> webViewHolder = null;
    /**
     * Set only by the activity constructor; when non-null, getActivity always returns it.
     */
    private Activity mActivity;
    private Fragment mFragment;
    /**
     * Set by the fragment constructor and by setCurrentFragment; getActivity prefers it over
     * mFragment.
     */
    private Fragment mCurrentFragment;// 当前Fragment
    private UIDelegate uiDelegate;
    /**
     * Created lazily by getRxPermissions with the activity resolved at first use, then reused for
     * every later request.
     */
    private PermissionRequest rxPermissions;
    /**
     * One dialog shared by every showDialog call; created on the main thread at first use and
     * dismissed by release.
     */
    private CommDialog commDialog;
    /**
     * Main-looper handler. Bridge methods run on the JavaBridge thread, so WebView, dialog,
     * permission and activity work is posted here.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The order id of the payment under way, handed back with its result and then cleared. */
    private String payOrderId;
    /**
     * Keyed by IApiModule.moduleName(), so invoke can find a module by the name the page passes.
     */
    private final Map<String, IApiModule> modules = new HashMap<>();

    /**
     * Activity host. The device module is registered right away, so invoke can reach it from the
     * first page call.
     */
    public JavaScriptInterface(Activity activity, WebView webView, UIDelegate uiDelegate) {
        if (webView != null) {
            this.webViewHolder = new WeakReference<WebView>(webView);
        }
        this.mActivity = activity;
        this.uiDelegate = uiDelegate;
        addModule(new DeviceModule());
    }

    /**
     * Fragment host. Both fragment fields start as this fragment, so getActivity follows it until
     * setCurrentFragment picks another.
     */
    public JavaScriptInterface(Fragment fragment, WebView webView, UIDelegate uiDelegate) {
        if (webView != null) {
            this.webViewHolder = new WeakReference<WebView>(webView);
        }
        this.mFragment = fragment;
        this.mCurrentFragment = fragment;
        this.uiDelegate = uiDelegate;
        addModule(new DeviceModule());
    }

    /**
     * Only changes which fragment getActivity asks for its activity; mFragment is kept as the
     * fallback.
     */
    public void setCurrentFragment(Fragment fragment) {
        this.mCurrentFragment = fragment;
    }

    /** The host activity; for a fragment host, the activity it is attached to now (or null). */
    public static Activity getActivity(JavaScriptInterface bridge) {
        if (bridge.mActivity != null) {
            return bridge.mActivity;
        }
        // Uses the current fragment if set, otherwise the original one. A fragment that is not
        // attached gives null, and callers then drop the request.
        Fragment fragment = bridge.mCurrentFragment != null ? bridge.mCurrentFragment : bridge.mFragment;
        return fragment != null ? fragment.getActivity() : null;
    }

    /** Built on first use, for the activity the bridge lives in. */
    public static PermissionRequest getRxPermissions(JavaScriptInterface bridge) {
        // Not synchronized, so two threads calling at once could each build one; the field keeps
        // whichever is written last.
        if (bridge.rxPermissions == null) {
            bridge.rxPermissions = new PermissionRequest(getActivity(bridge));
        }
        return bridge.rxPermissions;
    }

    /**
     * Every permission result of a BaseActivity comes here, so requests made through
     * getRxPermissions get their answer.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Static because PermissionRequest tracks pending requests itself; this only forwards the
        // result to it.
        PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * After this the modules map is empty, so invoke answers "" for every module until addModule
     * runs again.
     */
    public void release() {
        for (IApiModule module : modules.values()) {
            module.release();
        }
        modules.clear();
        // Dismissed only if showing; the field is cleared either way, so a later showDialog builds
        // a new dialog.
        if (commDialog != null && commDialog.isShowing()) {
            commDialog.dismiss();
        }
        commDialog = null;
    }

    // ---------------------------------------------------------------- native -> page

    /** Loads javascript:fn(args) in the page on the UI thread; args are already JS literals. */
    private void callPage(final String function, final String... args) {
        // Built on the calling thread. Arguments must already be JS literals, joined by commas:
        // progressChanged(1200, 60000, 2) gives "javascript:progressChanged(1200,60000,2)". With
        // no arguments, join of an empty array is "", so onPause gives "javascript:onPause()".
        final String script = "javascript:" + function + "(" + TextUtils.join(",", args) + ")";
        AppLogger.info(TAG, "callPage " + function);
        // loadUrl must run on the UI thread. The weak reference is read only when the task runs,
        // so a WebView collected in between is skipped without error.
        mainHandler.post(() -> {
            if (webViewHolder != null) {
                WebView webView = webViewHolder.get();
                if (webView != null) {
                    webView.loadUrl(script);
                }
            }
        });
    }

    /** A JS string literal (so the text cannot break the script), or null. */
    private static String quote(String value) {
        // JSONObject.quote wraps the text in double quotes and escapes quotes, backslashes and
        // control characters. For example, a"b becomes "a\"b". A null becomes the bare word null,
        // so the page function receives JS null rather than the string "null".
        return value == null ? "null" : JSONObject.quote(value);
    }

    //处理返回时的webview onPause();
    public void onPause() {
        // No arguments; the page's global onPause() must exist, or the loaded script fails only
        // inside the page.
        callPage("onPause");
    }

    public void onResume() {
        callPage("onResume");
    }

    public void refreshCallBack() {
        callPage("refreshCallBack");
    }

    public void searchTextCallBack(String text) {
        callPage("searchTextCallBack", quote(text));
    }

    public void prevWindowsParams(String params) {
        callPage("prevWindowsParams", quote(params));
    }

    public void closeWindowsCallback() {
        callPage("closeWindowsCallback");
    }

    public void scanResult(String result) {
        callPage("scanResult", quote(result));
    }

    public void headIconResult(String name) {
        callPage("headIconResult", quote(name));
    }

    public void reportHomePress() {
        callPage("reportHomePress");
    }

    public void reportMenuPress() {
        callPage("reportMenuPress");
    }

    public void previousTrackCommand() {
        callPage("previousTrackCommand");
    }

    public void nextTrackCommand() {
        callPage("nextTrackCommand");
    }

    public void playLockScreen() {
        callPage("playLockScreen");
    }

    public void pauseLockScreen() {
        callPage("pauseLockScreen");
    }

    public void stopLockScreen() {
        callPage("stopLockScreen");
    }

    public void interruptionTypeEnded() {
        callPage("interruptionTypeEnded");
    }

    public void interruptionTypeBegan() {
        callPage("interruptionTypeBegan");
    }

    public void routeChangeReasonNewDeviceAvailable() {
        callPage("routeChangeReasonNewDeviceAvailable");
    }

    public void routeChangeReasonOldDeviceUnavailable() {
        callPage("routeChangeReasonOldDeviceUnavailable");
    }

    /**
     * Numbers are passed as bare literals through String.valueOf, so they arrive in the page as JS
     * numbers, not strings.
     */
    public void progressChanged(long position, long duration, int percent) {
        callPage("progressChanged", String.valueOf(position), String.valueOf(duration), String.valueOf(percent));
    }

    public void bufferProgress(int percent) {
        callPage("bufferProgress", String.valueOf(percent));
    }

    public void totalTime(long duration) {
        callPage("totalTime", String.valueOf(duration));
    }

    public void statusChanged(int status) {
        callPage("statusChanged", String.valueOf(status));
    }

    /**
     * A float is passed unquoted, so 12.5f arrives as 12.5.
     */
    public void closeVideoTime(float time) {
        callPage("closeVideoTime", String.valueOf(time));
    }

    public void trySeeEnd() {
        callPage("trySeeEnd");
    }

    public void playedCallback(long position) {
        callPage("playedCallback", String.valueOf(position));
    }

    public void playErrCallback(String msg) {
        callPage("playErrCallback", quote(msg));
    }

    public void clickCollectCallback() {
        callPage("clickCollectCallback");
    }

    public void clickMarkCallback() {
        callPage("clickMarkCallback");
    }

    public void clickShareCallback() {
        callPage("clickShareCallback");
    }

    public void clickSearchIconCallback() {
        callPage("clickSearchIconCallback");
    }

    public void signInItemCallback() {
        callPage("signInItemCallback");
    }

    public void messageItemCallback() {
        callPage("messageItemCallback");
    }

    public void textRightItemCallback() {
        callPage("textRightItemCallback");
    }

    /**
     * The id is quoted, so any text the toolbar item carries reaches the page as a string.
     */
    public void rightItemClick(String id) {
        callPage("rightItemClick", quote(id));
    }

    public void rightMenuItemClick(String id) {
        callPage("rightMenuItemClick", quote(id));
    }

    public void barItemClick(String id) {
        callPage("barItemClick", quote(id));
    }

    /** Reached through UIDelegate.reportDialogSure, which the dialog's yes button calls. */
    public void reportDialogSure() {
        callPage("reportDialogSure");
    }

    /** Reached through UIDelegate.reportDialogCancel, which the dialog's no button calls. */
    public void reportDialogCancel() {
        callPage("reportDialogCancel");
    }

    public void onTabChangeCallBack(String menuId) {
        callPage("onTabChangeCallBack", quote(menuId));
    }

    public void authenticationResult(String result) {
        callPage("authenticationResult", quote(result));
    }

    /**
     * Receives the JSON made by newPayResult and hands it to the page quoted as one string
     * argument.
     */
    public void payResult(String result) {
        callPage("payResult", quote(result));
    }

    public void dataTransmission(String json) {
        callPage("dataTransmission", quote(json));
    }

    /**
     * A null argument, from a refusal or a remembered refusal, reaches the page as JS null.
     */
    public void locationInfoCallback(String json) {
        callPage("locationInfoCallback", quote(json));
    }

    // ---------------------------------------------------------------- page -> native: UIDelegate

    @JavascriptInterface
    public void navigationColor(String color) {
        // The argument is forwarded unchanged; any parsing and any posting to the main thread
        // happen inside the UIDelegate.
        uiDelegate.navigationColor(color);
    }

    @JavascriptInterface
    public void navigationTitle(String title) {
        uiDelegate.navigationTitle(title);
    }

    @JavascriptInterface
    public void navigationTitleColor(String color) {
        uiDelegate.navigationTitleColor(color);
    }

    @JavascriptInterface
    public void showNavigation() {
        uiDelegate.showNavigation();
    }

    @JavascriptInterface
    public void hideNavigation() {
        uiDelegate.hideNavigation();
    }

    @JavascriptInterface
    public void showRightItem(String jsonStr) {
        uiDelegate.showRightItem(jsonStr);
    }

    @JavascriptInterface
    public void hideRightItem() {
        uiDelegate.hideRightItem();
    }

    @JavascriptInterface
    public void showHeadIcon(String name) {
        uiDelegate.showHeadIcon(name);
    }

    @JavascriptInterface
    public void hideToolbar() {
        uiDelegate.hideToolbar();
    }

    @JavascriptInterface
    public void showToolbar(String jsonStr) {
        uiDelegate.showToolbar(jsonStr);
    }

    @JavascriptInterface
    public void refreshComplete() {
        uiDelegate.refreshComplete();
    }

    @JavascriptInterface
    public void startRefresh() {
        uiDelegate.startRefresh();
    }

    @JavascriptInterface
    public void delegateRefreshEnable(boolean enable) {
        uiDelegate.delegateRefreshEnable(enable);
    }

    @JavascriptInterface
    public void forbidBack(boolean forbid) {
        uiDelegate.forbidBack(forbid);
    }

    @JavascriptInterface
    public void setLeftItemVisible(boolean visible) {
        uiDelegate.setLeftItemVisible(visible);
    }

    @JavascriptInterface
    public void setRightText(String title) {
        uiDelegate.setRightText(title);
    }

    @JavascriptInterface
    public void setRightTextColor(String color) {
        uiDelegate.setRightTextColor(color);
    }

    @JavascriptInterface
    public void setPlayBarVisible(boolean visible, int marginType) {
        uiDelegate.setPlayBarVisible(visible, marginType);
    }

    @JavascriptInterface
    public void showSearchIcon() {
        uiDelegate.showSearchIcon();
    }

    @JavascriptInterface
    public void showMessageIcon(String num) {
        uiDelegate.showMessageIcon(num);
    }

    @JavascriptInterface
    public void showCollectIcon(int collected) {
        uiDelegate.showCollectIcon(collected);
    }

    @JavascriptInterface
    public void showBookmarksIcon(boolean show) {
        uiDelegate.showBookmarksIcon(show);
    }

    @JavascriptInterface
    public void showScanIcon() {
        uiDelegate.showScanIcon();
    }

    @JavascriptInterface
    public void showSignInIcon() {
        uiDelegate.showSignInIcon();
    }

    @JavascriptInterface
    public void showShareIcon() {
        uiDelegate.showShareIcon();
    }

    @JavascriptInterface
    public void setSearchHint(String hint) {
        uiDelegate.setSearchHint(hint);
    }

    @JavascriptInterface
    public String getSearchText() {
        // Returns synchronously. The page's call waits on the bridge thread until the delegate
        // returns the text.
        return uiDelegate.getSearchText();
    }

    @JavascriptInterface
    public void showSearchView() {
        uiDelegate.showSearchView();
    }

    @JavascriptInterface
    public void hideSearchView() {
        uiDelegate.hideSearchView();
    }

    @JavascriptInterface
    public void changeTab(int index) {
        uiDelegate.changeTab(index);
    }

    @JavascriptInterface
    public void showTitleBar() {
        uiDelegate.showTitleBar();
    }

    @JavascriptInterface
    public void hideTitleBar() {
        uiDelegate.hideTitleBar();
    }

    /**
     * Shows a two-button dialog (DialogInfo JSON). Yes and no come back to the page as
     * reportDialogSure / reportDialogCancel through the UIDelegate.
     */
    @JavascriptInterface
    public void showDialog(final String jsonStr) {
        // Parsed on the bridge thread. If parsing gives null or no activity is attached, the
        // request is dropped with no answer to the page.
        final DialogInfo dialogInfo = JsonParser.fromJson(jsonStr, DialogInfo.class);
        final Activity activity = getActivity(this);
        if (dialogInfo == null || activity == null) {
            return;
        }
        // Built and shown on the main thread. The one shared dialog is reused, and each call
        // passes a new listener.
        mainHandler.post(() -> {
            if (commDialog == null) {
                commDialog = new CommDialog(activity);
            }
            commDialog.showDialogView(dialogInfo, new CommDialog.onClickListener() {
                @Override
                public void onNo(DialogInterface dialog) {
                    // The delegate sends this back to reportDialogCancel here, which calls the
                    // page.
                    uiDelegate.reportDialogCancel();
                }

                @Override
                public void onYes(DialogInterface dialog) {
                    uiDelegate.reportDialogSure();
                }
            });
        });
    }

    // ---------------------------------------------------------------- page -> native: the rest

    /**
     * Answers through locationInfoCallback (JSON of the location, or null). A refusal answers
     * null and is stored: later requests short-circuit to a null callback, so the permission
     * prompt is never shown again once denied.
     */
    @JavascriptInterface
    public void getLocationInfo() {
        // Posted so that the permission request and the toast run on the main thread.
        mainHandler.post(() -> {
            // Only whether the key is set matters. Once a refusal is stored, this branch answers
            // null without asking again.
            if (PrefsStore.getInstance().getString("user-refuse-location-access") != null) {
                locationInfoCallback(null);
            } else {
                // Asynchronous: the subscriber receives true or false after the user answers, and
                // exactly one locationInfoCallback follows.
                getRxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(granted -> {
                    if (granted) {
                        // The activity is resolved again at grant time, so a fragment host uses
                        // the activity it is attached to when the answer arrives.
                        locationInfoCallback(JsonParser.toJsonOrEmpty(LocationUtil.getLocationInfo(getActivity(this))));
                    } else {
                        ToastUtils.showShort("無法獲取GPS權限");
                        // Only the key's presence is checked, so "0" is just a marker.
                        PrefsStore.getInstance().putString("user-refuse-location-access", "0");
                        locationInfoCallback(null);
                    }
                });
            }
        });
    }

    /**
     * Opens the QR scanner once the camera is granted (else the system prompt is shown, as for the
     * title bar's scan icon); the text comes back through scanResult.
     */
    @JavascriptInterface
    public void scanCode(int type) {
        AppLogger.info(TAG, "scanCode type : " + type);
        final Activity activity = getActivity(this);
        if (activity == null) {
            return;
        }
        mainHandler.post(() -> {
            // When this returns false, no scanner opens and the page gets no scanResult for this
            // call; it must call scanCode again after the grant.
            if (PermissionUtils.checkCameraPermission(activity)) {
                // The scanner's text is passed to scanResult, which quotes it for the page.
                CaptureActivity.start(activity, result -> scanResult(result));
            }
        });
    }

    /** JSON of the device info collected at start-up. */
    @JavascriptInterface
    public String getDeviceInfo() {
        // Returned synchronously, as a string built when the app starts, not gathered again on
        // this call.
        return BasicConfig2.getInstance().getDeviceInfoStr();
    }

    /** JSON of the params this window was opened with. */
    @JavascriptInterface
    public String getUserData() {
        return JsonParser.toJsonOrEmpty(DataManager.getInstance().getUserData());
    }

    /**
     * Closes this window; the page of the window below gets params through prevWindowsParams when
     * it resumes. Only a window of its own (an activity host) is finished.
     */
    @JavascriptInterface
    public void closeWindow(String params) {
        // Stored before the window closes, so the page below can read the params and the closed
        // flag when it resumes.
        DataManager.getInstance().setExtraData(params);
        DataManager.getInstance().setWindowClosed(true);
        // A fragment host sets the data and flag but closes nothing.
        if (mActivity != null) {
            mainHandler.post(() -> mActivity.finish());
        }
    }

    /**
     * Opens a web app page (WebUrlBean JSON). The app's bundle is brought up to date first
     * (H5Manager.initPlugin); a failure is shown as a toast.
     */
    @JavascriptInterface
    public void openWebPage(final String jsonStr, final int param) {
        final Activity activity = getActivity(this);
        final WebUrlBean webUrlBean = JsonParser.fromJson(jsonStr, WebUrlBean.class);
        if (activity == null || webUrlBean == null) {
            return;
        }
        // initPlugin answers asynchronously. Only onComplete opens the page. onStartForceUpgrade
        // just logs, and onFail shows the message, so neither opens anything.
        new H5Manager().initPlugin(activity, webUrlBean.webAppId, new H5Manager.PluginInitListener() {
            @Override
            public void onComplete(String appId) {
                // The raw JSON text and param are passed on, not the parsed bean, which was needed
                // only for webAppId.
                IntentUtil.openWebPageWithParam(activity, jsonStr, param);
            }

            @Override
            public void onStartForceUpgrade() {
                AppLogger.info(TAG, "openWebPage upgrade " + webUrlBean.webAppId);
            }

            @Override
            public void onFail(String message) {
                ToastUtil.showCenter(message);
            }
        });
    }

    /**
     * Overload for pages that pass no param; 0 is used.
     */
    @JavascriptInterface
    public void openWebPage(String jsonStr) {
        openWebPage(jsonStr, 0);
    }

    /** Image gallery from a JSON array of LogoBean. */
    @JavascriptInterface
    public void showLogoGallery(String jsonStr, int position) {
        // Overload without a source; from is 0.
        showLogoGalleryAt(jsonStr, position, 0);
    }

    @JavascriptInterface
    public void showLogoGalleryAt(String jsonStr, int position, int from) {
        Activity activity = getActivity(this);
        // Parsed as an array. Nothing opens if parsing gives null or no activity is attached.
        LogoBean[] list = JsonParser.fromJson(jsonStr, LogoBean[].class);
        if (activity != null && list != null) {
            IntentUtil.showLogoGalleryAt(activity, list, position, from);
        }
    }

    /** Plays a video (AlPlayerInfo JSON) in the Aliyun player; position and errors come back. */
    @JavascriptInterface
    public void aliplayerVideo(String jsonStr) {
        Activity activity = getActivity(this);
        AlPlayerInfo info = JsonParser.fromJson(jsonStr, AlPlayerInfo.class);
        if (activity != null && info != null) {
            AliPlayerActivity.start(activity, info);
        }
    }

    /** Plays a video with several clarities (Videos JSON); trial end and close time come back. */
    @JavascriptInterface
    public void changeClarityVideo(String jsonStr) {
        Activity activity = getActivity(this);
        Videos videos = JsonParser.fromJson(jsonStr, Videos.class);
        if (activity != null && videos != null) {
            ChangeClarityActivity.start(activity, videos);
        }
    }

    // Music: the service is bound at start-up; while it is not, the calls do nothing.

    /** Plays a track (SongEntity JSON) from its saved progress. */
    @JavascriptInterface
    public void playAudio(String jsonStr) {
        // Fetched on every call because the service may be bound after this bridge is made. While
        // it is null, the call is dropped.
        MyMusicService service = BasicConfig2.getInstance().getMusicService();
        SongEntity song = JsonParser.fromJson(jsonStr, SongEntity.class);
        if (service != null && song != null) {
            // The track must be set before play, so play starts the song just parsed.
            service.setMusicMessage(song);
            service.play();
        }
    }

    @JavascriptInterface
    public void playUrl(String url) {
        MyMusicService service = BasicConfig2.getInstance().getMusicService();
        if (service != null) {
            service.playUrl(url);
        }
    }

    @JavascriptInterface
    public void startFromProgress(float progress) {
        // The float goes to the service unchanged; its meaning is defined there.
        MyMusicService service = BasicConfig2.getInstance().getMusicService();
        if (service != null) {
            service.startFromProgress(progress);
        }
    }

    @JavascriptInterface
    public void pauseAudio() {
        MyMusicService service = BasicConfig2.getInstance().getMusicService();
        if (service != null) {
            service.pausePlayback();
        }
    }

    @JavascriptInterface
    public void resumeAudio() {
        MyMusicService service = BasicConfig2.getInstance().getMusicService();
        if (service != null) {
            service.resumePlayback();
        }
    }

    @JavascriptInterface
    public void stopAudio() {
        MyMusicService service = BasicConfig2.getInstance().getMusicService();
        if (service != null) {
            service.stopPlayback();
        }
    }

    /** progress is the fraction of the track, 0 to 1. */
    @JavascriptInterface
    public void seekTo(float progress) {
        MyMusicService service = BasicConfig2.getInstance().getMusicService();
        if (service != null) {
            service.seekTo(progress);
        }
    }

    @JavascriptInterface
    public void setPlaySpeed(float speed) {
        MyMusicService service = BasicConfig2.getInstance().getMusicService();
        if (service != null) {
            service.setPlaySpeed(speed);
        }
    }

    /** The last-played record (SongInfo JSON) the play bar shows while nothing plays. */
    @JavascriptInterface
    public void savePlayRecord(String jsonStr) {
        // Stored as the raw string without parsing, so the page fully controls its format.
        PrefsStore.getInstance().putString("audioPlayrecord", jsonStr);
    }

    // Book downloads (AliService).

    /** Queues a book (AliDownloadParam JSON) for download. */
    @JavascriptInterface
    public void addToDownloadQueue(String jsonStr) {
        // If parsing gives null, nothing is queued and the page gets no answer.
        AliDownloadParam param = JsonParser.fromJson(jsonStr, AliDownloadParam.class);
        if (param != null) {
            // The second argument is always false from this bridge.
            AliService.getInstance().addToDownloadQueue(param, false);
        }
    }

    @JavascriptInterface
    public String getDownloadCache(String userId, String bookKey) {
        // Returned synchronously as JSON text of what AliService gives for this user and book.
        return JsonParser.toJsonOrEmpty(AliService.getInstance().getDownloadCache(userId, bookKey));
    }

    @JavascriptInterface
    public String getLocalCompleteBooks(String userId, String bookKey) {
        return JsonParser.toJsonOrEmpty(AliService.getInstance().getLocalCompleteBooks(userId, bookKey));
    }

    /** bookKeys is a JSON array of book keys. */
    @JavascriptInterface
    public void deleteEpub(String userId, String bookKeys) {
        // Parsed into a list and passed on even when the parse gives null; AliService decides how
        // to handle that.
        List<String> keys = JsonParser.parseJsonArray(bookKeys, String.class);
        AliService.getInstance().deleteEpub(userId, keys);
    }

    @JavascriptInterface
    public void cleanEpubQueue(String userId) {
        AliService.getInstance().cleanEpubQueue(userId);
    }

    // Sign-in and the user's settings.

    /** SuperCard SDK sign-in page; MainActivity hands the result (request 8002) to the page. */
    @JavascriptInterface
    public void showLogin() {
        Activity activity = getActivity(this);
        if (activity != null) {
            // Uses the same request code as showPage, so both come back through one result path.
            SupercardSDK.showLogin(activity, REQUEST_SUPERCARD);
        }
    }

    /** A SuperCard SDK page by its operate name (login, changePwd, bindEmail, ...). */
    @JavascriptInterface
    public void showPage(String operate) {
        Activity activity = getActivity(this);
        if (activity != null) {
            SupercardSDK.showPage(activity, REQUEST_SUPERCARD, operate);
        }
    }

    /**
     * Third-party sign-in by platform name (ShareSDK platforms, or "Google"). The outcome comes
     * back through authenticationResult: result "0" with the user, "1" error, "2" cancelled.
     * Google answers through onActivityResult.
     */
    @JavascriptInterface
    public void authentication(final String type) {
        // No activity means no sign-in and no authenticationResult for this call.
        final Activity activity = getActivity(this);
        if (activity == null) {
            return;
        }
        // Posted to the main thread; the main handler is also given to LoginManager2.login.
        mainHandler.post(() -> LoginManager2.login(activity, type, mainHandler, new LoginListener() {
            @Override
            public void onSuccess(Platform platform) {
                // The ShareSDK platform's own name becomes the result type, not the type string
                // the page passed.
                ThirdLoginResult result = newLoginResult(platform.getName(), "0");
                PlatformDb platDB = platform.getDb();
                ThirdLoginInfo thirdLoginInfo = new ThirdLoginInfo();
                thirdLoginInfo.setUserName(platDB.getUserName());
                thirdLoginInfo.setUserId(platDB.getUserId());
                thirdLoginInfo.setSex(platDB.getUserGender());
                thirdLoginInfo.setIcon(platDB.getUserIcon());
                // Read from the platform db by key; it is stored as whatever the db holds for that
                // key.
                thirdLoginInfo.setUnionid(platDB.get("unionid"));
                result.setRawData(thirdLoginInfo);
                authenticationResult(JsonParser.toJsonOrEmpty(result));
            }

            @Override
            public void onError(Platform platform) {
                authenticationResult(JsonParser.toJsonOrEmpty(newLoginResult(platform.getName(), "1")));
            }

            @Override
            public void onCancel(Platform platform) {
                authenticationResult(JsonParser.toJsonOrEmpty(newLoginResult(platform.getName(), "2")));
            }
        }));
    }

    /**
     * Shared by ShareSDK and Google results. Client is "Android", and code is "0", "1" or "2".
     */
    private static ThirdLoginResult newLoginResult(String type, String code) {
        ThirdLoginResult result = new ThirdLoginResult();
        result.setClient("Android");
        result.setType(type);
        result.setResult(code);
        return result;
    }

    // Pay.

    /**
     * Pays the page's order, a PayBean: payType "wechat" (the prepay order in the payload) or
     * "paypal" (one item: name, currency, price, quantity, Sku). The outcome comes back through
     * payResult: result "0" paid, "1" failed, "2" cancelled, with the payload's orderId. PayPal
     * answers through onActivityResult.
     */
    @JavascriptInterface
    public void pay(String json) {
        final Activity activity = getActivity(this);
        final PayBean bean = JsonParser.fromJson(json, PayBean.class);
        // A missing activity, a null bean or a null payload drops the request before payOrderId is
        // touched.
        if (activity == null || bean == null || bean.payloadBean == null) {
            return;
        }
        final PayBean.PayloadBean order = bean.payloadBean;
        // Set before either payment starts, so newPayResult can attach it whenever the answer
        // arrives. Any other payType starts nothing and gets no payResult.
        payOrderId = order.orderId;
        if ("wechat".equals(bean.payType)) {
            // The WeChat code maps as 0 to "0" paid, -2 to "2" cancelled, and any other code to
            // "1". For example, -1 gives "1". The callback's extra is sent as rawData.
            WxPayManager.getInstance().pay(order, (code, msg, extra) ->
                    payResult(newPayResult("wechat", code == 0 ? "0" : code == -2 ? "2" : "1", extra)));
        } else if ("paypal".equals(bean.payType)) {
            // Posted because it starts the PayPal activity. The answer comes through
            // onActivityResult with PayPalHelper.REQUEST_CODE_PAYMENT.
            mainHandler.post(() -> PayPalHelper.getInstance().pay(activity, new PayPalItem[]{PayPalHelper.getInstance()
                    .createItem(order.name, order.currency, order.price, order.quantity, order.Sku)}));
        }
    }

    /**
     * Reads payOrderId and clears it, so each order id goes out with one result; a result with no
     * pay pending carries a null orderId. Client here is lowercase "android".
     */
    private String newPayResult(String type, String code, Object rawData) {
        PayPayPalResult result = new PayPayPalResult();
        result.client = "android";
        result.type = type;
        result.result = code;
        result.orderId = payOrderId;
        payOrderId = null;
        result.rawData = rawData;
        return JsonParser.toJsonOrEmpty(result);
    }

    @JavascriptInterface
    public boolean isPlatformAuthorized(String platformName) {
        // Returned synchronously from LoginManager2.
        return LoginManager2.isPlatformAuthorized(platformName);
    }

    /** The signed-in user's id, read by analytics; null clears it. */
    @JavascriptInterface
    public void setUserId(String userId) {
        PrefsStore.getInstance().putString(PrefsStore.KEY_USER_ID, userId);
    }

    /** The signed-in user's session, sent with the server requests; null clears it. */
    @JavascriptInterface
    public void setSession(String session) {
        PrefsStore.getInstance().putString(PrefsStore.KEY_SESSION, session);
    }

    /** The page language (e.g. zh-hk), used from the next start. */
    @JavascriptInterface
    public void setAppLanguage(String language) {
        // Written both to preferences and to DataManager's in-memory copy.
        PrefsStore.getInstance().putString("appLanguage", language);
        DataManager.getInstance().setLanguage(language);
    }

    /**
     * The host activity must forward its results here. Request codes other than Google sign-in and
     * PayPal are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.info(TAG, "onActivityResult requestCode = " + requestCode + ", resultCode=" + resultCode);
        if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
            GoogleSignInAccount account = LoginManager2.handleGoogleSignInResult(requestCode, resultCode, data);
            // Any null account is reported as "1"; this path never produces "2".
            ThirdLoginResult result = newLoginResult("Google", account == null ? "1" : "0");
            if (account != null) {
                ThirdLoginInfo thirdLoginInfo = new ThirdLoginInfo();
                thirdLoginInfo.setUserName(account.getDisplayName());
                thirdLoginInfo.setUserId(account.getId());
                thirdLoginInfo.setEmail(account.getEmail());
                // String concatenation turns a null photo URL into the text "null".
                thirdLoginInfo.setIcon("" + account.getPhotoUrl());
                thirdLoginInfo.setToken(account.getIdToken());
                result.setRawData(thirdLoginInfo);
            }
            authenticationResult(JsonParser.toJsonOrEmpty(result));
        } else if (requestCode == PayPalHelper.REQUEST_CODE_PAYMENT) {
            // The confirmation is read only for RESULT_OK with a non-null intent; otherwise it
            // stays null.
            PaymentConfirmation confirmation = resultCode == Activity.RESULT_OK && data != null
                    ? data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION) : null;
            // Confirmation present gives "0". Otherwise RESULT_CANCELED gives "2" and anything
            // else gives "1", so RESULT_OK with no confirmation gives "1". rawData is the
            // confirmation's JSON text or null.
            payResult(newPayResult("paypal", confirmation != null ? "0" : resultCode == Activity.RESULT_CANCELED ? "2" : "1",
                    confirmation == null ? null : confirmation.toJSONObject().toString()));
        }
    }

    // ---------------------------------------------------------------- JS modules

    /**
     * Calls method of a registered module (e.g. "device"). Its synchronous answer is returned; an
     * asynchronous one goes to the page function named by callback, if given.
     */
    @JavascriptInterface
    public String invoke(String module, String method, String json, final String callback) {
        // The page names the module by its moduleName, for example the device module registered in
        // the constructors. An unknown name returns "" and never calls back.
        IApiModule apiModule = getModule(module);
        if (apiModule == null) {
            return "";
        }
        // An empty or null callback name gives the module a null callback, so asynchronous results
        // have nowhere to go.
        IApiModule.IJSCallback jsCallback = TextUtils.isEmpty(callback) ? null
                : result -> callPage(callback, quote(result));
        // Whatever the module returns goes straight back to the page as the synchronous answer.
        return apiModule.invoke(method, json, jsCallback);
    }

    @Override
    public void addModule(IApiModule instance) {
        // HashMap.put replaces an existing module of the same name; the replaced one is not
        // released here.
        modules.put(instance.moduleName(), instance);
    }

    @Override
    public void removeModule(IApiModule instance) {
        // Goes by name, so it removes whatever module is registered under that name, not
        // necessarily this instance.
        removeModuleByName(instance.moduleName());
    }

    @Override
    public void removeModuleByName(String module) {
        // Released only if something was registered, so removing an unknown name does nothing.
        IApiModule removed = modules.remove(module);
        if (removed != null) {
            removed.release();
        }
    }

    @Override
    public IApiModule getModule(String module) {
        return modules.get(module);
    }
}
