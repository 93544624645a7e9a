// Stand-in for Cloud Firestore's FirebaseFirestoreSettings. The in-memory stand-in database always behaves as
// with persistence off and Timestamps in snapshots, so the two settings are accepted and change nothing; see README.
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {
    private FirebaseFirestoreSettings() {
    }

    public static final class Builder {
        /**
         * The flag is ignored here, while in Firestore it turns offline disk persistence on or
         * off.
         */
        public Builder setPersistenceEnabled(boolean enabled) {
            return this;
        }

        public Builder setTimestampsInSnapshotsEnabled(boolean enabled) {
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}
