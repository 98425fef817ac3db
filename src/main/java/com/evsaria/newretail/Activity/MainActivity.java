/*
 * Hosts the app's bottom-tab web pages and routes login, playback, permission and activity results
 * into them. initTabs builds the tabs from DataManager's bottom info and hands control to
 * SplashActivity when there is none. A separate bottom tab view mirrors the entry at index 2. Two
 * broadcast receivers, registered on the application context in onCreate and unregistered in
 * onDestroy behind the created flag, drive the floating play bar and forward login info to the
 * current BaseWebFragment. Login callbacks become resultHandler messages, while launch and new
 * intents both pass through dispatchIntent to IntentUtil.
 */
package com.evsaria.newretail.Activity;

import app.config.BasicConfig2;
import app.config.ImageConfig;

import app.util2.PrefsStore;
import app.util2.ToastUtil;
import app.util2.FileUtil;
import app.util2.IntentUtil;
import app.util2.JsonParser;
import app.util2.LocationUtil;
import app.util2.AppLogger;
import app.util2.MatomoUtils;
import app.util2.NotificationsUtils;
import app.util2.PermissionUtils;
import app.util2.DisplayUtils;

import pay.PayPalHelper;
import permissions.PermissionHelper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.wechat.friends.Wechat;

import com.blankj.utilcode.util.GsonUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.evsaria.newretail.FileMd5Service;
import com.evsaria.newretail.MyMusicService;
import com.evsaria.newretail.PreloadService;
import com.evsaria.newretail.R;
import com.evsaria.newretail.ali.AliService;
import com.evsaria.newretail.fragment.BaseWebFragment;
import com.evsaria.newretail.listener.LoginListener;
import com.evsaria.newretail.manager.DataManager;
import com.evsaria.newretail.manager.LoginManager2;
import com.evsaria.newretail.manager.ServerRequestManager;
import com.evsaria.newretail.model.PayPayPalResult;
import com.evsaria.newretail.model.WeChatLoginInfo;
import com.evsaria.newretail.model.navigationbar.BottomInfo;
import com.evsaria.newretail.model.navigationbar.MenuInfo;
import com.evsaria.newretail.net.ImageManager;
import com.evsaria.newretail.view.CommDialog;
import com.evsaria.newretail.view.PlayBarView;
import com.evsaria.newretail.view.SharePopWindow;
import com.evsaria.newretail.view.TabLayout;

import java.io.File;

public class MainActivity extends BaseActivity   implements TabLayout.OnTabClickListener {

    public StringBuffer textBuffer;
    public AlertDialog permissionDialog;
    public CommDialog commDialog;
    public TabLayout tabLayout;
    public View bottomTabView;
    public ImageView tabIcon;
    public TextView tabLabel;

    /**
     * Set to this in onCreate; loginReceiver compares it, through getHostActivity, with
     * BasicConfig2's top activity to decide whether this activity should forward login info.
     */
    public Activity hostActivity;
    public PlayBarView playBarView;
    /**
     * Time in milliseconds of the last enter animation that was accepted. animatePlayBarEnter uses
     * it to allow at most one enter animation per 1500 ms; lastExitTime does the same for exits.
     */
    public long lastEnterTime;
    public long lastExitTime;
    /**
     * Set true when a playback status arrives while the play bar preference is on, and set false
     * when the hide broadcast finds the bar visible.
     */
    public boolean barShowing;
    /**
     * Selection state of the separate bottom tab view. Its click toggles it, and a click on any
     * TabLayout tab resets it to false.
     */
    public boolean tabSelected = false;
    /**
     * Becomes true only as the last steps of onCreate run, after both receivers are registered.
     */
    public boolean created=false;


