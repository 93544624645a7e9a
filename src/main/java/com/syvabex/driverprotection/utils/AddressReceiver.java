/*
 * Carries an address string from the lookup service back to the screen that asked for it. The
 * service sends a Bundle, and the receiver hands that Bundle's address_result_key text to the
 * listener.
 */
package com.syvabex.driverprotection.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.lang.ref.WeakReference;

public final class AddressReceiver extends ResultReceiver {
    /**
     * Held weakly so a pending lookup does not keep the activity alive; once the activity is
     * collected, results are dropped.
     */
    private final WeakReference<Activity> activityRef;
    private final Function1<String, Unit> listener;

    public AddressReceiver(Activity activity, Function1<? super String, Unit> listener) {
        // With a null Handler, onReceiveResult runs on whichever thread calls send, so the
        // listener has to be moved to the UI thread below.
        super(null);
        this.listener = (Function1<String, Unit>) listener;
        activityRef = new WeakReference<>(activity);
    }

    public final Function1<String, Unit> getListener() {
        return listener;
    }

    @Override
    protected void onReceiveResult(int i, Bundle bundle) {
        Activity activity = activityRef.get();
        if (activity != null) {
            // The listener runs on the UI thread of the activity that asked for the address
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    Function1<String, Unit> listener = getListener();
                    String string = bundle.getString("address_result_key");
                    listener.invoke(string);
                }
            });
        }
    }
}
