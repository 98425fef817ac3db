/*
 * Shows the SSO web page and bridges it to native login, photo and session code. onCreate starts
 * the SDK, copies a legacy stored session into the SDK cache, and opens the base URL plus
 * /ssoWap/#/ and the operate extra. It then sets up the WebView and photo picker, keeps same-site
 * links inside the WebView and registers JavaScriptInterface as native_sup. Activity results go
 * first to that bridge and then, except for the two login codes, to photoManage. Back actions end
 * through the bridge's cancelAndReturn, and pause and resume are passed on to the page.
 */
package com.evsaria.supercard.sdk.activity;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.evsaria.supercard.sdk.ApiProvider;
import com.evsaria.supercard.sdk.BasicConfig;
import com.evsaria.supercard.sdk.Constants;
import com.evsaria.supercard.sdk.R;
import com.evsaria.supercard.sdk.SupercardSDK;
import com.evsaria.supercard.sdk.manager.PhotoManage;
import com.evsaria.supercard.sdk.utils.CommonToast;
import com.evsaria.supercard.sdk.utils.WebViewSettingHelper;
import com.evsaria.supercard.sdk.vo.MemberSession;

public class SuperCardWebActivity extends AppCompatActivity {
    protected static final String TAG = "SuperCardWebActivity";

    protected Context mContext;
    protected RelativeLayout rootRl;

    protected MyWebView mWebView;
    protected ImageView mBack;
    protected TextView mTextTitle;

    protected ActivityResultLauncher<PickVisualMediaRequest> headImgPicker;
    /**
     * Set from outside through setPhotoManage. It receives picker output and every activity result
     * except the two login codes, and both paths allow it to be null.
     */
    public PhotoManage photoManage;
    /**
     * Null until initGoogleLogin runs with a configured web client id; the bridge's Google login
     * reads it.
     */
    protected GoogleSignInClient googleSignInClient;

    protected WebViewSettingHelper webHelper;
    /**
     * Created once by initJavaScriptInterface during onCreate and exposed to the page as
     * native_sup.
     */
    protected JavaScriptInterface myjsInterface = null;


    /**加入Facebook*/
    public static void init(Context context) {
        ApplicationInfo ai = null;
        try {
            // Reads the app's manifest meta-data. Each Facebook value is set only when its key
            // exists, and a missing package is only printed.
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                String facebookAppId = bundle.getString("com.facebook.sdk.ApplicationId");
                String facebookClientToken = bundle.getString("com.facebook.sdk.ClientToken");
                if (facebookAppId != null) {
                    FacebookSdk.setApplicationId(facebookAppId);
                }
                if (facebookClientToken != null){
                    FacebookSdk.setClientToken(facebookClientToken);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BasicConfig.getInstance().setAppContext(getApplicationContext());
        SupercardSDK.init(this);
        setContentView(R.layout.activity_super_card_web);
        
        rootRl = findViewById(R.id.rl_root);

        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backAction();
            }
        });
        mContext = this;
        mWebView = findViewById(R.id.supercard_webview);
        mTextTitle = findViewById(R.id.text_title);
        // With operate "profile" the page becomes base URL + "/ssoWap/#/profile", a hash route in
        // the same page app; without an operate extra the root route loads.
        String url = ApiProvider.getBaseUrl() + "/ssoWap/#/";

        MemberSession memberSession = SupercardSDK.getMemberSession(mContext);
        /**Data migration*/
        String storedSession = mContext.getSharedPreferences("CommonPref", Context.MODE_PRIVATE).getString("memberSession", null);
        // The legacy value is used only while the SDK has no session. All double quotes are
        // stripped, so a stored "\"abc\"" becomes abc.
        if (memberSession == null && !TextUtils.isEmpty(storedSession)) {
            storedSession = storedSession.replaceAll("\"", "");
            memberSession = new MemberSession();
            memberSession.setSession(storedSession);
            // The 30L keeps the math in long, because 30*24*3600*1000 is 2,592,000,000 ms, beyond
            // int range; times 3 gives 7,776,000,000 ms, an expiry 90 days from now.
            memberSession.setExpireAt(System.currentTimeMillis() + (30L * 24 * 3600 * 1000 * 3));
            SupercardSDK.updateSessionCache(mContext, memberSession);
        }

        String op = getIntent().getStringExtra("operate");
        if (!TextUtils.isEmpty(op)) {
            url = url + op;
        }

