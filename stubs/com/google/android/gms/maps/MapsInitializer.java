// Stand-in for Google Maps' MapsInitializer: nothing to set up, as nothing is drawn; see README.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {}

    /** Returns 0 (success). */
    public static int initialize(Context context) {
        return 0;
    }
}
