/*
 * Starts a background address lookup for a map coordinate. The companion wraps the caller's
 * callback in an AddressReceiver and puts it, with the LatLng, into an Intent under the keys
 * address_receiver and address_location. It then starts FetchAddressIntentService, which reads
 * those same keys and answers through the receiver.
 */
package com.syvabex.driverprotection.utils;

import android.app.Activity;
import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import com.google.android.gms.maps.model.LatLng;

public final class AddressLauncher {
    public static final Companion Companion = new Companion(null);

    // What a @JvmStatic companion member compiles to: Kotlin callers reach the companion's method here.
    public static void fetchAddress(Activity activity, LatLng latLng, Function1<? super String, Unit> function1) {
        Companion.fetchAddress(activity, latLng, function1);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * A null activity ends the call before any service starts, so function1 is then never
         * invoked.
         */
        public final void fetchAddress(Activity activity, LatLng latLng, Function1<? super String, Unit> function1) {
            if (activity == null) {
                return;
            }
            AddressReceiver addressReceiver = new AddressReceiver(activity, function1);
            Intent intent = new Intent(activity, FetchAddressIntentService.class);
            intent.putExtra("address_receiver", addressReceiver);
            intent.putExtra("address_location", latLng);
            activity.startService(intent);
        }
    }
}
