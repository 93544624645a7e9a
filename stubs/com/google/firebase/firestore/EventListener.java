// Stand-in for Cloud Firestore's EventListener: receives snapshots from the stand-in database; see README.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
