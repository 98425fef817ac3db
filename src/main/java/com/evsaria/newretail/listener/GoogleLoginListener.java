/*
 * Receives the outcome of a Google sign-in as success, error or cancel, each with the account.
 */
package com.evsaria.newretail.listener;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public interface GoogleLoginListener {

    void onSuccess (GoogleSignInAccount acct);

    void onError (GoogleSignInAccount acct);

    void onCancel (GoogleSignInAccount acct);
}
