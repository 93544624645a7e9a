// Stand-in for Google Maps' GoogleMap: keeps the markers, lines, circles and camera bounds and draws nothing; see README.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private LatLngBounds cameraBounds;
    private OnMarkerClickListener markerClickListener;

    GoogleMap() {}

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    public void moveCamera(CameraUpdate update) {
        // Takes the bounds at once; Google Maps throws IllegalStateException for a padding-only
        // newLatLngBounds update before the map has been laid out.
        cameraBounds = update.getBounds();
    }

    /** Same as moveCamera here: nothing is animated. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Stand-in hook: the markers on the map, in the order added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** Stand-in hook: the lines on the map, in the order added. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    /** Stand-in hook: the circles on the map, in the order added. */
    public List<Circle> getCircles() {
        return Collections.unmodifiableList(circles);
    }

    /** Stand-in hook: the bounds of the last camera update, or null before any. */
    public LatLngBounds getCameraBounds() {
        return cameraBounds;
    }

    /** Stand-in hook: a tap on the marker; returns the listener's answer, or false when none is set. */
    public boolean clickMarker(Marker marker) {
        // A false answer ends the tap here; Google Maps then runs its default, centring the camera
        // on the marker and opening its info window.
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }
}
