// Stand-in for Firebase Storage (see FirebaseStorage): a file's reference by its URL.
package com.google.firebase.storage;

public class StorageReference {
    private final String url;

    StorageReference(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url;
    }
}
