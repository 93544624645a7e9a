// Stand-in for Cloud Firestore's GeoPoint: a latitude and longitude stored in the stand-in database; see README.
package com.google.firebase.firestore;

public final class GeoPoint {
    private final double latitude;
    private final double longitude;

    /**
     * This stub never checks the range, while Firestore's GeoPoint rejects latitude outside
     * -90..90 or longitude outside -180..180.
     */
    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof GeoPoint && ((GeoPoint) other).latitude == latitude
                && ((GeoPoint) other).longitude == longitude;
    }

    @Override
    public int hashCode() {
        return 31 * Double.valueOf(latitude).hashCode() + Double.valueOf(longitude).hashCode();
    }
}
