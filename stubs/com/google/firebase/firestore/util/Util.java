// Stand-in for Cloud Firestore (see FirebaseFirestore): the ids that the client makes for new documents.
package com.google.firebase.firestore.util;

import java.security.SecureRandom;

public class Util {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A fresh random id of 20 letters and digits. */
    public static String autoId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        }
        return id.toString();
    }
}
