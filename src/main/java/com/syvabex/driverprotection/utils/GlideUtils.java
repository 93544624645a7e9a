/*
 * Returns Glide's request manager for a context or an activity, cast to AppRequestManager; the
 * cast throws ClassCastException unless Glide returns that type.
 */
package com.syvabex.driverprotection.utils;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideUtils {
    public static AppRequestManager requestManager(Context context) {
        return (AppRequestManager) Glide.with(context);
    }

    public static AppRequestManager requestManager(FragmentActivity host) {
        return (AppRequestManager) Glide.with(host);
    }
}
