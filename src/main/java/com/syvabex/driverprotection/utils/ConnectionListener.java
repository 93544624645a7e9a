/*
 * Firestore document listener that feeds connection snapshots into a FriendViewHolder's
 * bindConnection; FriendsAdapter registers these.
 */
package com.syvabex.driverprotection.utils;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;

final class ConnectionListener<T> implements EventListener<DocumentSnapshot> {
    final FriendViewHolder holder;

    ConnectionListener(FriendViewHolder friendViewHolder) {
        this.holder = friendViewHolder;
    }

    @Override
    public final void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException error) {
        // Events with an error or no snapshot are ignored, leaving the indicator as last set.
        // toObject can give null, which bindConnection handles.
        if (error == null && snapshot != null) {
            this.holder.bindConnection(snapshot.toObject(UserStatus.class));
        }
    }
}
