package com.syvabex.driverprotection.utils;

import android.view.View;

import kotlin.jvm.functions.Function1;

/**
 * Passes the friend captured at construction to the listener on every click.
 */
final class ClickListener implements View.OnClickListener {
    final Friend friend;
    final Function1 listener;

    ClickListener(Function1 function1, Friend friend2) {
        this.listener = function1;
        this.friend = friend2;
    }

    @Override
    public final void onClick(View view) {
        this.listener.invoke(this.friend);
    }
}
