// Stand-in for AdMob's AdListener: the callbacks the app overrides, all empty; see README.
package com.google.android.gms.ads;

/**
 * Lacks AdMob's onAdLoaded, as no load ever succeeds here.
 */
public abstract class AdListener {
    public void onAdClosed() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdOpened() {}
}
