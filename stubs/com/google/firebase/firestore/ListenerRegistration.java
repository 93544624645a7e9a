// Stand-in for Cloud Firestore's ListenerRegistration: stops a snapshot listener of the stand-in database; see README.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
