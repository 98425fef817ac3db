/*
 * Hosts a web page in a WebView and connects it to native UI. onCreate reads the display mode from
 * the intent, inflates the layout and registers three broadcast receivers. It then wires
 * pull-to-refresh, the title fragment, the play bar and the inset margins. setupWebView and
 * initJavaScriptInterface are not called from onCreate, so callers run them once webView exists;
 * the second exposes jsInterface to page script under the name native. Native events (player
 * broadcasts, Home and recents presses, title clicks, searches, refresh pulls, pauses and resumes)
 * are forwarded to jsInterface. Page requests come back through uiDelegate, whose tasks read and
 * write this class's fields directly.
 */
package com.evsaria.newretail.Activity;

import app.config.BasicConfig2;

import app.util2.AppLogger;
import app.util2.AppUtils;
import app.util2.DisplayUtil;
import app.util2.DisplayUtils;
import app.util2.KeyboardUtil;
import app.util2.PrefsStore;
import app.util2.StatusBarAlphaHelper;
import app.util2.StatusBarUtils;
import app.util2.ToastUtil;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.blankj.utilcode.util.ToastUtils;
import com.evsaria.newretail.MyMusicService;
import com.evsaria.newretail.R;
import com.evsaria.newretail.fragment.CommonBottomFragment;
import com.evsaria.newretail.fragment.CommonTitleFragment;
import com.evsaria.newretail.js.JavaScriptInterface;
import com.evsaria.newretail.js.UIDelegate;
import com.evsaria.newretail.js.WebViewSettingHelp;
import com.evsaria.newretail.listener.ICommonTitleListener;
import com.evsaria.newretail.manager.DataManager;
import com.evsaria.newretail.model.SongInfo;
import com.evsaria.newretail.view.AndroidBug5497Workaround;
import com.evsaria.newretail.view.MenuPopWindow;
import com.evsaria.newretail.view.MyWebView;
import com.evsaria.newretail.view.PeiClassicFrameLayout;
import com.evsaria.newretail.view.PlayBarView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * ClassName: BaseWebActivity
 * Description: 通用WebView容器基類，提供以下核心功能 :
 *  1. WebView的初始化與配置
 *  2. JavaScript與原生代碼之間的通信接口（透過 JavaScriptInterface）
 *  3. 下拉刷新功能（支援 PtrFrameLayout）
 *  4. 播放條（PlayBar）的顯示/隱藏控制，用於顯示當前播放的音頻資訊
 *  5. 標題欄（CommonTitleFragment）與底部導航欄（CommonBottomFragment）的管理
 *  6. 多種 UI 狀態管理（全螢幕、置頂欄位顯示等）
 *  7. 廣播接收（處理音頻播放、系統按鍵等事件）
 */
public abstract class  BaseWebActivity extends BaseActivity implements ICommonTitleListener {

    /**
     * Only logged by setupWebView in this class; nothing here assigns it.
     */
    public String url;
    /**
     * Found in the layout by onCreate, then destroyed and set to null in onDestroy; WebUIDelegate
     * checks it for null before posting work to it.
     */
    public MyWebView webView;
    public CommonTitleFragment titleFragment;
    public CommonBottomFragment bottomFragment;
    /**
     * Read from the EXTRA_PARAM1 int extra in onCreate, which gives 0 when the extra is absent. It
     * is used by the delayed title setup, the scroll fade, onResume and several delegate tasks.
     */
    public int displayMode = 0;//1 透明標題列，2 搜尋頁，其他為一般

    public RelativeLayout contentLayout;
    public RelativeLayout titleContainer;
    /**
     * Null until initJavaScriptInterface runs with a non-null webView; after that it is kept,
     * because that method skips when it is already set.
     */
    public JavaScriptInterface jsInterface = null;
    /**
     * Switched by the page through delegateRefreshEnable. Pull-to-refresh and the touch tracking
     * in onCreate only act while this is true.
     */
    public boolean refreshEnabled = false;
    public PeiClassicFrameLayout ptrLayout;
    /**
     * Last state passed to showCollectIcon; a value of 1 selects the selected collect icon when
     * the mode 1 header redraws during a scroll.
     */
    public int collectState = 0;
    /**
     * Set by the WebView touch listener; a pull may start a refresh only while the current gesture
     * has been judged vertical.
     */
    public boolean scrollingVertically = false;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, used as the origin for the vertical-gesture
     * test.
     */
    public float touchStartY = 0f;
    public float touchStartX = 0f;
    public WebViewSettingHelp webViewSettingHelp;
    /**
     * Whether the page wants the play bar; the scroll and broadcast handlers only show the bar
     * while this is true.
     */
    public boolean playBarVisible = false;
    /**
     * Set by the show and hide navigation tasks; in mode 1, onResume uses it to choose full status
     * bar alpha over scrollAlpha.
     */
    public boolean navigationVisible;
    public boolean paused;
    /**
     * Set at the end of onCreate; onDestroy unregisters the three receivers only when it is true.
     */
    public boolean receiversRegistered;
    /**
     * Makes notifyResume skip the first onResume, the one right after creation, so the page only
     * hears about returns after a pause.
     */
    public boolean firstResume = true;
    public Context context;
    public Activity hostActivity;

