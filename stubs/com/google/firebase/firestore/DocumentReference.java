// Stand-in for Cloud Firestore's DocumentReference: one document of the in-memory stand-in database; see README.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

public class DocumentReference {
    final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public Task<DocumentSnapshot> get() {
        // Already complete with the stored data; Firestore's get() may ask the server and
        // completes later.
        return Tasks.forResult(snapshot());
    }

    DocumentSnapshot snapshot() {
        return new DocumentSnapshot(getId(), Database.read(path));
    }

    /** Replaces the document with the fields of a Map. */
    public Task<Void> set(Object data) {
        return Database.commit(Collections.singletonList(Database.Write.set(this, data)));
    }

    /** Changes some fields; fails with FirebaseFirestoreException when the document does not exist. */
    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        return Database.commit(Collections.singletonList(Database.Write.update(this, field, value, moreFieldsAndValues)));
    }

    /** Changes the fields of a Map; fails with FirebaseFirestoreException when the document does not exist. */
    public Task<Void> update(Map<String, Object> fields) {
        return Database.commit(Collections.singletonList(Database.Write.update(this, fields)));
    }

    public Task<Void> delete() {
        return Database.commit(Collections.singletonList(Database.Write.delete(this)));
    }

    /** Posts the current state at once (exists() == false for a missing document), then every change. */
    public ListenerRegistration addSnapshotListener(final EventListener<DocumentSnapshot> listener) {
        // Every event carries a snapshot; Firestore may instead pass a FirebaseFirestoreException,
        // for instance when access is denied.
        return Database.watch(new Database.Watch() {
            private boolean first = true;
            private Map<String, Object> last;

            @Override
            void check() {
                Map<String, Object> now = Database.read(path);
                if (first || !Objects.equals(now, last)) {
                    first = false;
                    last = now;
                    post(listener, new DocumentSnapshot(getId(), now));
                }
            }
        });
    }
}
