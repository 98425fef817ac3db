// Stand-in for Firebase Auth's GoogleAuthProvider (com.google.firebase:firebase-auth, not served):
// turns a Google sign-in id token into the credential for FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    private static final String PROVIDER_ID = "google.com";

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(PROVIDER_ID, idToken, accessToken);
    }
}
