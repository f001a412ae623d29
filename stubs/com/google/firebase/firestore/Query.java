// Stand-in for Cloud Firestore (see FirebaseFirestore): equality filters and an order over one collection.
// Like Firestore's, a Query is immutable.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction {
        ASCENDING
    }

    final FirebaseFirestore firestore;
    final String path;
    private final Map<String, Object> equalities;
    private final String orderField;

    Query(FirebaseFirestore firestore, String path, Map<String, Object> equalities, String orderField) {
        this.firestore = firestore;
        this.path = path;
        this.equalities = equalities;
        this.orderField = orderField;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> more = new HashMap<>(equalities);
        more.put(field, DocumentReference.normalize(value));
        return new Query(firestore, path, more, orderField);
    }

    /**
     * Direction is ignored.
     */
    public Query orderBy(String field, Direction direction) {
        return new Query(firestore, path, equalities, field);
    }

    /** The matching documents, in the query's ascending order, else in the order they were written. */
    public Task<QuerySnapshot> get(Source source) {
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        synchronized (firestore) {
            for (Map.Entry<String, Map<String, Object>> document : firestore.documents(path).entrySet()) {
                if (document.getValue().entrySet().containsAll(equalities.entrySet())) {
                    documents.add(new QueryDocumentSnapshot(document.getValue()));
                }
            }
        }
        // Unlike Firestore, which leaves out documents lacking the ordered field, this keeps them
        // and sorts them first.
        if (orderField != null) {
            documents.sort((a, b) -> compare(a.get(orderField), b.get(orderField)));
        }
        return Tasks.forResult(new QuerySnapshot(documents));
    }

    /** Missing values first, as Firestore orders null before every other value. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        // Values of different types throw ClassCastException here, unlike Firestore, which orders
        // them by type.
        return ((Comparable) a).compareTo(b);
    }
}
