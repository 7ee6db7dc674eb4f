// Replacement for io.sgr.geometry's Coordinate: a latitude/longitude pair in degrees.
package io.sgr.geometry;

public class Coordinate {

    private final double lat;
    private final double lng;

    public Coordinate(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
