// Stand-in for Cloud Firestore's QueryDocumentSnapshot: a document in a query result of the in-memory stand-in
// database; see README.
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(String id, Map<String, Object> fields) {
        super(id, fields);
    }
}
