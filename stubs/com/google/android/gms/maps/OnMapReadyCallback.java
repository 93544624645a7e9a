// Stand-in for Google Maps' OnMapReadyCallback; see README.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