        mWebView.loadUrl(url);
        // registerForActivityResult must be called while the activity is being created, before it
        // starts, so the picker is registered here in onCreate.
        this.headImgPicker = initHeadImgPicker();
        webHelper = new WebViewSettingHelper(mWebView, headImgPicker, this);
        webHelper.doWebViewSetting();
        // Set after doWebViewSetting, so this client is the one in effect for navigation.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//本站網址在本WebView中開啟，其他網址交由外部瀏覽器
                // Returning true in both cases means the WebView never navigates on its own.
                // Same-site URLs are loaded explicitly, and other URLs go to an outside app or are
                // dropped with a warning.
                if (isBaseUrlPage(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Log.w(TAG, "No activity to open url: " + url);
                    }
                }
                return true;
            }
        });
        initJavaScriptInterface();
        initGoogleLogin();

        resizeFullScreen(rootRl);

    }

    private boolean isBaseUrlPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri base = Uri.parse(ApiProvider.getBaseUrl());
        Uri target = Uri.parse(url);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    public boolean backAction() {
        // Goes back in the page only when a URL is loaded, the WebView can go back and the current
        // history index is at least 1. After clearWebViewHistory the index is 0, so the activity
        // ends instead.
        if (!TextUtils.isEmpty(mWebView.getUrl()) && mWebView.canGoBack()) {
            WebBackForwardList webBackForwardList = mWebView.copyBackForwardList();
            int index = webBackForwardList == null ? 0 : webBackForwardList.getCurrentIndex();

            if (null != webBackForwardList && index >= 1) {
                mWebView.goBack();
                return true;
            }
        }

        // Ends with RESULT_CANCELED and a slide-out animation; the method returns true in every
        // case.
        myjsInterface.cancelAndReturn();
        overridePendingTransition(R.anim.activity_notmove,
                R.anim.push_right_out);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key always ends the activity with a cancel result and does not step
        // back through the page history as backAction does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回鍵
            myjsInterface.cancelAndReturn();
            overridePendingTransition(R.anim.activity_notmove,
                    R.anim.push_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void clearWebViewHistory(){
        // Posted to the UI thread because the bridge calls this from a WebView background thread.
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        mWebView.clearHistory();
                    }
                }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Google (60001) and Facebook (64206) results are handled by the bridge; every other result
        // goes to photoManage when one is set.
        myjsInterface.onActivityResult(requestCode, resultCode,data);

        if (this.getPhotoManage() != null && requestCode != Constants.RC_GOOGLE_SIGN_IN && requestCode != Constants.RC_FACEBOOK_SIGN_IN) {
            this.photoManage.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null-checked because the bridge exists only once initJavaScriptInterface has run.
        if (myjsInterface != null) {
            myjsInterface.onPause();
        }
        overridePendingTransition(R.anim.activity_notmove,
        		R.anim.push_right_out);//結束頁面時動畫
    }

    @Override
    public void onResume() {
        super.onResume();
        if (myjsInterface != null) {
            myjsInterface.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void setPhotoManage(PhotoManage photoManage) {
        this.photoManage = photoManage;
    }

    public PhotoManage getPhotoManage() {
        return photoManage;
    }

    public ActivityResultLauncher<PickVisualMediaRequest> initHeadImgPicker() {

        // The picker result comes back here, not through onActivityResult. A chosen uri goes to
        // photoManage; a null uri means the picker was closed, and photoManage is told to cancel.
        return registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(),
                uri -> {
                    if (uri != null) {
                        Log.d("PhotoPicker", "Selected URI: " + String.valueOf(uri));

                        PhotoManage currentPhotoManage = getPhotoManage();
                        if (currentPhotoManage != null) {
                            currentPhotoManage.handleSelectedImage(uri);
                        }else {
                            Log.e("SuperCardWebActivity", "photoManage is null, cannot handle selected image");
                            CommonToast.show("圖片處理失敗");
                        }
                    } else {
                        Log.d("PhotoPicker", "No media selected");
                        PhotoManage currentPhotoManage = getPhotoManage();
                        if (currentPhotoManage != null) {
                            currentPhotoManage.doCancel();
                        }
                    }
                });
    }

    public void initJavaScriptInterface(){
        // Guarded so only one bridge is created and added even if this runs again; native_sup is
        // the global object name the page calls.
        if (myjsInterface == null && mWebView != null){
            myjsInterface = new JavaScriptInterface(this, mWebView);
            Log.i(TAG, "initJavaScriptInterface"+ this);
            mWebView.addJavascriptInterface(myjsInterface, "native_sup");
        }
    }

    private void initGoogleLogin() {
        if (SupercardSDK.googleWebClientId != null) {
            // requestIdToken makes GoogleSignInAccount.getIdToken return a token, which the
            // bridge's onActivityResult needs for the Firebase credential; requestEmail adds the
            // email scope.
            GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(SupercardSDK.googleWebClientId)
                    .requestEmail()
                    .build();
            googleSignInClient = GoogleSignIn.getClient(
                    this,
                    signInOptions);
        }
    }

    /**Resize*/
    private void resizeFullScreen(View view) {
        // Turns the system bar insets into margins on the root view, so content stays clear of the
        // status and navigation bars. Returning CONSUMED stops the insets from reaching child
        // views, and the cast requires the parent to use margin layout params.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = insets.top;
            mlp.leftMargin = insets.left;
            mlp.bottomMargin = insets.bottom;
            mlp.rightMargin = insets.right;
            v.setLayoutParams(mlp);
            return WindowInsetsCompat.CONSUMED;
        });
    }

}
