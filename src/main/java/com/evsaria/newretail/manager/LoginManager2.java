/*
 * Signs users in through either a ShareSDK platform or Google. login prefers a ShareSDK platform
 * of the given name and reports the outcome of its user-info request to a LoginListener. When
 * there is no such platform and the name is "Google", it launches the Google sign-in screen with
 * request code 6. The activity's result must then be passed to handleGoogleSignInResult, which
 * also starts Firebase sign-in with the account's ID token. init must run before any Google
 * sign-in, because it creates the shared client that startGoogleSignIn uses.
 */
package com.evsaria.newretail.manager;

import app.util2.AppLogger;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.evsaria.newretail.listener.LoginListener;

import java.util.HashMap;

public abstract class LoginManager2 {
    /**
     * Set only by init and null until then.
     */
    public static GoogleSignInClient signInClient;
    public static void init(Application application) {
        // Requests an ID token and the email; firebaseAuthWithGoogle later exchanges the ID token
        // for a Firebase credential.
        signInClient=GoogleSignIn.getClient(application,new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build());
    }

    public static void login(final Activity activity, String platformName, Handler handler, final LoginListener listener){
        final Platform platform = ShareSDK.getPlatform(platformName);
        if (platform != null) {
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                    // Only the user-info action is forwarded, and callbacks for any other action
                    // are dropped, so the listener hears nothing about them.
                    if(action == Platform.ACTION_USER_INFOR){
                        listener.onSuccess(platform);
                    }
                }

                @Override
                public void onError(Platform platform, int action, Throwable throwable) {
                    if(action == Platform.ACTION_USER_INFOR){
                        listener.onError(platform);
                    }
                }

                @Override
                public void onCancel(Platform platform, int action) {
                    if(action == Platform.ACTION_USER_INFOR){
                        listener.onCancel(platform);
                    }
                }
            });
            // The activity and listener are set before showUser, which starts the request whose
            // outcome arrives in the callbacks above.
            ShareSDK.setActivity(activity);
            platform.SSOSetting(false);
            platform.showUser(null);
            return;
        }
        // The Google path never calls the listener; its result comes back through the activity
        // result instead. Other names with no ShareSDK platform do nothing.
        if ("Google".equals(platformName)){
            startGoogleSignIn(activity);
        }
    }

    // Returns the signed-in Google account for request code 6, or null if sign-in failed.
    public static GoogleSignInAccount handleGoogleSignInResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 6) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            GoogleSignInAccount account;
            try {
                // getResult throws ApiException when sign-in failed. On success the account is
                // returned at once while Firebase sign-in continues in the background.
                account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
                return account;
            } catch (ApiException e) {
                AppLogger.debug("LoginManager", "Google sign in failed" + e);
            }
        }
        return null;

    }

    public static void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        // The second argument, the access token, is null, so Firebase relies on the ID token
        // alone.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);

        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                // The outcome is only logged; nothing is returned or passed on to callers.
                if (task.isSuccessful()) {
                    Log.d("firebaseAuthWithGoogle", "signInWithCredential:success");
                    FirebaseAuth.getInstance().getCurrentUser();
                } else {
                    Log.w("firebaseAuthWithGoogle", "signInWithCredential:failure", task.getException());
                }
            }
        });
    }

    public static void startGoogleSignIn(Activity activity) {
        // Request code 6 must match the check in handleGoogleSignInResult.
        activity.startActivityForResult(signInClient.getSignInIntent(), 6);
    }

    public static boolean isPlatformAuthorized(String platformName) {
        Platform platform = ShareSDK.getPlatform(platformName);
        // A ShareSDK platform of that name takes priority, even for "Google".
        if (null != platform) {
            return platform.isAuthValid();
        }
        // For "Google" with no ShareSDK platform, authorization depends on FirebaseAuth's getCurrentUser()
        // returning non-null.
        return ("Google".equals(platformName) && FirebaseAuth.getInstance().getCurrentUser() != null);
    }
}
