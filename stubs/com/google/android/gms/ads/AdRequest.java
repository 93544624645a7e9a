// Stand-in for AdMob's AdRequest: carries nothing, as no ad is ever served here; see README.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error code every load reports here: no ad to fill the slot. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {}

    public static final class Builder {
        /** Accepted and ignored. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