    public View maskView;
    public ProgressBar progressBar;

    public PlayBarView playBarView;
    /**
     * Margin type from the page: 0 gives a 10dp bottom margin and any other value gives 60dp (see
     * showPlayBarView).
     */
    public int playBarMargin;
    /**
     * Times in milliseconds of the last real hide and show; each is compared with the current time
     * so that requests within 1500 ms of it are dropped.
     */
    public long lastHideTime;
    public long lastShowTime;
    /**
     * Posts to the main looper, so delegate calls made off the UI thread can still touch views.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by the page through forbidBack; while it is true, both onBackPressed and the Back key
     * are swallowed.
     */
    public boolean backForbidden = false;
    /**
     * Created as a field initializer, so it exists before onCreate; it is handed to
     * JavaScriptInterface so that page calls can reach this activity.
     */
    public UIDelegate uiDelegate = new WebUIDelegate(this);

    /**
     * Run when the title bar's left icon is clicked; each subclass decides what going back means.
     */
    public abstract boolean backAction();

    /**
     * Called from onPause; every pause is forwarded, while the first resume is not.
     */
    public final void notifyPause() {
        if (jsInterface != null) {
            jsInterface.onPause();
        }
    }

    public final void notifyResume() {
        if (firstResume) {
            firstResume = false;
            return;
        }
        if (jsInterface != null) {
            jsInterface.onResume();
        }
    }

    /**
     * Does nothing if an interface already exists or if webView is still null. Repeated calls
     * therefore have no effect, and a call made before onCreate has found webView does nothing.
     */
    public void initJavaScriptInterface() {
        if (null == jsInterface) {
            if (null != webView) {
                jsInterface = new JavaScriptInterface(this, webView, uiDelegate);
                AppLogger.info("BaseWebActivity","initJavaScriptInterface"+this);
                // 注入 JavaScript 接口，WebView 才能透過名稱 'native' 呼叫 Java 方法。
                webView.addJavascriptInterface(jsInterface, "native");
            }
        }
    }

    /**
     * Registers playerReceiver for the video actions and the player actions. An action added here
     * needs a branch with exactly the same string in playerReceiver.onReceive.
     * RECEIVER_NOT_EXPORTED keeps other apps' broadcasts from being delivered.
     */
    public void registerPlayerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.voice.book.video.progress");
        filter.addAction("com.voice.book.TRYSEE_END");
        filter.addAction("com.ali.video.position");
        filter.addAction("com.ali.video.error");
        // the player's actions that playerReceiver also handles
        for (String action : new String[]{"com.voice.book.previous", "com.voice.book.next", "com.voice.book.play", "com.voice.book..pause", "com.voice.book.stop", "com.voice.book.resume", "com.voice.book.interruption", "com.voice.book.head.set_connected", "com.voice.book.noisy", "com.voice.book.seek.change", "com.voice.book.buffer.update", "com.voice.book.duration", "com.voice.book.status.change"}) {
            filter.addAction(action);
        }

