// Stand-in for Firebase Auth's FirebaseAuth (com.google.firebase:firebase-auth, not served, and
// the real one needs a Firebase project). By default there is no signed-in user and
// signInWithCredential fails, as when no account is signed in; only a test's own call to
// setTestUser gives it an account, which the next signInWithCredential signs in.
// The real signInWithCredential answers Task<AuthResult>; the callers type their listeners as
// OnCompleteListener<Object>, so this one answers Task<Object> (its result is the FirebaseUser).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private static FirebaseUser testUser;

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * For tests only: the account the next signInWithCredential signs in; null takes it away and
     * signs out.
     */
    public static void setTestUser(FirebaseUser user) {
        testUser = user;
        if (user == null) {
            INSTANCE.currentUser = null;
        }
    }

    public Task<Object> signInWithCredential(AuthCredential credential) {
        if (credential == null) {
            throw new NullPointerException("credential");
        }
        if (testUser == null) {
            return Tasks.forException(new Exception("FirebaseAuth stand-in: no account to sign in"));
        }
        currentUser = testUser;
        // The task is already complete when it is returned; the real one completes only after
        // Firebase's servers answer.
        return Tasks.forResult(currentUser);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
