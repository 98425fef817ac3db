/*
 * Connects the SSO page in the WebView with native code. The page calls the @JavascriptInterface
 * methods to read device, SDK and member data as Gson JSON, to store or clear the session, to set
 * the title, to end the activity with a result, and to start Facebook or Google login. Login
 * results come back through the activity's onActivityResult into onActivityResult here, then
 * through the Facebook callback or a Firebase sign-in. Each outcome ends in authenticationResult,
 * which hands a ThirdLoginResult JSON string to the page's authenticationResult function.
 */
package com.evsaria.supercard.sdk.activity;

import com.facebook.FacebookCallback;
import com.facebook.CallbackManager;
import com.facebook.ProfileTracker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.GsonUtils;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.evsaria.supercard.sdk.Constants;
import com.evsaria.supercard.sdk.H5CallbackHandler;
import com.evsaria.supercard.sdk.SupercardSDK;
import com.evsaria.supercard.sdk.vo.MemberResult;
import com.evsaria.supercard.sdk.vo.MemberSession;
import com.evsaria.supercard.sdk.vo.ThirdLoginInfo;
import com.evsaria.supercard.sdk.vo.ThirdLoginResult;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.AuthCredential;

public class JavaScriptInterface {
    private static final String TAG = "Supercard JS";

    /**
     * Held weakly so the bridge does not keep the WebView alive. It stays null when a constructor
     * gets a null WebView, so every push into the page checks both the holder and what it refers
     * to.
     */
    private WeakReference<WebView> webViewHolder = null;
    /**
     * Every bridge call reads or drives this activity. The Fragment constructor casts the
     * fragment's activity, so that fragment must be hosted in a SuperCardWebActivity.
     */
    private SuperCardWebActivity mActivity = null;
    /**
     * Created afresh on each Facebook authentication call; onActivityResult hands the Facebook
     * result to whichever manager was created last.
     */
    protected CallbackManager facebookCallbackManager;
    
    /**
     * Set only by the Fragment constructor.
     */
    private Fragment mCurrentFragment;// 当前Fragment
    private Fragment mFragment;
    public JavaScriptInterface(
    		SuperCardWebActivity activity,
    		WebView webView){
        if (webView != null){
            this.webViewHolder = new WeakReference<WebView>(webView);
        }
        this.mActivity = activity;
    }
    
    public JavaScriptInterface(Fragment fragment,WebView webView){
        if (webView != null){
            this.webViewHolder = new WeakReference<WebView>(webView);
        }
        this.mActivity = (SuperCardWebActivity) fragment.getActivity();
        this.mCurrentFragment=fragment;
    }


    /*webView回傳值處理***/
    @JavascriptInterface
    public void finishAndReturn(String dataArg) {
        Log.i(TAG, "finishAndReturn data : " + dataArg);
        // The op comes from the operate extra that started this activity, so the result carries
        // the same operate value as the launch intent.
        String op = mActivity.getIntent().getStringExtra("operate");
        finishAndReturn(op, dataArg);
    }
    
    public void finishAndReturn(String op, String dataArg) {
        // The page's raw data goes through H5CallbackHandler.h5Callback for this op, and only its
        // return value becomes the data extra. setResult has to come before finish, or the result
        // would not reach the caller.
        String data = H5CallbackHandler.h5Callback(mActivity, op, dataArg);
        Intent dataIntent = new Intent();
        dataIntent.putExtra("operate", op);
        dataIntent.putExtra("data", data);
        mActivity.setResult(Activity.RESULT_OK, dataIntent);
        mActivity.finish();
    }

    @JavascriptInterface
    public void cancelAndReturn() {
        // Returns RESULT_CANCELED with only the operate extra and no data; both the activity's
        // backAction and its back key end the activity through here.
        String op = mActivity.getIntent().getStringExtra("operate");
        Intent dataIntent = new Intent();
        dataIntent.putExtra("operate", op);
        mActivity.setResult(Activity.RESULT_CANCELED, dataIntent);
        mActivity.finish();
    }

    @JavascriptInterface
    public void clearWebViewHistory() {
        mActivity.clearWebViewHistory();
    }

    @JavascriptInterface
    public String getDeviceInfo() {
    	 // SDK objects are serialized with Gson, so the page gets a JSON string as the return
    	 // value of the call.
    	 String result =GsonUtils.toJson(SupercardSDK.getDeviceInfo(mActivity));
         Log.i(TAG, "getDeviceInfo result : " + result);
         return result;
    }


