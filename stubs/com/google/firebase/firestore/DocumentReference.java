// Stand-in for Cloud Firestore (see FirebaseFirestore): one document of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collectionPath;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collectionPath, String id) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** Replaces the document with a Map's entries or a bean's fields; a null @ServerTimestamp field gets the time. */
    public Task<Void> set(Object data) {
        Map<String, Object> document = new HashMap<>();
        if (data instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
                document.put((String) entry.getKey(), normalize(entry.getValue()));
            }
        } else {
            // Unlike Firestore, which maps a bean through its public getters and fields, this
            // reads every declared non-static field, private ones too, and none inherited.
            for (Field field : data.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(data);
                } catch (IllegalAccessException e) {
                    return Tasks.forException(e);
                }
                if (value == null && field.isAnnotationPresent(ServerTimestamp.class)) {
                    value = Timestamp.now();
                }
                document.put(field.getName(), normalize(value));
            }
        }
        synchronized (firestore) {
            firestore.documents(collectionPath).put(id, document);
        }
        return Tasks.forResult(null);
    }

    /** Firestore keeps every whole number as a 64-bit integer. */
    static Object normalize(Object value) {
        return value instanceof Integer ? Long.valueOf((Integer) value) : value;
    }
}
