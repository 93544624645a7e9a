/*
 * Click handler that passes the friend it was built with to a callback; FriendViewHolder.bind
 * creates a new one on each bind for the row's group view.
 */
package com.syvabex.driverprotection.utils;

import android.view.View;

import kotlin.jvm.functions.Function1;

final class ClickListener implements View.OnClickListener {
    final Friend friend;
    final Function1 listener;

    ClickListener(Function1 listener, Friend friend) {
        this.listener = listener;
        this.friend = friend;
    }

    @Override
    public final void onClick(View view) {
        this.listener.invoke(this.friend);
    }
}