        registerReceiver(playerReceiver, filter, RECEIVER_NOT_EXPORTED);
    }

    /**
     * Unregisters the receivers first, logging and swallowing any failure so that teardown
     * continues. It then detaches and destroys the WebView and clears the reference, so
     * WebUIDelegate stops posting to it, and finally releases jsInterface.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // All three receivers are unregistered in one try block, so a failure on the first one
        // skips the other two.
        if (receiversRegistered) {
            try {
                unregisterReceiver(playerReceiver);
                unregisterReceiver(systemDialogReceiver);
                unregisterReceiver(playBarReceiver);
            } catch (Exception e) {
                AppLogger.debug("BaseWebActivity", "onDestroy e = " + e);
            }
        }

        if (null != webView) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (null != parent) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        if (null != jsInterface) {
            jsInterface.release();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read first, because the workaround, the status bar alpha and the delayed title setup
        // below all branch on it.
        displayMode = getIntent().getIntExtra("EXTRA_PARAM1", 0);
        setContentView(R.layout.activity_base_webview);
        if (displayMode == 1) {
            AndroidBug5497Workaround.assistActivity(this);
        }
        webView = findViewById(R.id.web_view);
        contentLayout = findViewById(R.id.layout_content);
        titleContainer = findViewById(R.id.title_container);
        maskView = findViewById(R.id.mask_view);
        if (displayMode == 1) {
            StatusBarAlphaHelper.setStatusBarAlpha(this, 0, titleContainer);
        }
        progressBar = findViewById(R.id.webview_progress);
        context = this;

        // 註冊播放器廣播接收
        registerPlayerReceiver();
        if (systemDialogReceiver != null) {
            registerReceiver(systemDialogReceiver,
                    new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), RECEIVER_NOT_EXPORTED);
        }

        // 初始化下拉刷新功能。下拉時會觸發 jsInterface.refreshCallBack()，通知 Web 頁面重新整理。
        ptrLayout = findViewById(R.id.base_layout);
        // The refresh itself is left to the page; the page later calls refreshComplete through
        // uiDelegate, which posts RefreshCompleteTask to stop the header.
        ptrLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                jsInterface.refreshCallBack();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts only when the content can be pulled down, the page has enabled
                // refresh and the current touch was judged vertical. For example, a drag of 80 px
                // down and 90 px sideways is not vertical, so it starts no refresh.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header) && refreshEnabled && isScrollingVertically();
            }
        });

        // WebView
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are tracked only while refresh is enabled; otherwise scrollingVertically
                // keeps its last value.
                if (refreshEnabled) {
                    //事件发生时的Y坐标
                    float rawY = event.getRawY();
                    //对各种事件分别进行处理
                    switch (event.getAction()) {
                        //按下
                        case MotionEvent.ACTION_DOWN:
                            touchStartY = event.getRawY();
                            touchStartX = event.getRawX();
                            break;
                        //移动
                        case MotionEvent.ACTION_MOVE:
                            float offsetY = Math.abs(event.getRawY() - touchStartY);
                            float offsetX = Math.abs(event.getRawX() - touchStartX);
                            // Vertical means the Y travel is greater than both the X travel and 50
                            // px. For example, going from y=100 to y=140 with 10 px sideways gives
                            // 40, so the result is false; at y=160 it becomes true.
                            if (offsetY > offsetX && offsetY > 50) {
                                setScrollingVertically(true);
                            } else {
                                setScrollingVertically(false);
                            }
                            break;
                    }
                }
                // Returning false leaves the event to the WebView, so scrolling and taps still
                // reach the page.
                return false;
            }
        });

        AppLogger.debug("BaseWebActivity", "WebActivity onCreate");

        // 查找或建立自訂 TitleBar 的 fragment
        titleFragment = (CommonTitleFragment) getSupportFragmentManager().findFragmentByTag("web_title");
        // After recreation the fragment restored under the tag web_title is reused; otherwise a
        // new one is created.
        if (titleFragment == null) {
            titleFragment = CommonTitleFragment.newInstance();
        }
        titleFragment.setLeftIconListener(backClickListener);
        // 當使用者在 EditText 上按下搜尋鍵時
        titleFragment.setSearchEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {// 偵測是否為搜尋 (Search) 操作
                    // Empty text only shows a toast, and returning true still consumes the search
                    // action so the keyboard stays open.
                    if (TextUtils.isEmpty(titleFragment.getSearchText())) {
                        ToastUtils.showShort("请输入搜尋的内容");
                        return true;
                    }
                    KeyboardUtil.hideKeyboard(BaseWebActivity.this, titleFragment.getSearchEdit());//隱藏鍵盤
                    if (null != jsInterface) {
                        jsInterface.searchTextCallBack(titleFragment.getSearchText());//通知web搜尋內容
                    }
                    return true; // 表示事件已處理
                }
                return false; // 其他鍵盤動作不處理
            }
        });
        // Only a fresh start adds the fragment; after recreation, the one restored under the tag
        // is already attached.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.title_container, titleFragment, "web_title")
                    .commitAllowingStateLoss();
        }

        // 依顯示模式設定標題列
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Mode 1 starts fully transparent, with alpha 00 in both colours and the mask
                // hidden, and scrolling fades it in later. Mode 2 turns the title into a search
                // field whose scan icon submits the search text. Other modes show the mask and a
                // black title.
                if (displayMode == 1) {
                    maskView.setVisibility(View.GONE);
                    titleFragment.setLeftIconResource(R.drawable.navbar_back_icon_other);
                    titleFragment.setTitleBarColor("#00f8f8f8");
                    titleFragment.setTitleColorValue("#00000000");
                } else if(displayMode == 2){
                    //搜尋page
                    StatusBarUtils.applyStatusBar(BaseWebActivity.this, true, Color.parseColor("#f8f8f8"));
                    titleFragment.setLeftIconResource(R.drawable.navbar_back_icon_brown);
                    titleFragment.setTitleBarColor("#f8f8f8");
                    titleFragment.setTitle("");
                    titleFragment.showSearchEdit();
                    titleFragment.setScanIconResource(R.drawable.product_scan_icon);
                    titleFragment.setSearchButtonVisible(true);
                    titleFragment.setSearchButtonText(true);
                    titleFragment.setScanIconListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != jsInterface) {
                                jsInterface.searchTextCallBack(titleFragment.getSearchText());//通知web搜尋內容
                            }
                        }
                    });
                }else {
                    titleFragment.setLeftIconResource(R.drawable.navbar_back_icon);
                    maskView.setVisibility(View.VISIBLE);
                    titleFragment.setTitleColorValue("#000000");
                }
                titleFragment.setLeftIconVisible(true);
            }
        }, 50);

        StatusBarUtils.applyStatusBar(this, true, Color.parseColor("#f8f8f8"));


        // initExtraViews runs before initPlayBar, so a subclass hook sees the play bar not yet
        // found or registered.
        initExtraViews();
        initPlayBar();

        // 處理全螢幕沉浸式
        resizeFullScreen(contentLayout);

        // Set last, so that if onCreate throws earlier, onDestroy skips unregistering receivers
        // that may never have been registered.
        receiversRegistered = true;
    }

    /**
     * Hook for subclasses, called from onCreate after the title setup has been posted; empty here.
     */
    public void initExtraViews() {
    }

    /**
     * The bar starts hidden even when a song is loaded: its content is filled from the current
     * state, but it only appears through showPlayBarView.
     */
    public void initPlayBar() {
        playBarView = findViewById(R.id.pbv);
        playBarView.setVisibility(View.GONE);
        updatePlayBarState();
        registerPlayBarReceiver();
    }

    /**
     * With a service, the first branch runs when the player is playing, or the service reports
     * complete, or DataManager reports the player ready. With no record info either, the bar is
     * left unchanged.
     */
    public final void updatePlayBarState() {
        MyMusicService myMusicService = BasicConfig2.getInstance().getMusicService();
        // Because && binds tighter than ||, a null player still reaches the isComplete and
        // isPlayerReady checks instead of skipping the first branch.
        if (myMusicService != null && (myMusicService.getPlayer() != null &&
                myMusicService.getPlayer().isPlaying() || myMusicService.isComplete() || DataManager.getInstance().isPlayerReady())) {
            playBarView.setBarView(true, myMusicService.getCurrentSong());
        } else {
            SongInfo info = DataManager.getInstance().getRecordInfo();
            if (info != null) {
                playBarView.setBarView(info);
            }
        }
    }

    /**
     * Delivers the show and hide play bar broadcasts to playBarReceiver; it is called from
     * initPlayBar during onCreate.
     */
    public void registerPlayBarReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.voice.book.PLAYBARVIEW_BC");
        filter.addAction("com.voice.book.PLAYBARVIEW_HIDE_BC");

        registerReceiver(playBarReceiver, filter, RECEIVER_NOT_EXPORTED);
    }

    /**
     * Created as a field initializer, so it exists before onCreate passes it to the title fragment
     * as the left icon listener; backAction's result is ignored.
     */
    public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            backAction();
        }
    };

    /**
     * fadeDistance is a third of the screen's long side, the scroll distance over which the mode 1
     * header fades in. Example: long side 1920 gives 640; at t = 320 the alpha is 0.5 and the
     * status bar alpha is 127.
     */
    public void setupWebView(){
        // Computed once per call and captured by the callback, so later changes to the screen size
        // do not change the fade range.
        int fadeDistance = DisplayUtils.getInstance().getLongSide() / 3;

        if (webView != null) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        // Requires webView to be set, so this method must run after onCreate has found it.
        webView.setOnScrollChangedCallback(new MyWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int l, int t) {
                // scrollPlayBar treats t below -5 as a request to show the bar and t above 5 as a
                // request to hide it; values in between do nothing.
                scrollPlayBar(t);
            }

            @Override
            public void onTotalScroll(int l, int t) {
                //透明度
                if (displayMode == 1) {
                    maskView.setVisibility(View.GONE);
                    // At the very top, the header, title and status bar go fully transparent, and
                    // the share and collect icons switch to their white variants.
                    if (t == 0) {
                        titleFragment.setLeftIconResource(R.drawable.navbar_back_icon_other);
                        titleFragment.setTitleColor(AppUtils.withAlpha(Color.parseColor("#000000"), 0.0f));
                        titleContainer.setBackgroundColor(AppUtils.withAlpha(Color.parseColor("#ffffff"), 0.0f));
                        StatusBarAlphaHelper.setStatusBarAlpha(hostActivity, 0, titleContainer);
                        setScrollAlpha(0);
                        if (titleFragment.isCloseIconVisible()) {
                            titleFragment.setCloseIconResource(R.drawable.product_share_white_icon);
                        }
                        if (titleFragment.isBackIconVisible()) {
                            if (collectState == 1) {
                                titleFragment.setBackIconResource(R.drawable.product_collect_selected_white_icon);
                            } else {
                                titleFragment.setBackIconResource(R.drawable.product_collect_not_selected_white_icon);
                            }
                        }
                    }
                    // Between the top and fadeDistance the header fades linearly. Math.abs keeps
                    // the alpha positive if t goes negative.
                    if (t <= fadeDistance && t != 0) {
                        titleFragment.setLeftIconResource(R.drawable.navbar_back_icon);
                        titleFragment.setTitleColor(AppUtils.withAlpha(Color.parseColor("#000000"), Math.abs(t * 1.0f) / fadeDistance));
                        titleContainer.setBackgroundColor(AppUtils.withAlpha(Color.parseColor("#f8f8f8"), Math.abs(t * 1.0f) / fadeDistance));
                        StatusBarAlphaHelper.setStatusBarAlpha(hostActivity, (int) (255 * (Math.abs(t * 1.0f) / fadeDistance)), titleContainer);
                        setScrollAlpha((int) (255 * (Math.abs(t * 1.0f) / fadeDistance)));
                        if (titleFragment.isCloseIconVisible()) {
                            titleFragment.setCloseIconResource(R.drawable.product_share_icon);
                        }
                        if (titleFragment.isBackIconVisible()) {
                            if (collectState == 1) {
                                titleFragment.setBackIconResource(R.drawable.product_collect_selected_white_icon);
                            } else {
                                titleFragment.setBackIconResource(R.drawable.product_collect_not_selected_icon);
                            }
                        }
                    } else if (t > fadeDistance) {
                        titleContainer.setBackgroundColor(Color.parseColor("#F8F8F8"));
                        StatusBarAlphaHelper.setStatusBarAlpha(hostActivity, 255, titleContainer);
                        setScrollAlpha(255);
                    }
                }
            }
        });

        AppLogger.info("BaseWebActivity", "WebActivity onCreateView url = " + url);
    }

    private boolean isScrollingVertically() {
        return scrollingVertically;
    }

    private void setScrollingVertically(boolean scrolling) {
        scrollingVertically = scrolling;
    }

    /**
     * In mode 1 this restores the status bar alpha: full while navigation is shown, otherwise the
     * last scroll alpha, so a scrolled page keeps its header look.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (displayMode != 1) {
            StatusBarUtils.applyStatusBar(this, true, Color.parseColor("#f8f8f8"));
        } else {
            if (navigationVisible) {
                StatusBarAlphaHelper.setStatusBarAlpha(hostActivity, 255, titleContainer);
            } else {
                StatusBarAlphaHelper.setStatusBarAlpha(hostActivity, scrollAlpha, titleContainer);
            }
        }

        // Data left by another window is passed to the page once, and then both flags are cleared.
        // Concatenating with an empty string turns a null extra into the text null. If jsInterface
        // is still null, the data waits for the next resume.
        if (DataManager.getInstance().isWindowClosed()) {
            if (jsInterface != null) {
                jsInterface.prevWindowsParams(DataManager.getInstance().getExtraData() + "");
                DataManager.getInstance().setExtraData(null);//数据使用后及时清空
                DataManager.getInstance().setWindowClosed(false);
            }
        }

        // A pending music flag makes the page receive closeWindowsCallback, and the flag is then
        // reset so that it fires once.
        if (DataManager.getInstance().isMusicPlaying()) {
            notifyCloseWindows();
            DataManager.getInstance().setMusicPlaying(false);
        }

        notifyResume();
    }

    /**
     * Posted rather than called directly, so it runs on the main thread after the current onResume
     * has returned.
     */
    public final void notifyCloseWindows() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (jsInterface != null) {
                    jsInterface.closeWindowsCallback();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        jsInterface.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCommonTitleCreateViewed() {
    }

    /**
     * Forwards a scan result from the title fragment to the page, and is ignored while jsInterface
     * is null.
     */
    @Override
    public void onCommonTitleScanResult(String scanResult) {
        if (jsInterface != null) {
            jsInterface.scanResult(scanResult);
        }
    }

    /**
     * Forwards the message attached to a clicked title menu icon to the page.
     */
    @Override
    public void onCommonTitleIconClick(View v, String message) {
        if (jsInterface != null) {
            jsInterface.headIconResult(message);
        }
    }

    @Override
    public void onCommonTitleRightClicked(View v) {
    }


    /**
     * Turns each registered broadcast into one call on jsInterface. While jsInterface is null the
     * broadcast is dropped, and actions with no branch here are ignored.
     */
    public final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.voice.book.previous")) {
                if (null != jsInterface) {
                    jsInterface.previousTrackCommand();
                }
            } else if (action.equals("com.voice.book.next")) {
                if (null != jsInterface) {
                    jsInterface.nextTrackCommand();
                }
            } else if (action.equals("com.voice.book.play")) {
                if (null != jsInterface) {
                    jsInterface.playLockScreen();
                }
            } else if (action.equals("com.voice.book..pause")) {
                if (null != jsInterface) {
                    jsInterface.pauseLockScreen();
                }
            } else if (action.equals("com.voice.book.stop")) {
                if (null != jsInterface) {
                    jsInterface.stopLockScreen();
                }
            } else if (action.equals("com.voice.book.resume")) {
                if (null != jsInterface) {
                    jsInterface.interruptionTypeEnded();
                }
            } else if (action.equals("com.voice.book.interruption")) {
                if (null != jsInterface) {
                    jsInterface.interruptionTypeBegan();
                }
            } else if (action.equals("com.voice.book.head.set_connected")) {
                if (null != jsInterface) {
                    jsInterface.routeChangeReasonNewDeviceAvailable();
                }
            } else if (action.equals("com.voice.book.noisy")) {
                if (null != jsInterface) {
                    jsInterface.routeChangeReasonOldDeviceUnavailable();
                }
            } else if (action.equals("com.voice.book.seek.change")) {
                // A missing extra reads as 0 for position, duration and percentile alike.
                long position = intent.getLongExtra("EXTRA_PARAM1", 0L);
                long duration = intent.getLongExtra("EXTRA_PARAM2", 0L);
                int percentile = intent.getIntExtra("EXTRA_PARAM3", 0);
                if (null != jsInterface) {
                    jsInterface.progressChanged(position, duration, percentile);
                }
            } else if (action.equals("com.voice.book.buffer.update")) {
                int progress = intent.getIntExtra("EXTRA_PARAM1", 0);
                if (null != jsInterface) {
                    jsInterface.bufferProgress(progress);
                }
            } else if (action.equals("com.voice.book.duration")) {
                long duration = intent.getLongExtra("EXTRA_PARAM1", 0L);
                if (null != jsInterface) {
                    jsInterface.totalTime(duration);
                }
            } else if (action.equals("com.voice.book.status.change")) {
                int status = intent.getIntExtra("EXTRA_PARAM1", 0);
                if (null != jsInterface) {
                    jsInterface.statusChanged(status);
                }
            } else if (action.equals("com.voice.book.video.progress")) {
                // A missing extra reads as 0.
                float progress = intent.getFloatExtra("EXTRA_PARAM1", 0);
                if (null != jsInterface) {
                    jsInterface.closeVideoTime(progress);
                }
            } else if (action.equals("com.voice.book.TRYSEE_END")) {
                AppLogger.info("BaseWebActivity", "sendTrySeeEndBC TRYSEE_END -- > ");
                if (null != jsInterface) {
                    jsInterface.trySeeEnd();
                }
            } else if (action.equals("com.ali.video.position")) {
                if (null != jsInterface) {
                    long position = intent.getLongExtra("EXTRA_PARAM1", 0L);
                    jsInterface.playedCallback(position);
                }
            } else if (action.equals("com.ali.video.error")) {
                if (null != jsInterface) {
                    // The message is null when the extra is absent, and it is passed on as it is.
                    String msg = intent.getStringExtra("EXTRA_PARAM1");
                    jsInterface.playErrCallback(msg);
                }
            }
        }
    };

    /**
     * Reads the reason extra of ACTION_CLOSE_SYSTEM_DIALOGS: homekey and recentapps are reported
     * to the page, assist is only logged, and any other reason is ignored.
     */
    public BroadcastReceiver systemDialogReceiver = new BroadcastReceiver() {
        private String reasonExtra = "reason";
        private String homeKey = "homekey";
        private String recentAppsKey = "recentapps";
        private String assistKey = "assist";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // 监听home和recentapp点击事件
                String reason = intent.getStringExtra(reasonExtra);
                //home键
                if (TextUtils.equals(reason, homeKey)) {
                    AppLogger.info("BaseWebActivity", "homekey--->");
                    if (null != jsInterface) {
                        jsInterface.reportHomePress();
                    }
                    //最近任务键
                } else if (TextUtils.equals(reason, recentAppsKey)) {
                    AppLogger.info("BaseWebActivity", "recentapps--->");
                    if (null != jsInterface) {
                        jsInterface.reportMenuPress();
                    }
                    //assist
                } else if (assistKey.equals(reason)) {
                    AppLogger.info("BaseWebActivity", "assist--->");
                }
            }
        }
    };

    /**
     * For PLAYBARVIEW_BC, the handler acts only with a status of 0 or more, a running music
     * service and the user setting that allows the play bar. It first matches the bar's visibility
     * to playBarVisible, then updates its content by status. PLAYBARVIEW_HIDE_BC hides a visible
     * bar whatever the setting.
     */
    public BroadcastReceiver playBarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.voice.book.PLAYBARVIEW_BC".equals(intent.getAction())) {
                // The default of -1 marks a missing EXTRA_BEAN and skips the whole update.
                int status = intent.getIntExtra("EXTRA_BEAN", -1);
                MyMusicService service = BasicConfig2.getInstance().getMusicService();
                if (status > -1 && service != null) {
                    AppLogger.info("BaseWebActivity", "status : " + status);
                    if (PrefsStore.getInstance().isShowPlaybar()) {
                        if (isPlayBarVisible()) {
                            // The bar is shown only if it is gone, so repeated broadcasts do not
                            // replay the enter animation.
                            if (playBarView.getVisibility() == View.GONE) {
                                requestShowPlayBar(playBarMargin);
                            }
                        } else {
                            requestHidePlayBar();
                        }
                        // Statuses 2, 3 and 6 draw the bar with true, and 4 draws it with false.
                        // 3006 hides it directly without the exit animation or the 1500 ms
                        // throttle; any other status leaves the content unchanged.
                        if (status == 2) {
                            playBarView.setBarView(true, service.getCurrentSong());
                        }
                        if (status == 3) {
                            playBarView.setBarView(true, service.getCurrentSong());
                        }
                        if (status == 4) {
                            playBarView.setBarView(false, service.getCurrentSong());
                        }
                        if (status == 6) {
                            playBarView.setBarView(true, service.getCurrentSong());
                        }
                        if (status == 3006) {
                            playBarView.setVisibility(View.GONE);
                        }
                    }

                }
            } else if ("com.voice.book.PLAYBARVIEW_HIDE_BC".equals(intent.getAction())) {
                if (playBarView.getVisibility() == View.VISIBLE) {
                    requestHidePlayBar();
                }
            }
        }
    };

    boolean isPlayBarVisible() {
        return playBarVisible;
    }

    protected void setPlayBarVisible(boolean visible) {
        this.playBarVisible = visible;
    }

    void setNavigationVisible(boolean visible) {
        this.navigationVisible = visible;
    }

    /**
     * Package-private entry points that let WebUIDelegate drive the bar; hidePlayBarView itself is
     * private.
     */
    void requestShowPlayBar(int margin) {
        showPlayBarView(margin);
    }

    void requestHidePlayBar() {
        hidePlayBarView();
    }

    /**
     * Header opacity, from 0 to 255, last applied in mode 1. onResume reapplies it, and the share
     * and collect tasks choose dark icons when it is above 0.
     */
    public int scrollAlpha;

    int getScrollAlpha() {
        return scrollAlpha;
    }

    void setScrollAlpha(int alpha) {
        this.scrollAlpha = alpha;
    }

    long getLastHideTime() {
        return lastHideTime;
    }

    void setLastHideTime(long time) {
        this.lastHideTime = time;
    }

    long getLastShowTime() {
        return lastShowTime;
    }

    void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    void setPlayBarMargin(int playBarMargin) {
        this.playBarMargin = playBarMargin;
    }

    /**
     * Moves of 5 px or less either way are ignored, so small jitter does not toggle the bar. For
     * example, -12 shows a hidden bar, 3 does nothing and 8 hides a visible one. Nothing happens
     * unless the page wants the bar and the setting allows it.
     */
    public final void scrollPlayBar(int height) {
        if (isPlayBarVisible() && PrefsStore.getInstance().isShowPlaybar()) {
            if (height < -5) {
                if (playBarView.getVisibility() == View.GONE) {
                    showPlayBarView(playBarMargin);
                }
            } else if (height > 5) {
                if (playBarView.getVisibility() == View.VISIBLE) {
                    hidePlayBarView();
                }
            }
        }
    }

    public final void showPlayBarView(int margin) {
        AppLogger.info("BaseWebActivity", "showPlayBarView : " + margin);
        // Fullscreen blocks the show entirely; the request is not queued for later.
        if (DataManager.getInstance().isFullscreen()) {
            return;
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check runs inside the posted runnable, so when several requests are queued,
                // the first one shows the bar and the later ones see its new timestamp and are
                // dropped. For example, a request 1 s after the last show is discarded, not
                // deferred.
                if (System.currentTimeMillis() - getLastShowTime() > 1500) {
                    setLastShowTime(System.currentTimeMillis());
                    // 依 margin 設定 playbar 的底部邊距
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playBarView.getLayoutParams();
                    if (layoutParams != null) {
                        // Margin type 0 means 10dp; any other value means 60dp.
                        if (margin == 0) {
                            layoutParams.bottomMargin = DisplayUtils.getInstance().dpToPx(10);
                        } else {
                            layoutParams.bottomMargin = DisplayUtils.getInstance().dpToPx(60);
                        }
                        playBarView.requestLayout();
                    }
                    playBarView.setVisibility(View.VISIBLE);
                    playBarView.animEnter(playBarView);
                }
            }
        }, 100);
    }

    private void hidePlayBarView() {
        AppLogger.info("BaseWebActivity", "hidePlayBarView : ");
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Uses the same 1500 ms throttle as the show path, but with its own timestamp, so
                // a show followed at once by a hide both run.
                if (System.currentTimeMillis() - getLastHideTime() > 1500) {
                    setLastHideTime(System.currentTimeMillis());
                    playBarView.animExit(playBarView);
                }
            }
        }, 100);
    }

    /**
     * Returning CONSUMED stops the insets from reaching child views, so they are not applied
     * twice. The margins are rewritten each time the insets change.
     */
    private void resizeFullScreen(View view) {
        // 依系統列的 insets 設定 view 的外邊距
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = systemBars.top;
            mlp.leftMargin = systemBars.left;
            mlp.bottomMargin = systemBars.bottom;
            mlp.rightMargin = systemBars.right;
            v.setLayoutParams(mlp);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * The popup is given the full screen width and height; ShowRightItemTask builds one for each
     * menu-type right item.
     */
    public MenuPopWindow createMenuPopWindow(ArrayList menuList) {
        return new MenuPopWindow(this, DisplayUtil.getScreenWidth(this), DisplayUtil.getScreenHeight(this), menuList);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        notifyPause();
    }

    /**
     * Only request code 2001 is handled: a denied first permission shows a toast, and an empty
     * result, as when the request is cancelled, shows nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 拍照權限請求
            case 2001:
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showCenter("請開啟應用拍照權限");
                }
                break;

            default:
                break;
        }
    }

    void setCollectState(int collectState) {
        this.collectState = collectState;
    }

    /**
     * Back is blocked in two places while backForbidden is true: here for onBackPressed callers,
     * and in onKeyDown for the hardware key, which returns true to consume it.
     */
    @Override
    public void onBackPressed() {
        if (!backForbidden) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            if (backForbidden) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Follows the same rule as the keyboard search action in onCreate: empty text only shows a
     * toast; otherwise the keyboard is hidden and the text is sent to the page.
     */
    @Override
    public void onSearchTvClick() {
        if (TextUtils.isEmpty(titleFragment.getSearchText())) {
            ToastUtils.showShort("请输入搜尋的内容");
            return;
        }
        KeyboardUtil.hideKeyboard(this, titleFragment.getSearchEdit());//隱藏鍵盤
        if (jsInterface != null) {
            jsInterface.searchTextCallBack(titleFragment.getSearchText());//通知web搜尋內容
        }
    }

}
