// Stand-in for Cloud Firestore (see FirebaseFirestore): where a read may come from; the store has no cache.
package com.google.firebase.firestore;

public enum Source {
    DEFAULT
}
