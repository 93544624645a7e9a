// Part of the stand-in for Cloud Firestore: the in-memory database itself, one per process, with its snapshot
// listeners; see README.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Database {
    /** Every document's fields by path ("users/abc"). A stored map is never changed: a write replaces it. */
    private static final TreeMap<String, Map<String, Object>> DOCUMENTS = new TreeMap<>();
    private static final List<Watch> WATCHES = new ArrayList<>();

    private Database() {
    }

    /** The document's fields, or null when it does not exist. */
    static synchronized Map<String, Object> read(String path) {
        return DOCUMENTS.get(path);
    }

    /** The documents directly in a collection, by id in id order. */
    static synchronized Map<String, Map<String, Object>> children(String collectionPath) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> entry : DOCUMENTS.tailMap(prefix).entrySet()) {
            if (!entry.getKey().startsWith(prefix)) break;
            String id = entry.getKey().substring(prefix.length());
            if (id.indexOf('/') < 0) result.put(id, entry.getValue());
        }
        return result;
    }

    /** Applies all the writes, in order, or none of them; answers null or why they failed. */
    static synchronized FirebaseFirestoreException apply(List<Write> writes) {
        Map<String, Map<String, Object>> changed = new LinkedHashMap<>();
        for (Write write : writes) {
            Map<String, Object> next = write.fields;
            if (write.update) {
                Map<String, Object> current = changed.containsKey(write.path) ? changed.get(write.path) : DOCUMENTS.get(write.path);
                if (current == null) return new FirebaseFirestoreException("NOT_FOUND: No document to update: " + write.path);
                next = new HashMap<>(current);
                // Field names are taken literally: "a.b" becomes a top-level field here, where
                // Firestore's update reads it as the path to b inside the map a.
                next.putAll(write.fields);
            }
            changed.put(write.path, next);
        }
        for (Map.Entry<String, Map<String, Object>> entry : changed.entrySet()) {
            if (entry.getValue() == null) DOCUMENTS.remove(entry.getKey());
            else DOCUMENTS.put(entry.getKey(), entry.getValue());
        }
        for (Watch watch : WATCHES) watch.check();
        return null;
    }

    static Task<Void> commit(List<Write> writes) {
        FirebaseFirestoreException error = apply(writes);
        // The task is already complete; Firestore's completes only once the server accepts the
        // write.
        return error == null ? Tasks.<Void>forResult(null) : Tasks.<Void>forException(error);
    }

    static synchronized ListenerRegistration watch(Watch watch) {
        WATCHES.add(watch);
        watch.check();
        return watch;
    }

    /** Stores numbers as Firestore does (whole numbers as Long, others as Double) and resolves serverTimestamp(). */
    static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        // Any FieldValue becomes the write's time at once; Firestore's local snapshots show null
        // for a pending server timestamp until the server sets it.
        if (value instanceof FieldValue) return Timestamp.now();
        return value;
    }

    /** A snapshot listener. check() runs at registration and after every write, and posts a snapshot when there is news. */
    abstract static class Watch implements ListenerRegistration {
        private volatile boolean removed;

        abstract void check();

        <T> void post(final EventListener<T> listener, final T snapshot) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!removed) listener.onEvent(snapshot, null);
                }
            });
        }

        @Override
        public void remove() {
            removed = true;
            synchronized (Database.class) {
                WATCHES.remove(this);
            }
        }
    }

    /** One write to one document: its new fields, fields to change (update), or a delete (fields == null). */
    static final class Write {
        final String path;
        final Map<String, Object> fields;
        final boolean update;

        private Write(DocumentReference document, Map<?, ?> data, boolean update) {
            path = document.path;
            this.update = update;
            Map<String, Object> copy = null;
            if (data != null) {
                copy = new HashMap<>();
                // Only top-level values are normalized: an Integer inside a nested map or list
                // stays an Integer, where Firestore stores every whole number as Long.
                for (Map.Entry<?, ?> entry : data.entrySet()) copy.put((String) entry.getKey(), normalize(entry.getValue()));
            }
            fields = copy;
        }

        static Write set(DocumentReference document, Object data) {
            if (!(data instanceof Map)) throw new IllegalArgumentException("The stand-in database stores Maps only");
            return new Write(document, (Map<?, ?>) data, false);
        }

        static Write update(DocumentReference document, String field, Object value, Object[] moreFieldsAndValues) {
            if (moreFieldsAndValues.length % 2 != 0) throw new IllegalArgumentException("Fields and values must come in pairs");
            Map<Object, Object> fields = new HashMap<>();
            fields.put(field, value);
            for (int i = 0; i < moreFieldsAndValues.length; i += 2) fields.put(moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
            return update(document, fields);
        }

        static Write update(DocumentReference document, Map<?, ?> fields) {
            return new Write(document, fields, true);
        }

        static Write delete(DocumentReference document) {
            return new Write(document, null, false);
        }
    }
}
