// Stand-in for AdMob's AdView: an empty view whose loads always fail with no fill; see README.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Posts onAdFailedToLoad(ERROR_CODE_NO_FILL) to the main looper, for the listener set when it runs. */
    public void loadAd(AdRequest request) {
        // Needs no ad size or unit id, unlike AdMob's AdView, which throws IllegalStateException
        // when they are unset.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }
}