    @JavascriptInterface
    public String getInfo() {
        MemberResult memberResult = SupercardSDK.getInfo(mActivity);
        String result =GsonUtils.toJson(memberResult);
        // The result carries the member session, so only its code is logged.
        Log.i(TAG, "getInfo result code : " + memberResult.getCode());
        return result;
    }

    @JavascriptInterface
    public String getSdkInfo() {
        String result =GsonUtils.toJson(SupercardSDK.getSdkInfo(mActivity));
        Log.i(TAG, "getSdkInfo result : " + result);
        return result;
    }

    @JavascriptInterface
    public String getSession() {
        String result =GsonUtils.toJson(SupercardSDK.getMemberSession(mActivity));
        Log.i(TAG, "getSession result : " + result);
        return result;
    }

    @JavascriptInterface
    public void setSession(String session) {
        // Expects the same JSON shape that getSession returns, since both directions go through
        // Gson with MemberSession.
        MemberSession memberSession = GsonUtils.fromJson(session, MemberSession.class);
        SupercardSDK.updateSessionCache(mActivity, memberSession);
    }

    @JavascriptInterface
    public void setSsoTitle(String title) {
        // Bridge calls arrive on a WebView background thread, not the UI thread, so the title view
        // is changed through runOnUiThread.
        mActivity.runOnUiThread(() -> mActivity.mTextTitle.setText(title));
    }

    @JavascriptInterface
    public boolean clearSession() {
        // Returns true in every case once the cache clear call returns.
        SupercardSDK.clearSessionCache(mActivity);
        return true;
    }
    
