// Stand-in for Cloud Firestore's Query: equality filters and a limit over one collection of the in-memory
// stand-in database, results in document id order; see README.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    private final String collectionPath;
    private final Map<String, Object> equalities;
    private final long limit;

    Query(String collectionPath, Map<String, Object> equalities, long limit) {
        this.collectionPath = collectionPath;
        this.equalities = equalities;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> more = new LinkedHashMap<>(equalities);
        more.put(field, Database.normalize(value));
        return new Query(collectionPath, more, limit);
    }

    /**
     * This stub never checks the value, so a limit of 0 gives no documents, while Firestore throws
     * IllegalArgumentException for a limit that is not positive.
     */
    public Query limit(long limit) {
        return new Query(collectionPath, equalities, limit);
    }

    public Task<QuerySnapshot> get() {
        // The Task is already finished, while Firestore's get completes later from a server or
        // cache read.
        return Tasks.forResult(snapshot(Collections.<String, Map<String, Object>>emptyMap(), run()));
    }

    /** Posts the current results at once (every document ADDED), then each change with what changed since. */
    public ListenerRegistration addSnapshotListener(final EventListener<QuerySnapshot> listener) {
        return Database.watch(new Database.Watch() {
            private Map<String, Map<String, Object>> last;

            @Override
            void check() {
                Map<String, Map<String, Object>> now = run();
                QuerySnapshot snapshot = snapshot(last == null ? Collections.<String, Map<String, Object>>emptyMap() : last, now);
                if (last == null || !snapshot.getDocumentChanges().isEmpty()) {
                    last = now;
                    post(listener, snapshot);
                }
            }
        });
    }

    /** The matching documents' fields by id, in id order. */
    private Map<String, Map<String, Object>> run() {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object>> document : Database.children(collectionPath).entrySet()) {
            if (result.size() >= limit) break;
            if (matches(document.getValue())) result.put(document.getKey(), document.getValue());
        }
        return result;
    }

    private boolean matches(Map<String, Object> fields) {
        for (Map.Entry<String, Object> equality : equalities.entrySet()) {
            if (!fields.containsKey(equality.getKey()) || !Objects.equals(fields.get(equality.getKey()), equality.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static QuerySnapshot snapshot(Map<String, Map<String, Object>> before, Map<String, Map<String, Object>> now) {
        List<QueryDocumentSnapshot> documents = new ArrayList<>();
        List<DocumentChange> changes = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> old : before.entrySet()) {
            if (!now.containsKey(old.getKey())) {
                changes.add(new DocumentChange(new QueryDocumentSnapshot(old.getKey(), old.getValue()), DocumentChange.Type.REMOVED));
            }
        }
        for (Map.Entry<String, Map<String, Object>> current : now.entrySet()) {
            QueryDocumentSnapshot document = new QueryDocumentSnapshot(current.getKey(), current.getValue());
            documents.add(document);
            if (!before.containsKey(current.getKey())) {
                changes.add(new DocumentChange(document, DocumentChange.Type.ADDED));
            } else if (!current.getValue().equals(before.get(current.getKey()))) {
                changes.add(new DocumentChange(document, DocumentChange.Type.MODIFIED));
            }
        }
        return new QuerySnapshot(documents, changes);
    }
}
