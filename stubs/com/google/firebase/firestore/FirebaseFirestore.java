// Stand-in for Cloud Firestore's FirebaseFirestore: the entry to a small in-memory database (one per process, see
// Database) that answers through play-services-tasks Tasks; see README.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public FirebaseFirestoreSettings getFirestoreSettings() {
        return settings;
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(checkPath(path, false));
    }

    public DocumentReference document(String path) {
        return new DocumentReference(checkPath(path, true));
    }

    public WriteBatch batch() {
        return new WriteBatch();
    }

    /** Runs the function at once, holding the database; its buffered writes are applied together when it returns. */
    public <T> Task<T> runTransaction(Transaction.Function<T> function) {
        // This stub runs the function once, at once, on the calling thread, while Firestore runs
        // it off that thread and may retry it when documents it read change.
        synchronized (Database.class) {
            Transaction transaction = new Transaction();
            try {
                T result = function.apply(transaction);
                FirebaseFirestoreException error = Database.apply(transaction.writes);
                if (error != null) throw error;
                return Tasks.forResult(result);
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }
    }

    /** A collection path has an odd number of segments ("users/abc/friends"), a document path an even one. */
    private static String checkPath(String path, boolean document) {
        String[] segments = path.split("/", -1);
        for (String segment : segments) {
            if (segment.isEmpty()) throw new IllegalArgumentException("Invalid path: " + path);
        }
        if ((segments.length % 2 == 0) != document) {
            throw new IllegalArgumentException("Not a " + (document ? "document" : "collection") + " path: " + path);
        }
        return path;
    }
}
