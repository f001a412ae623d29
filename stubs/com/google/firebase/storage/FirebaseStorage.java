// Stand-in for Firebase Storage, which no registry here serves: references to files by URL. Nothing is
// fetched: Glide finds no loader for a reference and shows nothing.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    /**
     * Accepts any string; Firebase rejects non-storage URLs.
     */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        return new StorageReference(fullUrl);
    }
}
