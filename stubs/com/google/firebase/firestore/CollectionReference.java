// Stand-in for Cloud Firestore's CollectionReference: a query over all documents of one collection of the
// in-memory stand-in database; see README.
package com.google.firebase.firestore;

import java.util.Collections;

public class CollectionReference extends Query {
    CollectionReference(String path) {
        super(path, Collections.<String, Object>emptyMap(), Long.MAX_VALUE);
    }
}
