// Stand-in for Firebase Auth's AuthCredential (com.google.firebase:firebase-auth, not served):
// the credential that GoogleAuthProvider.getCredential hands to FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

/**
 * Firebase's AuthCredential is abstract and offers getProvider and getSignInMethod; this concrete
 * one has neither.
 */
public class AuthCredential {
    final String provider;
    final String idToken;
    final String accessToken;

    AuthCredential(String provider, String idToken, String accessToken) {
        this.provider = provider;
        this.idToken = idToken;
        this.accessToken = accessToken;
    }
}
