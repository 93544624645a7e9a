// Stand-in for Google Maps' MapView: draws nothing and hands over one GoogleMap that keeps what is drawn; see README.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the bundle, so no camera position is restored, unlike Google Maps' MapView.
     */
    public void onCreate(Bundle savedInstanceState) {}

    public void onResume() {}

    /** Lifecycle calls with nothing to pause or release: the stand-in draws nothing. */
    public void onPause() {}

    public void onLowMemory() {}

    public void onDestroy() {}

    /** Posts onMapReady to the main looper, always with this view's one GoogleMap. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
