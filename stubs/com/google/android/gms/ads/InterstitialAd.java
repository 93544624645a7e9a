// Stand-in for AdMob's InterstitialAd: never loaded, so never shown; loads fail with no fill; see README.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {}

    /** Accepted and ignored. */
    public void setAdUnitId(String adUnitId) {}

    /** Posts onAdFailedToLoad(ERROR_CODE_NO_FILL) to the main looper, for the listener set when it runs. */
    public void loadAd(AdRequest request) {
        // Needs no ad unit id, unlike AdMob's InterstitialAd, which throws IllegalStateException
        // when it is unset.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Always false: no ad ever loads. */
    public boolean isLoaded() {
        return false;
    }

    /** Does nothing: there is never an ad to show. */
    public void show() {}
}
