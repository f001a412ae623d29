/*
 * A thin static wrapper over the FirebaseAuth singleton. isSignedIn checks for a current user, and
 * signIn starts an anonymous sign-in. The instance from getInstance holds no state of its own.
 */
package com.wellaren.context;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;

/** Whether a user is signed in, and signing one in, over Firebase Auth. */
public final class AuthManager {

    private static AuthManager instance;

    private AuthManager() {
    }

    /**
     * synchronized, so two threads that make the first call at the same time still share one
     * instance.
     */
    public static synchronized AuthManager getInstance(Context context) {
        if (instance == null) {
            instance = new AuthManager();
        }
        return instance;
    }

    public static boolean isSignedIn() {
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }

    /** Signs the user in; the screen that asked finds the user signed in at its next try. */
    public static void signIn(Activity activity) {
        // signInAnonymously returns a Task at once and the user exists only when that Task
        // completes, so isSignedIn can still answer false right after this call.
        FirebaseAuth.getInstance().signInAnonymously();
    }
}
