// Stand-in for Cloud Firestore's FirebaseFirestoreException: a failed read or write of the stand-in database; see README.
package com.google.firebase.firestore;

/**
 * This stub lacks Firestore's getCode().
 */
public class FirebaseFirestoreException extends Exception {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
