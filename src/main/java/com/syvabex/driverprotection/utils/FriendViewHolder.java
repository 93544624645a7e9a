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
     * A true z shows the divider (0 is VISIBLE) and false hides it (8 is GONE). A click on the
     * group row passes this friend to function1.
     */
    public final void bind(Friend friend, boolean z, Function1<? super Friend, Unit> function1) {
        View view = this.itemView;
        // The generic photo is shown as the placeholder until the image loads.
        AppRequestBuilder<Drawable> fitCenter = GlideUtils.requestManager(view.getContext()).loadString(friend.getPhotoUrl()).setPlaceholder(R.drawable.ic_generic_photo).fitCenter();
        View view2 = this.itemView;
        fitCenter.into((ImageView) view2.findViewById(ResourceIds.Id.friend_list_photo));
        View view3 = this.itemView;
        TextView textView = (TextView) view3.findViewById(ResourceIds.Id.friend_list_name);
        textView.setText(friend.getName());
        View view4 = this.itemView;
        TextView textView2 = (TextView) view4.findViewById(ResourceIds.Id.friend_list_email);
        textView2.setText(friend.getEmail());
        View view5 = this.itemView;
        ((ConstraintLayout) view5.findViewById(ResourceIds.Id.friend_list_group)).setOnClickListener(new ClickListener(function1, friend));
        View view6 = this.itemView;
        View findViewById = view6.findViewById(ResourceIds.Id.friend_list_divider);
        findViewById.setVisibility(z ? 0 : 8);
    }

    /**
     * A null status sets resource 0, which clears the indicator image.
     */
    public final void bindConnection(UserStatus userStatus) {
        Boolean bool;
        int i;
        if (userStatus == null) {
            bool = null;
        } else {
            long currentTimeMillis = System.currentTimeMillis();
            Timestamp premiumTime = userStatus.getPremiumTime();
            long time;
            Date date;
            // A missing premium time counts as 0, which is always in the past.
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
        // Example: online, not premium, with premium time one hour ahead shows online. One hour
        // past shows offline.
        if (bool != null) {
            i = bool.booleanValue() ? R.drawable.online_indicator : R.drawable.offline_indicator;
        } else {
            i = 0;
        }
        imageView.setImageResource(i);
    }
}
