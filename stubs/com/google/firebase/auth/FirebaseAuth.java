// Stand-in for Firebase Authentication, a sign-in service not rebuilt here: it keeps the signed-in user;
// signInAnonymously makes one with a fresh id and no display name.
package com.google.firebase.auth;

import com.google.firebase.firestore.util.Util;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Unlike Firebase, this signs in at once and returns no Task.
     */
    public void signInAnonymously() {
        currentUser = new FirebaseUser(Util.autoId(), null);
    }

    public void signOut() {
        currentUser = null;
    }
}
