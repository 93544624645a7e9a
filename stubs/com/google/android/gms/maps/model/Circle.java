// Stand-in for Google Maps' Circle: keeps centre, radius (metres) and colours; draws nothing; see README.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Circle {
    private final Collection<Circle> map;
    private final int strokeColor;
    private final int fillColor;
    private LatLng center;
    private double radius;

    /** Stand-in: made by GoogleMap.addCircle; map is the collection remove() takes it out of. */
    public Circle(CircleOptions options, Collection<Circle> map) {
        this.map = map;
        center = options.center;
        radius = options.radius;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    /** Stand-in hook. */
    public int getStrokeColor() {
        return strokeColor;
    }

    /** Stand-in hook. */
    public int getFillColor() {
        return fillColor;
    }

    public void remove() {
        map.remove(this);
    }
}
