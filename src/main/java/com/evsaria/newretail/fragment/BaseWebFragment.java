/*
 * Hosts an H5 page in a WebView under a native title bar and a pull-to-refresh layout, and relays
 * native events to the page through a JavaScriptInterface bridge registered as "native". onCreate
 * reads the page address from the arguments. onCreateView hands the inflated view to initViews,
 * which wires receivers, the title fragment, refresh gating, web settings and the bridge before
 * loading the page; onDestroy undoes that work. Lifecycle changes, broadcasts, title-bar input and
 * back presses end in a bridge call whenever the bridge exists. The page drives the native UI back
 * through uiDelegate, which reads this fragment's public fields and posts to its handler or web
 * view.
 */
package com.evsaria.newretail.fragment;

import app.util2.AppLogger;
import app.util2.AppUtils;
import app.util2.DisplayUtil;
import app.util2.KeyboardUtil;
import app.util2.NetworkUtils;
import app.util2.StatusBarUtils;
import app.util2.ToastUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evsaria.newretail.Activity.MainActivity;
import com.evsaria.newretail.R;
import com.evsaria.newretail.ali.AliService;
import com.evsaria.newretail.js.JavaScriptInterface;
import com.evsaria.newretail.js.UIDelegate;
import com.evsaria.newretail.js.WebViewSettingHelp;
import com.evsaria.newretail.listener.ICommonTitleListener;
import com.evsaria.newretail.listener.WebViewScrollListener;
import com.evsaria.newretail.manager.DataManager;
import com.evsaria.newretail.model.AlPlayerInfo;
import com.evsaria.newretail.model.navigationbar.RightMenuInfo;
import com.evsaria.newretail.view.MenuPopWindow;
import com.evsaria.newretail.view.MyWebView;
import com.evsaria.newretail.view.PeiClassicFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclasses implement onNavigationBack, which backClickListener calls when the title bar's left
 * icon is tapped; the rest of the page hosting is shared through this class.
 */
public abstract class BaseWebFragment extends BaseFragment {

    public final String tag = "BaseWebFragment";
    /**
     * 跨平台交互的回调js实例
     */
    public JavaScriptInterface javaScriptInterface = null;
    /**
     * 本地handle事件
     */
    public MessageHandler handler = new MessageHandler(this);
    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press
     * always counts as more than 2000 ms after the previous one and only shows the hint.
     */
    public long lastBackPressTime;
    /**
     * 是否为纵向滑动（用于判断能否下拉刷新）
     */
    public boolean verticalScrolling = false;
    /**
     * 是否支持下拉刷新
     */
    public boolean refreshEnabled;
    /**
     * Color applied to the status bar in onCreate and on each reshow.
     * UIDelegateImpl.navigationColor overwrites it through setNavigationBarColor, and any value
     * stored here must parse with Color.parseColor.
     */
    public String navigationBarColor = "#f8f8f8";
    /**
     * Optional listener fed by the web view's scroll callback; it is read at scroll time, so it
     * can be assigned after initWebView has run.
     */
    public WebViewScrollListener scrollListener;
    /**
     * 父activity上下文
     */
    public Context context;
    /**
     * Webview组件
     */
    public MyWebView webView;
    /**
     * webview的配置工具
     */
    public WebViewSettingHelp webViewSettingHelp;
    /**
     * WEB H5 页面地址
     */
    public String webUrl;
    /**
     * 按下时的坐标
     */
    public float touchDownY = 0;
    public float touchDownX = 0;
    /**
     * Read from the EXTRA_PARAM1 argument in onCreate; it stays 0 when there are no arguments or
     * the key is absent.
     */
    public int pageType;
    /**
     * True from onPause until the next onResume; exposed through isPaused.
     */
    public boolean paused;
    /**
     * 是否已经初始化完成
     */
    public boolean initialized = false;

