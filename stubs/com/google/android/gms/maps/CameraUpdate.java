// Stand-in for Google Maps' CameraUpdate: keeps the bounds to frame; see README.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLngBounds bounds;

    CameraUpdate(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    /** Stand-in hook: the bounds this update frames. */
    public LatLngBounds getBounds() {
        return bounds;
    }
}
