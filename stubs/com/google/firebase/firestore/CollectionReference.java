// Stand-in for Cloud Firestore (see FirebaseFirestore): a collection of the in-memory store.
package com.google.firebase.firestore;

import java.util.Collections;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, Collections.emptyMap(), null);
    }

    public DocumentReference document(String documentId) {
        return new DocumentReference(firestore, path, documentId);
    }
}