    /**
     * Consumed by the first resumeJavaScript call, whichever of onResume or onHiddenChanged makes
     * it, so the page gets no resume notice for its first appearance.
     */
    public boolean firstOnResume = true;
    /**
     * Found by the "web_title" tag after a restore, otherwise created in initViews. UIDelegateImpl
     * dereferences it without a check, so it must be set before the page calls the delegate.
     */
    public CommonTitleFragment titleFragment;
    /**
     * Created in a field initializer, before any view exists. Its methods that post to webView
     * skip themselves while webView is null; the others rely on titleFragment being set.
     */
    public UIDelegate uiDelegate = new UIDelegateImpl(this);
    /**
     * 外层整体容器布局
     */
    public PeiClassicFrameLayout ptrLayout;

    /**
     * 顶部导航栏容器
     */
    public RelativeLayout rootLayout;

    /**
     * Hidden by both showTitleBar and hideTitleBar in UIDelegateImpl.
     */
    public View emptyView;

    public ProgressBar progressBar;

    /**
     * Passes player and media broadcasts to the page's bridge. Events are dropped while the
     * fragment is hidden behind another tab; the player that sends them sits on top, so this
     * fragment is paused then. Every branch checks javaScriptInterface because the bridge exists
     * only after the web view is inflated. registerLockScreenReceiver subscribes this receiver to
     * the music player's actions and the video progress, try-see end, position and error actions.
     */
    public final BroadcastReceiver lockScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isHidden) {
                return;
            }
            // Intents reach this receiver only through the filter built in
            // registerLockScreenReceiver, so each one carries one of the actions compared below.
            String action =  intent.getAction();
            if (action.equals("com.voice.book.previous")) {
                if (null != javaScriptInterface) {
                    javaScriptInterface.previousTrackCommand();
                }
            } else if (action.equals("com.voice.book.next")) {
                if (null != javaScriptInterface) {
                    javaScriptInterface.nextTrackCommand();
                }
            } else if (action.equals("com.voice.book.play")) {
                if (null != javaScriptInterface) {
                    javaScriptInterface.playLockScreen();
                }
            } else if (action.equals("com.voice.book..pause")) {
                if (null != javaScriptInterface) {
                    javaScriptInterface.pauseLockScreen();
                }
            } else if (action.equals("com.voice.book.stop")) {
                if (null != javaScriptInterface) {
                    javaScriptInterface.stopLockScreen();
                }
            } else if (action.equals("com.voice.book.resume")) {
                if (null != javaScriptInterface) {
                    javaScriptInterface.interruptionTypeEnded();
                }
            } else if (action.equals("com.voice.book.interruption")) {
                if (null != javaScriptInterface) {
                    javaScriptInterface.interruptionTypeBegan();
                }
            } else if (action.equals("com.voice.book.head.set_connected")) {
                if (null != javaScriptInterface) {
                    javaScriptInterface.routeChangeReasonNewDeviceAvailable();
                }
            } else if (action.equals("com.voice.book.noisy")) {
                if (null != javaScriptInterface) {
                    javaScriptInterface.routeChangeReasonOldDeviceUnavailable();
                }
            } else if (action.equals("com.voice.book.seek.change")) {
                // Seek updates carry three extras: progress and duration as longs and a player
                // status as an int. Each missing extra reads as 0.
                final long newProgress = intent.getLongExtra("EXTRA_PARAM1", 0);
                final long duration = intent.getLongExtra("EXTRA_PARAM2", 0);
                final int playerStatus = intent.getIntExtra("EXTRA_PARAM3", 0);
                if (null != javaScriptInterface) {
                    javaScriptInterface.progressChanged(newProgress, duration, playerStatus);
                }
            } else if (action.equals("com.voice.book.buffer.update")) {
                // Buffer percentage as an int, 0 when absent.
                final int percent = intent.getIntExtra("EXTRA_PARAM1", 0);
                if (null != javaScriptInterface) {
                    javaScriptInterface.bufferProgress(percent);
                }
            } else if (action.equals("com.voice.book.duration")) {
                final long duration = intent.getLongExtra("EXTRA_PARAM1", 0);
                if (null != javaScriptInterface) {
                    javaScriptInterface.totalTime(duration);
                }
            } else if (action.equals("com.voice.book.status.change")) {
                final int playStatus = intent.getIntExtra("EXTRA_PARAM1", 0);
                if (null != javaScriptInterface) {
                    javaScriptInterface.statusChanged(playStatus);
                }
            } else if(action.equals("com.voice.book.video.progress")){
                // Read as a float, unlike the long durations above, so the sender must put a float
                // extra; an extra of another type reads as the default 0.
                float duration = intent.getFloatExtra("EXTRA_PARAM1", 0);
                if (null != javaScriptInterface) {
                    javaScriptInterface.closeVideoTime(duration);
                }
            }else if(action.equals("com.voice.book.TRYSEE_END")){
                if (null != javaScriptInterface) {
                    javaScriptInterface.trySeeEnd();
                }
            }else if(action.equals("com.ali.video.position")){
                if (null != javaScriptInterface) {
                    // Playback position from the player, read as a long and 0 when absent.
                    long time=intent.getLongExtra("EXTRA_PARAM1",0);
                    javaScriptInterface.playedCallback(time);
                }
            }else if(action.equals("com.ali.video.error")){
                if (null != javaScriptInterface) {
                    // The error text is null when the extra is absent and is passed to the page as
                    // it is.
                    javaScriptInterface.playErrCallback(intent.getStringExtra("EXTRA_PARAM1"));
                }
            }
        }
    };

    /**
     * Reports home and recent-apps presses to the page using the reason extra of
     * ACTION_CLOSE_SYSTEM_DIALOGS. Unlike lockScreenReceiver it does not check isHidden, so a
     * hidden fragment reports these presses as well. The assist reason is only logged, and any
     * other reason is ignored.
     */
    public BroadcastReceiver systemDialogReceiver = new BroadcastReceiver() {
        String reasonKey = "reason";
        String homeKey = "homekey";
        String recentAppsKey = "recentapps";
        String assistKey = "assist";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                // TextUtils.equals accepts a missing reason extra; null matches neither key and
                // falls through every branch.
                if (TextUtils.equals(reason, homeKey)) {
                    AppLogger.info(tag, "homekey--->");
                    if (null != javaScriptInterface) {
                        javaScriptInterface.reportHomePress();
                    }
                } else if (TextUtils.equals(reason, recentAppsKey)) {
                    AppLogger.info(tag, "recentapps--->");
                    if (null != javaScriptInterface) {
                        javaScriptInterface.reportMenuPress();
                    }
                    // 点击后出现最近任务列表
                } else if (assistKey.equals(reason)) {
                    // 点击后出现语音助手
                    AppLogger.info(tag, "assist--->");
                }
            }
        }
    };

    /**
     * Creates the bridge on first use. It still returns null when called before initWebView has
     * found the web view, because initJavaScriptInterface needs one.
     */
    public JavaScriptInterface getJavaScriptInterface() {
        if (javaScriptInterface == null) {
            initJavaScriptInterface();
        }
        return javaScriptInterface;
    }

    public MyWebView getWebView() {
        return webView;
    }

    /**
     * Subscribes lockScreenReceiver to every action it handles. Without an attached activity
     * nothing is registered.
     */
    public void registerLockScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.voice.book.video.progress");
        filter.addAction("com.voice.book.TRYSEE_END");
        filter.addAction("com.ali.video.position");
        filter.addAction("com.ali.video.error");
        // the music player's actions that lockScreenReceiver also handles
        for (String action : new String[]{"com.voice.book.previous", "com.voice.book.next", "com.voice.book.play", "com.voice.book..pause", "com.voice.book.stop", "com.voice.book.resume", "com.voice.book.interruption", "com.voice.book.head.set_connected", "com.voice.book.noisy", "com.voice.book.seek.change", "com.voice.book.buffer.update", "com.voice.book.duration", "com.voice.book.status.change"}) {
            filter.addAction(action);
        }
        if(getActivity()!=null){
            // From API 33 the flag form is used; RECEIVER_NOT_EXPORTED limits delivery to
            // broadcasts from this app and the system.
            if (Build.VERSION.SDK_INT >= 33) {
                getActivity().registerReceiver(lockScreenReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }else {
                getActivity().registerReceiver(lockScreenReceiver, filter);
            }
        }
    }

    /**
     * The page address comes from the WEB_URL argument. With no arguments webUrl stays null and is
     * passed to AppUtils.resolveH5Url as null. The status bar is colored before any view exists,
     * using the current navigationBarColor.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.info("TIME", "BaseWebFragment create->" + System.currentTimeMillis());
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            webUrl = args.getString("WEB_URL");
            pageType = args.getInt("EXTRA_PARAM1");
        }
        StatusBarUtils.applyStatusBar(getActivity(), true, Color.parseColor(navigationBarColor));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_main_web_view, container, false);
        // All setup happens in initViews, so the fields it assigns are ready once onCreateView
        // returns.
        initViews(v, savedInstanceState);
        return v;
    }

    /**
     * Receivers are unregistered, whatever the host, once initViews has completed. The
     * catch absorbs the IllegalArgumentException thrown for a receiver that is not registered.
     * Queued handler posts such as closeWindowsCallback are dropped before teardown. Nulling
     * webView makes the later posts in UIDelegateImpl skip themselves.
     */
    @Override
    public void onDestroy() {
        if (getActivity() != null) {
            if (initialized) {
                try {
                    getActivity().unregisterReceiver(systemDialogReceiver);
                    getActivity().unregisterReceiver(lockScreenReceiver);
                } catch (Exception e) {
                    AppLogger.debug(tag, "onDestroy e = " + e);
                }
            }
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Only reshowing does work. The status bar is recolored with this page's color, falling back
     * to #F8F8F8 when it is empty, and the page is resumed. Hiding sends no pause to the page;
     * only onPause does that.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        AppLogger.info(tag, "onHiddenChanged hidden : " + hidden + ", firstOnResume : " + firstOnResume);
        if (!hidden) {
            if (TextUtils.isEmpty(navigationBarColor)) {
                StatusBarUtils.applyStatusBar(getActivity(), true, Color.parseColor("#F8F8F8"));
            } else {
                StatusBarUtils.applyStatusBar(getActivity(), true, Color.parseColor(navigationBarColor));
            }
            resumeJavaScript();
        }
    }

    /**
     * Sets paused, then tells the page.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        pauseJavaScript();
    }

    /**
     * For request code 2001, a denied first permission shows a hint asking for the camera
     * permission. An empty grantResults array, as when the request is cancelled, shows nothing,
     * and other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2001:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showCenter("请开启应用拍照权限");
                }
                break;
        }
    }

    /**
     * Order matters: paused is cleared, then two hand-offs stored in DataManager are consumed, and
     * only then is the page resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        AppLogger.info(tag, "onResume firstOnResume : " + firstOnResume);
        // When another window has closed, its extra data goes to the page as a string; a null
        // extra becomes "null" through the concatenation. Both values are cleared only when the
        // bridge exists, so without it the hand-off stays pending for the next onResume.
        if (DataManager.getInstance().isWindowClosed()) {
            if (null != javaScriptInterface) {
                javaScriptInterface.prevWindowsParams(DataManager.getInstance().getExtraData() + "");
                DataManager.getInstance().setExtraData(null);
                DataManager.getInstance().setWindowClosed(false);
            }
        }
        // The close callback is posted, so it reaches the page after this onResume finishes. The
        // music flag is reset right away, even if the bridge is still missing when the post runs.
        if (DataManager.getInstance().isMusicPlaying()) {
            postCloseWindows();
            DataManager.getInstance().setMusicPlaying(false);
        }
        resumeJavaScript();
    }

    /**
     * Builds the bridge once, and only when the web view exists, then registers it under the name
     * "native". WebView exposes an interface added this way from the next page load on, which is
     * why initViews calls this before loadUrl.
     */
    public void initJavaScriptInterface() {
        AppLogger.info(tag, "WebActivity initJavaScriptInterface -->");
        if (null == javaScriptInterface && null != webView) {
            javaScriptInterface = new JavaScriptInterface(this, webView, uiDelegate);
            javaScriptInterface.setCurrentFragment(this);
            webView.addJavascriptInterface(javaScriptInterface, "native");
        }
    }

    /**
     * Runs from onCreateView in a fixed order: views, receivers, title fragment, web view, refresh
     * gating, settings and bridge, then the page load. initialized is set only after all of this,
     * and onDestroy unregisters the receivers only when it is set.
     */
    public void initViews(View view, Bundle savedInstanceState) {
        context = getActivity();
        rootLayout = view.findViewById(R.id.top_navigation);
        emptyView = view.findViewById(R.id.empty_view);
        progressBar = view.findViewById(R.id.progress_bar);

        registerLockScreenReceiver();
        if (null != systemDialogReceiver) {
            if (Build.VERSION.SDK_INT >= 33) {
                getActivity().registerReceiver(systemDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), Context.RECEIVER_NOT_EXPORTED);
            }else {
                getActivity().registerReceiver(systemDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            }
        }
        AppLogger.info(tag, "MainWebViewFragment onCreate");
        // After a restore the child manager already holds the title fragment under "web_title", so
        // it is reused and its listeners are attached again. A new fragment is added by
        // transaction only when there is no saved state.
        titleFragment = (CommonTitleFragment) getChildFragmentManager().findFragmentByTag("web_title");
        if (null == titleFragment) {
            titleFragment = CommonTitleFragment.newInstance();
        }
        titleFragment.setListener(titleListener);
        titleFragment.setLeftIconListener(backClickListener);
        // The keyboard's search action works like onSearchTvClick: empty text shows a hint,
        // otherwise the keyboard closes and the text goes to the page. Returning true consumes the
        // action; any other action returns false and keeps its default handling.
        titleFragment.setSearchEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(titleFragment.getSearchText())) {
                        ToastUtil.showCenter("请输入搜尋的内容");
                        return true;
                    }
                    KeyboardUtil.hideKeyboard(getActivity(), titleFragment.getSearchEdit());
                    if (null != javaScriptInterface) {
                        javaScriptInterface.searchTextCallBack(titleFragment.getSearchText());
                    }
                    return true;
                }
                return false;
            }
        });
        if (null == savedInstanceState) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.top_navigation, titleFragment, "web_title")
                    .commitAllowingStateLoss();
        }

        AppLogger.info("TIME", "初始化webview之前->" + System.currentTimeMillis());
        initWebView(view);
        // WebViewSettingHelp needs the web view, so initWebView must run first.
        webViewSettingHelp = new WebViewSettingHelp(webView, getActivity(), titleFragment, progressBar);
        ptrLayout = view.findViewById(R.id.ptr_layout);
        ptrLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull may start a refresh only when three things hold: the content is at its
                // top, the page has enabled refresh through delegateRefreshEnable, and the latest
                // drag was judged vertical by the touch listener below.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) &&
                        refreshEnabled && isVerticalScrolling();
            }

            // The page does the actual refreshing; the header stays in its refreshing state until
            // the page calls refreshComplete through UIDelegateImpl.
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                javaScriptInterface.refreshCallBack();
            }

        });

        // Tracks the drag direction only while refresh is enabled. It returns false so the WebView
        // still gets every touch. For example, a move 80px down and 30px sideways sets
        // verticalScrolling to true, while a move 40px down sets it to false because 40 is not
        // over 50.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (refreshEnabled) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownY = event.getRawY();
                            touchDownX = event.getRawX();
                            break;
                        // Nothing resets verticalScrolling on down or on release. Until a new move
                        // arrives, the next pull is judged by the value left by the previous drag.
                        case MotionEvent.ACTION_MOVE:
                            float distanceY = Math.abs(event.getRawY() - touchDownY);
                            float distanceX = Math.abs(event.getRawX() - touchDownX);
                            // 上下滚动
                            if (distanceY > distanceX && distanceY > 50) {
                                // 纵向滚动
                                verticalScrolling = true;
                            } else {
                                // 横向滚动或距离不足
                                verticalScrolling = false;
                            }
                            break;
                    }
                }
                return false;
            }
        });
        // Settings are applied before the bridge is added and before the page is loaded.
        webViewSettingHelp.doWebViewSetting();
        // 初始化跨平台交互
        initJavaScriptInterface();
        // resolveH5Url turns webUrl into the address that is loaded, and both values are logged.
        String resultUrl = AppUtils.resolveH5Url(webUrl, getContext());
        AppLogger.info("TIME", "完成webview初始化开始加载页面->" + System.currentTimeMillis());
        webView.loadUrl(resultUrl);
        AppLogger.info(tag, "webUrl : " + webUrl);
        AppLogger.info(tag, "resultUrl : " + resultUrl);
        // 检测网络
        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastUtil.showCenterMessage("本地無可用網絡，請檢查網絡設置");
        }
        // From here on onDestroy will unregister the receivers.
        initialized = true;
        // The info view sends the page's player a fixed live-stream payload. It holds one source
        // map keyed "LIVE", live mode on, autoplay off and a fixed act id, serialized with Gson
        // into the JSON that aliplayerVideo takes.
        view.findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != javaScriptInterface) {
                    AlPlayerInfo alPlayerInfo = new AlPlayerInfo();
                    alPlayerInfo.setCover("http://oss.example/L3BpYy8xNTc1MTE2MjMyMTY3NWQxMzFlMDdkNWRlY2ZkMzI5MDIzOTVkLmpwZw");
                    ArrayList<HashMap<String, String>> source = new ArrayList<>();
                    HashMap<String, String> fhd = new HashMap<>();

                    //LIVE
                    fhd.put("LIVE", "rtmp://live.example/live/1227782729824567298?auth_key=AUTH_KEY_PLACEHOLDER");
                    source.add(fhd);
                    alPlayerInfo.setSource(source);
                    alPlayerInfo.setLive(true);
                    AlPlayerInfo.Extra extra=new AlPlayerInfo.Extra();
                    extra.setAutoPlay(false);
                    alPlayerInfo.setExtra(extra);
                    alPlayerInfo.setActId("1214491602203123714");
                    javaScriptInterface.aliplayerVideo(new Gson().toJson(alPlayerInfo));
                }
            }
        });
    }

    /**
     * 通知js页面暂停
     */
    private void pauseJavaScript() {
        if (null != javaScriptInterface) {
            javaScriptInterface.onPause();
        }
    }

    /**
     * 通知js页面恢复
     */
    private void resumeJavaScript() {
        // 第一次进来不回调onResume
        if (firstOnResume) {
            firstOnResume = false;
        } else {
            if (null != javaScriptInterface) {
                javaScriptInterface.onResume();
            }
        }
    }

    /**
     * Declared final, so subclasses cannot replace it. Mixed-content compatibility mode lets a
     * secure page load some insecure subresources, such as images, while others stay blocked.
     */
    public final void initWebView(View view) {
        webView = view.findViewById(R.id.web_view);
        if (null != webView) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // This line runs even when the view was not found, so the layout must contain
        // R.id.web_view.
        webView.setOnScrollChangedCallback(new MyWebView.OnScrollChangedCallback() {

            @Override
            public void onScroll(int dx, int dy) {
                if (scrollListener != null) {
                    scrollListener.onScroll(dx, dy);
                }
            }

            @Override
            public void onTotalScroll(int dx, int dy) {

            }

        });
        AppLogger.info(tag, "WebActivity onCreateView url = %s" + webUrl);
    }

    /**
     * 判断界面返回操作，统一一个地方处理
     *
     * @return 始终返回true
     */
    public boolean handleBackPress() {
        // Web history comes first: a loaded page with an earlier entry goes back and consumes the
        // press. Otherwise two presses within 2000 ms exit. With a first press at 10000 ms and a
        // stored 0, 10000 > 2000, so the hint shows and 10000 is stored. A second press at 11500
        // ms gives 1500, so the Ali player is released and the activity finishes.
        if (!TextUtils.isEmpty(webView.getUrl()) && webView.canGoBack()) {
            WebBackForwardList backForwardList = webView.copyBackForwardList();
            if (backForwardList != null && backForwardList.getCurrentIndex() >= 1) {
                webView.goBack();
                return true;
            }
        }
        // 判断两次返回操作间隔时间是否大于2s
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtil.showCenterMessage("再按一次退出");
        } else {
            AliService.getInstance().release();
            getActivity().finish();
        }
        return true;
    }

    /**
     * Static, so it holds no implicit reference to the fragment and keeps it only through a
     * WeakReference. It is created with the fragment and binds to the looper of the thread that
     * constructs it. It carries the runnables posted by postCloseWindows and UIDelegateImpl.
     */
    public static class MessageHandler extends Handler {

        public WeakReference fragmentRef;

        public MessageHandler(BaseWebFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

            }
        }
    }

    public boolean isVerticalScrolling() {
        return verticalScrolling;
    }

    public boolean isPaused() {
        return paused;
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public View getEmptyView() {
        return emptyView;
    }

    public void setNavigationBarColor(String navigationBarColor) {
        this.navigationBarColor = navigationBarColor;
    }

    /**
     * The popup is sized to the full screen width and height.
     */
    public MenuPopWindow createMenuPopWindow(ArrayList<RightMenuInfo> list) {
        return new MenuPopWindow(getActivity(), DisplayUtil.getScreenWidth(getActivity()), DisplayUtil.getScreenHeight(getActivity()), list);
    }

    /**
     * Forwards scan results, search submissions and header icon taps from the title bar to the
     * page, each only when the bridge exists.
     */
    public ICommonTitleListener titleListener = new ICommonTitleListener() {
        @Override
        public void onCommonTitleCreateViewed() {

        }

        @Override
        public void onCommonTitleRightClicked(View v) {

        }

        /**
         * 扫描结果
         *
         * @param code 扫描得到的内容
         */
        @Override
        public void onCommonTitleScanResult(String code) {
            if (javaScriptInterface != null) {
                javaScriptInterface.scanResult(code);
            }
        }

        /**
         * 搜寻框的搜寻操作
         */
        @Override
        public void onSearchTvClick() {
            // Applies the same empty-text check as the keyboard search action in initViews, so
            // both paths send the page only non-empty text.
            if (TextUtils.isEmpty(titleFragment.getSearchText())) {
                ToastUtil.showCenter("请输入搜尋的内容");
                return;
            }
            KeyboardUtil.hideKeyboard(getActivity(), titleFragment.getSearchEdit());
            if (null != javaScriptInterface) {
                javaScriptInterface.searchTextCallBack(titleFragment.getSearchText());
            }
        }

        @Override
        public void onCommonTitleIconClick(View iconView, String tagName) {
            // tagName identifies the tapped header icon and is passed to the page unchanged.
            if (null != javaScriptInterface) {
                javaScriptInterface.headIconResult(tagName);
            }
        }
    };

    public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The title bar's left icon goes to the subclass's onNavigationBack, not to
            // handleBackPress.
            onNavigationBack();
        }
    };

    public abstract void onNavigationBack();

    /**
     * 通知js关闭窗口回调
     */
    private void postCloseWindows() {
        // If the fragment is destroyed before this post runs, onDestroy removes it from the
        // handler's queue.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != javaScriptInterface) {
                    javaScriptInterface.closeWindowsCallback();
                }
            }
        });
    }
}
