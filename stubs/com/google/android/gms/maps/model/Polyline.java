// Stand-in for Google Maps' Polyline: keeps its points, colour and width; draws nothing; see README.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class Polyline {
    private final Collection<Polyline> map;
    private final List<LatLng> points;
    private final int color;
    private final float width;

    /** Stand-in: made by GoogleMap.addPolyline; map is the collection remove() takes it out of. */
    public Polyline(PolylineOptions options, Collection<Polyline> map) {
        this.map = map;
        points = Collections.unmodifiableList(new ArrayList<>(options.points));
        color = options.color;
        width = options.width;
    }

    /** Stand-in hook. */
    public List<LatLng> getPoints() {
        return points;
    }

    /** Stand-in hook. */
    public int getColor() {
        return color;
    }

    /** Stand-in hook. */
    public float getWidth() {
        return width;
    }

    public void remove() {
        map.remove(this);
    }
}
