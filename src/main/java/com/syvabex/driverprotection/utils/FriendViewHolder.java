/*
 * Row view for one friend in the list. bind fills in the photo, name and email, wires the click
 * and shows or hides the divider, and bindConnection sets the online or offline indicator.
 * FriendsAdapter calls bind for each non-null friend, and it calls bindConnection with null for
 * friends not flagged online. ConnectionListener calls bindConnection as Firestore snapshots
 * arrive.
 */
package com.syvabex.driverprotection.utils;

import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import com.google.firebase.Timestamp;
import com.syvabex.driverprotection.R;
import com.syvabex.driverprotection.ResourceIds;

import java.util.Date;

public final class FriendViewHolder extends RecyclerView.ViewHolder {
    public FriendViewHolder(View view) {
        super(view);
    }

    /**
     * The divider shows only when showDivider is true. A click on the group row passes this friend
     * to listener.
     */
    public final void bind(Friend friend, boolean showDivider, Function1<? super Friend, Unit> listener) {
        View view = this.itemView;
        // The photo loads asynchronously through the app's request manager, showing the
        // placeholder drawable until the image arrives, and is scaled with fit-center.
        AppRequestBuilder<Drawable> fitCenter = GlideUtils.requestManager(view.getContext()).loadString(friend.getPhotoUrl()).setPlaceholder(R.drawable.ic_generic_photo).fitCenter();
        fitCenter.into((ImageView) view.findViewById(ResourceIds.Id.friend_list_photo));
        TextView textView = (TextView) view.findViewById(ResourceIds.Id.friend_list_name);
        textView.setText(friend.getName());
        TextView textView2 = (TextView) view.findViewById(ResourceIds.Id.friend_list_email);
        textView2.setText(friend.getEmail());
        ((ConstraintLayout) view.findViewById(ResourceIds.Id.friend_list_group)).setOnClickListener(new ClickListener(listener, friend));
        View findViewById = view.findViewById(ResourceIds.Id.friend_list_divider);
        findViewById.setVisibility(showDivider ? View.VISIBLE : View.GONE);
    }

    public final void bindConnection(UserStatus userStatus) {
        Boolean bool;
        int i;
        if (userStatus == null) {
            bool = null;
        } else {
            // Example: an online user who is not premium and whose premium time ends in one hour
            // shows as online. Once currentTimeMillis passes that time, or when premiumTime is
            // null and time stays 0, the indicator turns offline.
            long currentTimeMillis = System.currentTimeMillis();
            Timestamp premiumTime = userStatus.getPremiumTime();
            long time;
            Date date;
            if (premiumTime != null && (date = premiumTime.toDate()) != null) {
                time = date.getTime();
            } else {
                time = 0;
            }
            // Shown online only for premium users or while premium time is left
            bool = Boolean.valueOf(userStatus.isOnline() && (userStatus.isPremium() || currentTimeMillis < time));
        }
        View view = this.itemView;
        ImageView imageView = (ImageView) view.findViewById(ResourceIds.Id.friend_list_connection);
        if (bool != null) {
            i = bool.booleanValue() ? R.drawable.online_indicator : R.drawable.offline_indicator;
        } else {
            // A null status sets resource 0, which clears the image so no indicator shows.
            i = 0;
        }
        imageView.setImageResource(i);
    }
}
