// Stand-in for Cloud Firestore (see FirebaseFirestore): a document as it was read from the in-memory store.
package com.google.firebase.firestore;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    public enum ServerTimestampBehavior {
        ESTIMATE
    }

    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = new HashMap<>(data);
    }

    Object get(String field) {
        return data.get(field);
    }

    /** Rebuilds the bean from the fields that the document holds. No server timestamp is ever pending here. */
    public <T> T toObject(Class<T> valueType, ServerTimestampBehavior serverTimestampBehavior) {
        try {
            Constructor<T> constructor = valueType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Field field : valueType.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && data.containsKey(field.getName())) {
                    field.setAccessible(true);
                    field.set(object, data.get(field.getName()));
                }
            }
            return object;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new RuntimeException("Could not deserialize object of " + valueType.getName(), e);
        }
    }
}
