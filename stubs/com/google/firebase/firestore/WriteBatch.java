// Stand-in for Cloud Firestore's WriteBatch: deletes applied to the in-memory stand-in database all together or
// not at all; see README.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class WriteBatch {
    private final List<Database.Write> writes = new ArrayList<>();

    WriteBatch() {
    }

    public WriteBatch delete(DocumentReference document) {
        writes.add(Database.Write.delete(document));
        return this;
    }

    /**
     * This stub lets a batch be committed again, while Firestore forbids reusing a committed
     * batch.
     */
    public Task<Void> commit() {
        return Database.commit(writes);
    }
}
