// Stand-in for Cloud Firestore's Transaction: reads first, then writes that the in-memory stand-in database
// applies together when the function returns (see FirebaseFirestore.runTransaction); see README.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

/**
 * Firestore's Transaction also offers delete, and update with a Map.
 */
public class Transaction {
    final List<Database.Write> writes = new ArrayList<>();

    Transaction() {
    }

    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    public DocumentSnapshot get(DocumentReference document) throws FirebaseFirestoreException {
        if (!writes.isEmpty()) {
            throw new IllegalStateException("Firestore transactions require all reads to be executed before all writes.");
        }
        return document.snapshot();
    }

    public Transaction set(DocumentReference document, Object data) {
        writes.add(Database.Write.set(document, data));
        return this;
    }

    public Transaction update(DocumentReference document, String field, Object value, Object... moreFieldsAndValues) {
        writes.add(Database.Write.update(document, field, value, moreFieldsAndValues));
        return this;
    }
}
