/*
 * RecyclerView adapter for the friend list that also keeps a live Firestore connection listener
 * for each friend flagged online. bindFriend binds the row and, for such friends, registers a
 * snapshot listener on that friend's connection document, storing the registration in a
 * SparseArray keyed by position. detachListener, run when a row is recycled, removes the
 * registration stored under the holder's layout position, and clearListeners removes them all.
 * setFriends swaps the list and tells the view that all data changed.
 */
package com.syvabex.driverprotection.utils;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.syvabex.driverprotection.R;

import java.util.List;

public final class FriendsAdapter extends RecyclerView.Adapter {
    /**
     * May be null, which getItemCount reports as zero rows.
     */
    private List<Friend> friends;
    private final Function1<Friend, Unit> listener;
    /**
     * At most one registration is kept for each key, so binding a position again does not add a
     * second listener.
     */
    private final SparseArray<ListenerRegistration> listenerRegistrations;

    public FriendsAdapter(List<Friend> list, Function1<? super Friend, Unit> function1) {
        this.friends = list;
        this.listener = (Function1<Friend, Unit>) function1;
        this.listenerRegistrations = new SparseArray<>();
    }

    @Override
    public int getItemCount() {
        List<Friend> list = this.friends;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        detachListener((FriendViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindFriend((FriendViewHolder) holder, i);
    }

    /**
     * Removes and forgets the registration stored under the holder's getLayoutPosition() value. Nothing happens
     * when none is stored.
     */
    public void detachListener(FriendViewHolder friendViewHolder) {
        int d = friendViewHolder.getLayoutPosition();
        if (this.listenerRegistrations.get(d) != null) {
            this.listenerRegistrations.get(d).remove();
            this.listenerRegistrations.delete(d);
        }
    }

    public void bindFriend(FriendViewHolder friendViewHolder, int i) {
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        List<Friend> list = this.friends;
        if (list != null) {
            Friend friend = list.get(i);
            if (friend != null) {
                // The divider shows on every row except the last; with 3 friends, positions 0 and
                // 1 get one and position 2 does not.
                friendViewHolder.bind(friend, i < getItemCount() - 1, this.listener);
                // Watch the connection state only of friends marked online
                if (this.listenerRegistrations.get(i) == null && Boolean.TRUE.equals(friend.getOnline())) {
                    // Listens on users/<id>/data/connection; the listener holds this holder and
                    // updates its indicator on each snapshot.
                    this.listenerRegistrations.put(i, firebaseFirestore.document("users/" + friend.getId() + "/data/connection").addSnapshotListener(new ConnectionListener(friendViewHolder)));
                }
                if (!Boolean.TRUE.equals(friend.getOnline())) {
                    // Friends not flagged online get no listener, and their indicator is cleared.
                    friendViewHolder.bindConnection(null);
                }
            }
        }
    }

    public final void setFriends(List<Friend> list) {
        this.friends = list;
        notifyDataSetChanged();
    }

    public FriendViewHolder createHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.friend_list_item, viewGroup, false);
        return new FriendViewHolder(inflate);
    }

    /**
     * Removes every stored registration, then empties the map so later binds register again.
     */
    public final void clearListeners() {
        int size = this.listenerRegistrations.size();
        for (int i = 0; i < size; i++) {
            this.listenerRegistrations.valueAt(i).remove();
        }
        this.listenerRegistrations.clear();
    }
}