    /**Google*/
    private static void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // Exchanges the Google ID token for a Firebase credential and signs in; the outcome is
        // only logged and nothing is sent to the page.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<Object>() {
            @Override
            public void onComplete(@NonNull Task<Object> task) {
                if (task.isSuccessful()) {
                    Log.d("firebaseAuthWithGoogle", "signInWithCredential:success");
                    FirebaseAuth.getInstance().getCurrentUser();
                } else {
                    Log.w("firebaseAuthWithGoogle", "signInWithCredential:failure", task.getException());
                }
            }
        });
    }

    /**
     * Only request code 60001 is handled and resultCode is not checked. The Firebase sign-in is
     * made by the caller, onActivityResult.
     */
    public static GoogleSignInAccount loginGoogleForResult(int requestCode, int resultCode, Intent data){
        GoogleSignInAccount account = null;
        switch (requestCode) {
            case Constants.RC_GOOGLE_SIGN_IN:
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // getResult throws ApiException when Google sign-in failed or was cancelled;
                    // account then stays null, which onActivityResult reports to the page as
                    // result 1.
                    account = task.getResult(ApiException.class);
                } catch (ApiException e) {
                    e.printStackTrace();
                    Log.i(TAG, "Google sign in failed" + e);
                }
        }
        return account;
    }
    
    @JavascriptInterface
    public void authentication(String type) {
        // type is matched ignoring case, so "Facebook" and "FACEBOOK" also work; any other value
        // does nothing and the page gets no answer.
        if ("facebook".equalsIgnoreCase(type)) {
            // onActivityResult forwards the Facebook result to this field, so it has to exist
            // before that result arrives.
            facebookCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
            // NATIVE_WITH_FALLBACK tries the Facebook app first and falls back to a web dialog;
            // the login screen's result returns through the activity's onActivityResult.
            LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
            
            // Registering after the login has started still works, because the outcome only
            // reaches the callback once the activity result is passed to facebookCallbackManager.
            LoginManager.getInstance().registerCallback(facebookCallbackManager,new SupFacebookCallback());
        } else if ("google".equalsIgnoreCase(type)) {
            // googleSignInClient is built by the activity's initGoogleLogin only when
            // SupercardSDK.googleWebClientId is set. The result comes back under
            // Constants.RC_GOOGLE_SIGN_IN through the activity into onActivityResult here.
            Intent signInIntent = mActivity.googleSignInClient.getSignInIntent();
            mActivity.startActivityForResult(signInIntent, Constants.RC_GOOGLE_SIGN_IN);
        }
    }

    /**處理第三方登入結果*/
    public void authenticationResult(final String result) {
        Log.i(TAG, "authenticationResult" + result + ", activity" + mActivity);
        // Posted to the UI thread because WebView methods must run there, while this is reached
        // from bridge and SDK callbacks. If the WebView has been collected, the result is dropped.
        mActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (webViewHolder != null) {
                            WebView webView = webViewHolder.get();
                            // The page receives the JSON as one string argument, not as an object,
                            // so it must parse it itself.
                            if (webView != null) {
                                // 以JS字串常值傳入，避免內容破壞腳本
                                webView.loadUrl("javascript:authenticationResult(" + JSONObject.quote(result) + ")");
                            }
                        }
                    }
                }
        );

    }


    /**Facebook call back*/
    public class SupFacebookCallback implements FacebookCallback{


    	/**在取得Profile後，強制關閉Tracker。*/
        private ProfileTracker mProfileTracker;
        
        @Override
        public void onSuccess(Object o) {
            // FacebookCallback is used as a raw type, so the SDK calls this Object overload; it
            // casts and forwards to the typed onSuccess below.
            onSuccess((LoginResult) o);
        }


        /**登入成功*/
        public void onSuccess(LoginResult loginResult) {
        	Log.i(TAG,"facebook login success");
            // Fetches the user's own Graph profile with the granted token; the fields parameter
            // set below decides which keys object holds.
            GraphRequest request = GraphRequest.newMeRequest(
                    loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object,GraphResponse response) {
                            // The result code is "0" on success and "1" when a required key is
                            // missing; onCancel uses "2" and onError "1".
                            ThirdLoginResult result = new ThirdLoginResult();
                            result.setClient("Android");
                            result.setType("Facebook");

                            try{
                                // getString throws JSONException when email, name or id is absent,
                                // which sends result 1 with no login info; gender and picture are
                                // optional.
                                String email = object.getString("email");
                                String name = object.getString("name");
                                String id = object.getString("id");
                                String gender = "f";//預設女
                                if(object.has("gender")){
                                    gender = object.getString("gender");
                                }
                                String picturePath = null;
                                // The picture URL sits at picture.data.url, so icon stays null
                                // unless both levels are present.
                                if (object.has("picture")) {
                                    JSONObject pictureJsonObject = object.getJSONObject("picture");
                                    if (pictureJsonObject.has("data"))
                                    {
                                        picturePath = pictureJsonObject.getJSONObject("data").getString("url");
                                    }
                                }

                                result.setResult("0");
                                ThirdLoginInfo thirdLoginInfo = new ThirdLoginInfo();

                                thirdLoginInfo.setUserName(name);
                                thirdLoginInfo.setUserId(id);
                                thirdLoginInfo.setSex("f");
                                thirdLoginInfo.setEmail(email);
                                thirdLoginInfo.setIcon(picturePath);
                                thirdLoginInfo.setSex(gender);

                                // The login info is nested in the result and serialized together
                                // into one JSON string for the page.
                                result.setRawData(thirdLoginInfo);
                                String resultStr = GsonUtils.toJson(result);
                                Log.i(TAG, "result11 : " + resultStr);
                                authenticationResult(resultStr);
                            }catch(JSONException e) {
                                Log.e(TAG,"SupFacebookCallback error "+e.getMessage());
                                result.setResult("1");
                                authenticationResult(GsonUtils.toJson(result));
                            }
                        }
                    });

            Bundle parameters = new Bundle();
            // Limits the Graph response to these fields; every key read in onCompleted comes from
            // this list.
            parameters.putString("fields", "id,name,email,gender,picture");
            request.setParameters(parameters);
            request.executeAsync();

    		/**
             * 未登入時 getCurrentProfile會回傳null
             */

    		if(Profile.getCurrentProfile() == null){
    			// The tracker stops itself on the first profile change, so it listens for one
    			// update only; it is kept in a field so the anonymous subclass can reach itself.
    			mProfileTracker = new ProfileTracker() {
    				@Override
    				public void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
    					mProfileTracker.stopTracking();
    				}
    			};
    			 
    			mProfileTracker.startTracking();
    		}else {
				Log.i(TAG, GsonUtils.toJson(Profile.getCurrentProfile()));
			}
        }

        @Override
        public void onCancel() {
        	Log.i(TAG,"facebook login cancel");
            ThirdLoginResult result = new ThirdLoginResult();
            result.setClient("Android");
            result.setType("Facebook");
            // A cancelled Facebook login is reported as result 2 with no login info.
            result.setResult("2");
            authenticationResult(GsonUtils.toJson(result));
        }

        @Override
        public void onError(FacebookException e) {
        	Log.i(TAG,"facebook login error: " + GsonUtils.toJson(e));
        	ThirdLoginResult result = new ThirdLoginResult();
            result.setClient("Android");
            result.setType("Facebook");
            // Any Facebook error is reported as result 1 with no login info.
            result.setResult("1");
            authenticationResult(GsonUtils.toJson(result));
        }
    }

    //處理返回時的webview onPause();
    public void onPause(){
		Log.i(TAG, "onPause -- >");
        // Calls the page's global onPause function; nothing is sent when no WebView was given or
        // it has been collected.
        if(webViewHolder != null) {
            WebView webView = webViewHolder.get();
            if (webView != null) {
                webView.loadUrl("javascript:onPause()");
            }
        }
    }

    public void onResume(){
		Log.i(TAG, "onResume -- >");
        // Same as onPause, calling the page's global onResume function.
        if(webViewHolder != null) {
            WebView webView = webViewHolder.get();
            if (webView != null) {
                webView.loadUrl("javascript:onResume()");
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	Log.d(TAG,"onActivityResult requestCode = "+requestCode+", resultCode="+resultCode);
        // Only the two login request codes are handled here; the activity passes every other
        // result on to photoManage itself.
        switch (requestCode) {
            case Constants.RC_GOOGLE_SIGN_IN:
                GoogleSignInAccount account = loginGoogleForResult(requestCode, resultCode, data);

                // A null account means sign-in failed, was cancelled or the request code did not
                // match; the page gets result 1 and Firebase is not called.
                if (account == null) {//response state:1
                    ThirdLoginResult result = new ThirdLoginResult();
                    result.setClient("Android");
                    result.setType("Google");
                    result.setResult("1");
                    authenticationResult(GsonUtils.toJson(result));
                    return;
                }
                FirebaseAuth auth = FirebaseAuth.getInstance();
                // Trades the Google ID token for a Firebase sign-in. Passing mActivity scopes the
                // listener to the activity, so it is removed when the activity stops and a later
                // result is not delivered.
                auth.signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null))
                            .addOnCompleteListener(mActivity, new OnCompleteListener<Object>() {
                                @Override
                                public void onComplete(@NonNull Task<Object> task) {
                                    ThirdLoginResult result = new ThirdLoginResult();
                                    result.setClient("Android");
                                    result.setType("Google");
                                    if (task.isSuccessful()) {
                                        // Success needs both a completed task and a current
                                        // Firebase user; any other case sends result 1.
                                        FirebaseUser user = auth.getCurrentUser();
                                        if (user != null) {
                                            result.setResult("0");//response state:0
                                            ThirdLoginInfo thirdLoginInfo = new ThirdLoginInfo();
                                            thirdLoginInfo.setUserName(user.getDisplayName());
                                            // userId is the Google account id, unionid is the
                                            // Firebase uid and token is the Google ID token, so
                                            // the page gets identifiers from both services.
                                            thirdLoginInfo.setUserId(account.getId());
                                            thirdLoginInfo.setSex("f");
                                            thirdLoginInfo.setUnionid(user.getUid());
                                            thirdLoginInfo.setIcon(user.getPhotoUrl() == null ? null : user.getPhotoUrl().toString());
                                            thirdLoginInfo.setEmail(user.getEmail());
                                            thirdLoginInfo.setToken(account.getIdToken());
                                            result.setRawData(thirdLoginInfo);
                                        } else {
                                            result.setResult("1");//response state:1
                                        }
                                    }else {
                                        result.setResult("1");//response state:1
                                    }
                                    authenticationResult(GsonUtils.toJson(result));
                                }
                            });
                break;
            case Constants.RC_FACEBOOK_SIGN_IN:
                // Hands the Facebook login result to the manager created in authentication, which
                // then calls SupFacebookCallback.
                facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
                break;
            default:
                break;
        }
    }

    @JavascriptInterface
    public void openUrlByBrowser(String urlString){
        // Any URI the page passes goes to whichever app handles ACTION_VIEW for it, and the
        // WebView stays where it is.
        Uri uri = Uri.parse(urlString);
        Intent it = new Intent(Intent.ACTION_VIEW,uri);
        mActivity.startActivity(it);
    }

}
