// Stand-in for Cloud Firestore's FieldValue: the serverTimestamp() sentinel, which a write to the stand-in
// database replaces with the current time; see README.
package com.google.firebase.firestore;

/**
 * Firestore's FieldValue also offers delete, increment, arrayUnion and arrayRemove.
 */
public final class FieldValue {
    private static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