    // Handles third-party login results; msg.obj carries the Platform
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // One result object is built per message, with client fixed and type taken from the
            // platform name. msg.obj must be a Platform, because a null obj throws at getName.
            PayPayPalResult payPayPalResult =new PayPayPalResult();
            payPayPalResult.client="android";
            Platform platform = (Platform) msg.obj;
            payPayPalResult.type=platform.getName();
            // A what value other than 2, 3 or 4 builds the result object and then does nothing
            // with it.
            switch (msg.what) {
                case 2:
                    ToastUtil.showCenter("\u53d6\u6d88\u6388\u67431");
                    // Result codes sent on: cancelled is "2", failed is "1", signed in is "0".
                    payPayPalResult.result="2";
                    AppLogger.info("MainActivity","result11 : "+ JsonParser.toJsonOrEmpty(payPayPalResult));
                    logResult(JsonParser.toJsonOrEmpty(payPayPalResult));
                    break;
                case 3:
                    ToastUtil.showCenter("\u6388\u6743\u5931\u8d25");
                    payPayPalResult.result="1";
                    logResult(JsonParser.toJsonOrEmpty(payPayPalResult));
                    break;
                case 4:
                    PlatformDb platDB = platform.getDb();

                    String openid    = platDB.getUserId();
                    String iconcall  = platDB.getUserIcon();
                    String sex       = platDB.getUserGender();
                    String userName  = platDB.getUserName();
                    String unionid   = platDB.get("unionid");

                    // Only a WeChat sign-in fills rawData and passes the result to logResult. For
                    // any other platform this case only logs the user fields on the line after the
                    // block.
                    if (platform.getName().equals(Wechat.NAME)) {
                        WeChatLoginInfo weChatLoginInfo=new WeChatLoginInfo();
                        weChatLoginInfo.userName=userName;
                        weChatLoginInfo.userId=openid;
                        weChatLoginInfo.sex=sex;
                        weChatLoginInfo.unionid=unionid;
                        weChatLoginInfo.icon=iconcall;

                        payPayPalResult.rawData=weChatLoginInfo;
                        payPayPalResult.result="0";
                        logResult(JsonParser.toJsonOrEmpty(payPayPalResult));
                    }

                    AppLogger.info("MainActivity","userName : "+ userName + ", sex : "+sex + ", userId : "+openid+", unionid : "+unionid+", iconNormal : "+iconcall);
                    break;
            }

    }
    };


    /**
     * The single sink for the handler's serialized results, and it only writes them to the log.
     */
    public void logResult(String loginResult){
        AppLogger.info("MainActivity", "result : "+ loginResult);
    }

    /**
     * Handles the show and hide play bar actions. For the show action, a missing status extra
     * defaults to -1 and is ignored. Any status is also ignored when the music service is absent
     * or the play bar preference is off.
     */
    public BroadcastReceiver playBarReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.voice.book.PLAYBARVIEW_BC".equals(intent.getAction())) {
                     int status = intent.getIntExtra("EXTRA_BEAN", -1);
                MyMusicService musicService = BasicConfig2.getInstance().getMusicService();
                if ((status > -1) && musicService != null) {
                         AppLogger.info("MainActivity", "status : " + status);
                    if (PrefsStore.getInstance().isShowPlaybar() == true) {
                        barShowing = true;
                        // The bar is only re-shown when it is GONE. That path goes through
                        // animatePlayBarEnter, which can still skip in fullscreen or inside the
                        // 1500 ms throttle.
                        if (playBarView.getVisibility() == View.GONE) {
                            showPlayBar(MainActivity.this);
                        }
                        // Statuses 2, 3 and 6 draw the bar as true with the current song, and 4
                        // draws it as false. 3006 hides it at once without the exit animation, and
                        // barShowing stays true. Example: status 4 with the bar GONE runs
                        // showPlayBar, then setBarView(false, song). Any other status leaves the
                        // bar as the show step left it.
                        if (status == 2) {
                            playBarView.setBarView(true,musicService.getCurrentSong());
                        }
                        if (status == 3) {
                            playBarView.setBarView(true,musicService.getCurrentSong());
                        }
                        if (status == 4) {
                            playBarView.setBarView(false,musicService.getCurrentSong());
                        }
                        if (status == 6) {
                            playBarView.setBarView(true,musicService.getCurrentSong());
                        }
                        if (status == 3006) {
                            playBarView.setVisibility(View.GONE);
                            return;
                        }
                    }

                }
            }else if  ("com.voice.book.PLAYBARVIEW_HIDE_BC".equals(intent.getAction())) {
                // Hides only a visible bar. The exit animation itself can still be dropped by the
                // 1500 ms throttle in animatePlayBarExit.
                if (playBarView.getVisibility() == View.VISIBLE) {
                    barShowing = false;
                    hidePlayBar(MainActivity.this);
                }
           }
        }
    };

    /**
     * Click handler that starts the login flow with the literal account name "Google".
     */
    public void toLogin(final View v) {
        loginWith("Google");
    }

    /**
     * resultHandler is passed both to LoginManager2 and as the target of the listener's messages.
     */
    public final void loginWith(String account) {
        // Each outcome goes to resultHandler with the Platform: 4 signed in, 3 failed, 2 cancelled.
        LoginManager2.login(this, account, resultHandler, new LoginListener() {
            @Override
            public void onSuccess(Platform platform) {
                resultHandler.sendMessage(resultHandler.obtainMessage(4, platform));
            }

            @Override
            public void onError(Platform platform) {
                resultHandler.sendMessage(resultHandler.obtainMessage(3, platform));
            }

            @Override
            public void onCancel(Platform platform) {
                resultHandler.sendMessage(resultHandler.obtainMessage(2, platform));
            }
        });
    }


    public void toLoginFacebook(View v) {
       loginWith(Facebook.NAME);
    }

    public void toLoginWX(View v) {
        loginWith(Wechat.NAME);
    }

    /**
     * Builds a single item with amount "0.01" in HKD and quantity 1, then starts payment.
     * onActivityResult forwards requests carrying PayPalHelper.REQUEST_CODE_PAYMENT to the current
     * web page's JavaScript interface.
     */
    public void paypal(View v) {
        com.paypal.android.sdk.payments.PayPalItem[] items = {
                PayPalHelper.getInstance().createItem("\u5546\u54c1\u540d\u79f02", "HKD", "0.01", 1, "231212")
        };
        PayPalHelper.getInstance().pay(this, items);
    }

    /**
     * Opens the share popup anchored on main_layout. Its clip action copies the URL to the
     * clipboard, labelled with the title.
     */
    public void toShare(View v) {
        SharePopWindow window = new SharePopWindow(this);
        String url = "https://www.jianshu.com/p/8e37e9cf20a5";
        // Appending the current time in milliseconds makes each share title different.
        String title = "\u9605\u8bfb\u5206\u4eab" + System.currentTimeMillis();
        String imageUrl = "https://ss3.baidu.com/9fo3dSag_xI4khGko9WTAnF6hhy/image/h%3D300/sign=fb578bee6c59252dbc171b04049a032c/8435e5dde71190ef5468fb2bc21b9d16fcfa60b6.jpg";
        window.share("voice_book", url, title, imageUrl, null);
        window.setOnClickListener(new SharePopWindow.OnClickListener() {
            @Override
            public void cancel(View view) {
            }

            @Override
            public void clip() {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(title, url));
            }
        });
        window.show(findViewById(R.id.main_layout));
    }

    /**
     * Each toWeb handler opens one bundled asset page through IntentUtil. toWeb2 opens its page in
     * the music player with false as the third argument.
     */
    public void toWeb(View v) {
        IntentUtil.openScanWeb(this, "file:///android_asset/JSNative.html");
    }

    public void toWeb1(View v) {
        IntentUtil.openScanWeb(this, "file:///android_asset/ability.html");
    }

    public void toWeb2(View v) {
        IntentUtil.openMusicPlayer(this, "file:///android_asset/audio.html", false);
    }

    public void toWeb3(View v) {
        IntentUtil.openScanWeb(this, "file:///android_asset/cache.html");
    }

    public void toWeb4(View v) {
        IntentUtil.openScanWeb(this, "file:///android_asset/multimedia.html");
    }

    public void toWeb5(View v) {
        IntentUtil.openScanWeb(this, "file:///android_asset/uikit.html");
    }

    public void toWeb6(View v) {
        IntentUtil.openScanWeb(this, "file:///android_asset/device.html");
    }

    public void zhifubaoPay(View v) {
        loginWith(Facebook.NAME);
    }



    public void wxPay(View v) {
    }


    /**
     * initViews runs before the receivers are registered, so playBarView is assigned before any
     * play bar broadcast can reach playBarReceiver. If initViews has already called finish(), the
     * remaining steps still run and created still becomes true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        hostActivity = this;
        DisplayUtils.getInstance().init(this);
        // The answer to this request arrives in onRequestPermissionsResult under
        // PermissionHelper.REQUEST_STORAGE.
        PermissionHelper.requestStoragePermission(this);
        NotificationsUtils.showNotifyDialog(this);

        textBuffer=new StringBuffer();
        commDialog = new CommDialog(this);
        initViews();

        registerLoginReceiver();
        IntentFilter playBarFilter = new IntentFilter("com.voice.book.PLAYBARVIEW_BC");
        playBarFilter.addAction("com.voice.book.PLAYBARVIEW_HIDE_BC");
        this.getApplicationContext().registerReceiver(playBarReceiver, playBarFilter, Context.RECEIVER_NOT_EXPORTED);
        this.fetchPushToken();
        LocationUtil.setContext(this);


        // Records that the first start has happened, using the key string exactly as written.
        PrefsStore.getInstance().putBoolean("KEY_FIRSRT_START",false);

        AliService.getInstance().checkDownloadQueue();
        startService(new Intent(this, PreloadService.class));

        // Handles the launching intent. onNewIntent does the same for intents delivered later.
        dispatchIntent(getIntent());

        // Set only after both registerReceiver calls, so onDestroy unregisters only when
        // registration happened.
        created = true;
        MatomoUtils.initMatomo(getApplication(), false);

    }

    /**
     * initTabs may already have finished the activity and started SplashActivity, which is why the
     * else branch checks isFinishing before doing the same.
     */
    public final void initViews(){
        initTabs(getIntent());
        initBottomTab();
        playBarView = findViewById(R.id.playBarView);

        // With no current fragment there is no tab page to show, so control goes back to
        // SplashActivity (unless initTabs already went there) and this activity finishes.
        BaseWebFragment fragment = (BaseWebFragment)tabLayout.getCurrentFragment();
        // Only a shown tab page gets the system bar margins applied to its frame.
        if(fragment != null){
            View v = findViewById(R.id.fragmentFrame);
            resizeFullScreen(v);
        }else if (!isFinishing()){
            startActivity(new Intent(this,SplashActivity.class));
            finish();
        }
    }

    public void changeTab(int idx) {
        tabLayout.changeTab(idx);
    }

    /**
     * Called from onCreate and again from onNewIntent, so a new intent reloads the tab data and
     * switches to the requested tab. EXTRA_PARAM3 defaults to 0, the first tab; for example,
     * EXTRA_PARAM3 = 2 leads to changeTab(2).
     */
    public final void initTabs(Intent intent) {
        tabLayout = findViewById(R.id.tabLayout);
        int current = intent.getIntExtra("EXTRA_PARAM3", 0);

        AppLogger.info("MainActivity", " initTab currentTab : " + current);
        BottomInfo bottomInfo = DataManager.getInstance().getBottomInfo();

        AppLogger.info("MainActivity", " initTab bottomInfo : " + bottomInfo);
        // Without bottom tab data, setTabData and changeTab are skipped and the splash screen
        // takes over.
        if (bottomInfo == null || bottomInfo.tabs == null || bottomInfo.tabs.size() <= 0) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }
        tabLayout.setTabData(bottomInfo, this);
        changeTab(current);
    }

    /**
     * Each click flips tabSelected, so the first click selects and the second unselects. Both
     * clicks still switch TabLayout to tab 2.
     */
    public final void initBottomTab() {
      bottomTabView = findViewById(R.id.tabView);
        bottomTabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabSelected = !tabSelected;
                updateTabView();
                try {
                    // Index 2 is the menu entry behind the separate bottom tab view; its page, once
                    // created, is the one told. Any exception from the lookup or the callback is
                    // dropped, so the tab switch below still happens.
                    MenuInfo menuInfo = DataManager.getInstance().getBottomInfo().tabs.get(2);
                    BaseWebFragment fragment = (BaseWebFragment)getSupportFragmentManager().findFragmentByTag(menuInfo.id);
                    if(fragment != null){
                        fragment.getJavaScriptInterface().onTabChangeCallBack(menuInfo.id);
                    }
                }catch (Exception e){

                }

                tabLayout.changeTab(2);
            }
        });
        tabIcon = bottomTabView.findViewById(R.id.ico);
        tabLabel = bottomTabView.findViewById(R.id.tv_nav);
        // Draws the initial state, with tabSelected still false.
        updateTabView();
    }



    /**
     * Skipped entirely in fullscreen. lastEnterTime starts at 0, so the first call always passes.
     * Example: an accepted call at t=1000 blocks a call at t=2000 (1000 ≤ 1500), while a call at
     * t=2600 passes.
     */
    public final void animatePlayBarEnter() {
        if (!DataManager.getInstance().isFullscreen()) {
            if (System.currentTimeMillis() - lastEnterTime > 1500) {
                lastEnterTime = System.currentTimeMillis();
                playBarView.setVisibility(View.VISIBLE);
                playBarView.animEnter(playBarView);
            }

        }
    }

    /**
     * Unlike the enter path, this is not gated by fullscreen. It relies on animExit, not a
     * visibility change here.
     */
    public final void animatePlayBarExit() {
        if (System.currentTimeMillis() - lastExitTime > 1500) {
            lastExitTime = System.currentTimeMillis();
            playBarView.animExit(playBarView);
        }
    }

    /**
     * The selected state is always applied to the view. The icon and label are bound only when
     * there are more than two tabs, so index 2 exists.
     */
    public final void updateTabView() {
        bottomTabView.setSelected(tabSelected);
        BottomInfo bottomInfo = DataManager.getInstance().getBottomInfo();
        if (null != bottomInfo && bottomInfo.tabs != null && bottomInfo.tabs.size() > 2) {
            bindTabItem(bottomInfo.tabs.get(2), tabSelected, tabIcon, tabLabel);
        }
    }

    /**
     * Local icons hold a resource id as a decimal string. Integer.parseInt throws
     * NumberFormatException when the string is not numeric. Remote icons are treated as image
     * addresses and loaded through ImageManager with the shared ImageConfig.
     */
    public void bindTabItem(MenuInfo menuInfo, boolean selected, ImageView ivIcon, TextView tvName) {
        if (menuInfo.isLocalIcon) {
            if (selected) {
                ivIcon.setImageResource(Integer.parseInt(menuInfo.iconSelected));
            } else {
                ivIcon.setImageResource(Integer.parseInt(menuInfo.iconNormal));
            }
        } else {
            if (selected) {
                ImageManager.instance().loadImage(menuInfo.iconSelected, ivIcon, ImageConfig.getInstance(), 0, false, true);
            } else {
                ImageManager.instance().loadImage(menuInfo.iconNormal, ivIcon, ImageConfig.getInstance(), 0, false, true);
            }
        }
        // The English label is used only when DataManager.getLanguage() returns exactly "en". Any
        // other value, including null, shows name.
        if ("en".equals(DataManager.getInstance().getLanguage())) {
            tvName.setText(menuInfo.enName);
        } else {
            tvName.setText(menuInfo.name);
        }
    }

    /**
     * Only logs. onNewIntent never calls setIntent, so getIntent here still returns the intent
     * that launched the activity, not the latest one.
     */
    @Override
    public void onResume() {
        super.onResume();

        AppLogger.info("MainActivity", "main activity onResume");

        Intent intent = getIntent();
        AppLogger.info("MainActivity", "main activity onResume"+intent.toString());
        AppLogger.info("MainActivity", "main activity onResume getExtras"+intent.getExtras());
        Uri uri = intent.getData();
        if (uri != null) {
            AppLogger.info("MainActivity", "*** intent.getData() : "+uri.toString());
        }

    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A positive code version is saved back to PrefsStore. FileMd5Service is stopped whether or
     * not it was started here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        int codeVersion = PrefsStore.getInstance().getCodeVersion();
        if (codeVersion > 0) {
            PrefsStore.getInstance().saveCodeVersion(codeVersion);
        }

        stopService(new Intent(this, FileMd5Service.class));

        try {
            // created is set only after both receivers are registered in onCreate. Unregistering a
            // receiver that was never registered throws IllegalArgumentException, and the catch
            // below absorbs that. Both calls use the application context because registration used
            // it.
            if (created && loginReceiver != null) {
                this.getApplicationContext().unregisterReceiver(loginReceiver);
            }
            if(playBarReceiver != null && created){
                this.getApplicationContext().unregisterReceiver(playBarReceiver);
                playBarReceiver = null;
            }
            // Inside the try, so a failure in release is logged at debug level and does not escape
            // onDestroy.
            playBarView.release();
        } catch (Exception e) {
            AppLogger.debug("MainActivity", "onDestroy e = " + e);
        }
    }

    /**
     * When the current tab is a web page, the back key's outcome is whatever handleBackPress
     * returns. super.onKeyDown is then skipped even when it returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(tabLayout != null && tabLayout.getCurrentFragment() instanceof BaseWebFragment){
                return ((BaseWebFragment) tabLayout.getCurrentFragment()).handleBackPress();
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The new intent rebuilds the tabs and is dispatched, but it is not stored with setIntent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initTabs(intent);
        dispatchIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as happens when the request is interrupted, is ignored.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }

        if (requestCode == PermissionHelper.REQUEST_STORAGE) {
            // Storage results are handled only below API 28 (P); on P and later they fall through
            // with no action.
            if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
                int result = grantResults[0];
                if (result != PackageManager.PERMISSION_GRANTED) {
                    // A true rationale, meaning the user denied without choosing not to be asked
                    // again, shows the settings dialog. Otherwise only a toast is shown.
                    if (shouldShowRequestPermissionRationale(permissions[0])) {
                        showStoragePermissionDialog();
                    } else {
                        ToastUtil.showCenter("\u8acb\u5141\u8a31\u61c9\u7528\u4f7f\u7528\u5b58\u5132\u6b0a\u9650\u4f86\u4fdd\u5b58\u7528\u6236\u6578\u64da\uff0c\u5426\u5247\u61c9\u7528\u53ef\u80fd\u51fa\u73fe\u7570\u5e38");
                    }
                } else if (result == PackageManager.PERMISSION_GRANTED) {
                    AppLogger.info("MainActivity", "GRANT---->");
                    // Copy the bundled assets only if config.json doesn't exist yet
                    AppLogger.debug( "MainActivity","check need copy file");

                    // config.json in the unzip temp directory marks the assets as already copied,
                    // so the copy and restart happen at most until that file exists.
                    File toDir = BasicConfig2.getInstance().getUnzipTempDir();
                    File checkRs = new File(toDir + File.separator + "config.json");
                    if (!checkRs.exists()) {
                        AppLogger.debug( "MainActivity","start copy file");
                        FileUtil.copyAssetsAndRestart(hostActivity, "local_bundle",
                                BasicConfig2.getInstance().getUnzipTempDir().getAbsolutePath(), false);
                    }
                }
            }
        } else if (2001 == requestCode) {
            // Request 2001 only shows a toast when its first permission is denied.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.showCenter("\u8acb\u958b\u555f\u61c9\u7528\u62cd\u7167\u6b0a\u9650");
            }
        }
    }

    /**
     * Token retrieval is asynchronous. The try catches only exceptions thrown while starting the
     * request, not those inside onComplete. On success the token goes to the server with an empty
     * third argument; on failure only a log line is written.
     */
    public final void fetchPushToken() {
        try{
        final MainActivity activity = this;
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(@NonNull Task task) {
                if (!task.isSuccessful()) {
                    AppLogger.info("MainActivity"," onComplete Exception() : "+task.getException().getLocalizedMessage());
                    return;
                }
                String token = (String) task.getResult();
                AppLogger.info("MainActivity"," onComplete getInstanceId() : "+token);
                ServerRequestManager.getInstance().sendTokenToServer(activity,token,"");
            }
        });
    }catch (Exception e){
        AppLogger.info("MainActivity"," onComplete Exception() : "+e);
    }
    }

    /**
     * The RECEIVER_NOT_EXPORTED flag is passed only on API 33 (TIRAMISU) and later. Older levels
     * use the two-argument overload.
     */
    public void registerLoginReceiver(){
        IntentFilter filter = new IntentFilter("com.voice.book.BROAD_LOGIN_INFO_BC");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            this.getApplicationContext().registerReceiver(loginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.getApplicationContext().registerReceiver(loginReceiver, filter);
        }
    }

    /**
     * Forwards the EXTRA_PARAM1 login info only when this activity is the top activity and its
     * current tab is a web page. Otherwise the broadcast is dropped.
     */
    public final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("com.voice.book.BROAD_LOGIN_INFO_BC")) {
                AppLogger.info("MainActivity", super.toString() + ", BROAD_LOGIN_INFO_BC : ");
                final String loginInfo = intent.getStringExtra("EXTRA_PARAM1");
                if(BasicConfig2.getInstance().getTopActivity() == getHostActivity(MainActivity.this) && getTabLayout(MainActivity.this) != null
                        && getTabLayout(MainActivity.this).getCurrentFragment() instanceof BaseWebFragment) {

                    BaseWebFragment fragment = (BaseWebFragment)getTabLayout(MainActivity.this).getCurrentFragment();
                    fragment.getJavaScriptInterface().authenticationResult(loginInfo);
                }

            }
        }
    };

    /**
     * Static accessors over the instance fields. The receivers call getHostActivity, getTabLayout,
     * showPlayBar and hidePlayBar with MainActivity.this.
     */
    public static boolean getTabSelected(MainActivity mainActivity) {
        return mainActivity.tabSelected;
    }

    public static Activity getHostActivity(MainActivity mainActivity) {
        return mainActivity.hostActivity;
    }

    public static PlayBarView getPlayBarView(MainActivity mainActivity) {
        return mainActivity.playBarView;
    }

    public static TabLayout getTabLayout(MainActivity mainActivity) {
        return mainActivity.tabLayout;
    }

    public static void setBarShowing(MainActivity mainActivity, boolean showing) {
        mainActivity.barShowing = showing;
    }

    public static void setTabSelected(MainActivity mainActivity, boolean selected) {
        mainActivity.tabSelected = selected;
    }

    public static void updateTabIcon(MainActivity mainActivity){
        mainActivity.updateTabView();
    }

    public static void hidePlayBar(MainActivity mainActivity) {
        mainActivity.animatePlayBarExit();
    }

    public static void showPlayBar(MainActivity mainActivity){
        mainActivity.animatePlayBarEnter();
    }

    /**
     * Each inset pass sets the view's margins to the system bar insets. Example: a 24 px status
     * bar and a 48 px navigation bar give topMargin 24 and bottomMargin 48. The layout params must
     * be MarginLayoutParams, or the cast throws.
     */
    public final void resizeFullScreen(View view){

        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Keep the content clear of the system bars
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            params.topMargin  = systemBars.top;
            params.leftMargin   = systemBars.left;
            params.bottomMargin = systemBars.bottom ;
            params.rightMargin  = systemBars.right;
            v.setLayoutParams(params);
            // Returning CONSUMED stops the insets from reaching child views, which would otherwise
            // pad a second time.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    @Override
    public void onTabClick(MenuInfo menuInfo) {

        AppLogger.info("MainActivity","menuInfo : "+menuInfo);
        // Any TabLayout tab click unselects the separate bottom tab view.
        tabSelected = false;
        updateTabView();

        // The tab being shown is told (its page, found by the menu id tag, once it exists), not the
        // tab being left.
        androidx.fragment.app.Fragment shown = getSupportFragmentManager().findFragmentByTag(menuInfo.id);
        if(shown instanceof BaseWebFragment && ((BaseWebFragment) shown).getJavaScriptInterface() != null){
            ((BaseWebFragment) shown).getJavaScriptInterface().onTabChangeCallBack(menuInfo.id);
        }

    }

    /**
     * A missing EXTRA_PARAM1 gives a null link, and a missing EXTRA_PARAM2 gives type -1.
     * IntentUtil.dispatchIntent decides what each combination does.
     */
    public final void dispatchIntent(Intent intent){
        String link = intent.getStringExtra("EXTRA_PARAM1");
        int type = intent.getIntExtra("EXTRA_PARAM2", -1);

        AppLogger.info("IntentUtil","dispatchIntent before type "+type);
        AppLogger.info("IntentUtil","dispatchIntent before link "+link);

        IntentUtil.dispatchIntent(this,link,type);
    }

    /**
     * The cast passes a null fragment through but throws ClassCastException when the current
     * fragment is not a BaseWebFragment.
     */
    public BaseWebFragment getCurrentFragment(){
        return (BaseWebFragment) tabLayout.getCurrentFragment();
    }


    /**
     * The dialog cannot be dismissed by back or an outside touch. The positive button opens the
     * app settings screen. The negative button only dismisses, which AlertDialog buttons do by
     * default. Each call replaces the permissionDialog reference.
     */
    public final void showStoragePermissionDialog(){
        permissionDialog =  new AlertDialog.Builder(this)
                .setTitle("\u5b58\u5132\u6b0a\u9650\u4e0d\u53ef\u7528")
                .setMessage("\u8acb\u5728-\u61c9\u55b2\u8a2d\u7f6e-\u6b0a\u9650-\u4e2d\uff0c\u5141\u8a31\u61c9\u7528\u4f7f\u7528\u5b58\u5132\u6b0a\u9650\u4f86\u4fdd\u5b58\u7528\u6236\u6578\u64da\uff0c\u5426\u5247\u61c9\u7528\u53ef\u80fd\u51fa\u73fe\u7570\u5e38")
                .setPositiveButton("\u7acb\u5373\u958b\u555f", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                            PermissionHelper.openAppSettings(MainActivity.this);
                    }
                })
                .setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setCancelable(false)
                .show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 6 and PayPal payment results go unchanged to the current web page's JavaScript
        // interface, but only when that page is a BaseWebFragment.
        if (requestCode == 6) {
            if (tabLayout != null && tabLayout.getCurrentFragment() instanceof BaseWebFragment){
                BaseWebFragment fragment =  (BaseWebFragment) tabLayout.getCurrentFragment();
                fragment.getJavaScriptInterface().onActivityResult(requestCode, resultCode, intent);
            }
        }else if (requestCode == PermissionHelper.REQUEST_APP_SETTINGS) {
            if (!PermissionUtils.checkStoragePermission(this)) {
                showStoragePermissionDialog();
            } else {
                if(permissionDialog != null && permissionDialog.isShowing()){
                    permissionDialog.dismiss();
                }
            }
        }else if(requestCode == PayPalHelper.REQUEST_CODE_PAYMENT){
            if (tabLayout != null && tabLayout.getCurrentFragment() instanceof BaseWebFragment){
                BaseWebFragment fragment =  (BaseWebFragment) tabLayout.getCurrentFragment();
                fragment.getJavaScriptInterface().onActivityResult(requestCode, resultCode, intent);
            }
        }else if (requestCode==8002){
            AppLogger.info("MainActivity", "resultCode = " + resultCode);
            if (resultCode == Activity.RESULT_OK){
                String resultData = intent.getStringExtra("data");
                String operate = intent.getStringExtra("operate");
                AppLogger.info("MainActivity", "operate = " + operate + ", resultData = " + resultData);
                // Escape the value so it stays inside the JS string literal
                String jsArg = resultData == null ? null : resultData.replace("\\", "\\\\").replace("'", "\\'");
                BaseWebFragment fragment = (BaseWebFragment) tabLayout.getCurrentFragment();
                fragment.getWebView().loadUrl("javascript:supercardCallback('"+jsArg+"')");
            }
            else if (resultCode==Activity.RESULT_CANCELED){
                ((BaseWebFragment)tabLayout.getCurrentFragment()).getJavaScriptInterface().closeWindowsCallback();
            }else {
                // Serializes to {"code":2,"message":"User canceled"}, which has no single quotes,
                // so it is inserted without escaping.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("code",2);
                jsonObject.addProperty("message","User canceled");
                BaseWebFragment fragment = (BaseWebFragment) tabLayout.getCurrentFragment();
                fragment.getWebView().loadUrl("javascript:supercardCallback('"+GsonUtils.toJson(jsonObject)+"')");
            }
        }
    }


}
