/*
 * Holds a latitude/longitude pair in degrees, built from raw values, from an Android Location, or
 * as 0,0 by default. It measures the great-circle distance in meters to another coordinate with
 * the haversine formula.
 */
package com.pelnovel.winecard.common.utils.location;

import android.location.Location;

import java.io.Serializable;

public class LocationCoordinate implements  Serializable {

    private static final long serialVersionUID = 1L;
    public double latitude;
    public double longitude;

    public LocationCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }


    public LocationCoordinate() {
        this.latitude = 0.0;
        this.longitude = 0.0;
    }

    public LocationCoordinate(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
    }

    public double distanceTo(LocationCoordinate lc) {

        // Radius of earth in meters
        double R = 6372797.560856;

        double lat2 = lc.latitude;
        double lng2 = lc.longitude;

        double dLat = (lat2 - this.latitude) * Math.PI / 180;
        double dLng = (lng2 - this.longitude) * Math.PI / 180;

        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);

        // a is the squared half-chord and c is the central angle in radians. Example: two points
        // one degree of latitude apart on the same meridian give c ≈ 0.0174533, so R·c ≈ 111,226
        // m.
        double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2) * Math.cos(this.latitude * Math.PI / 180) * Math.cos(lat2 * Math.PI / 180);

        double c = 2 * Math.asin(Math.sqrt(a));

        return R * c;
    }

    @Override
    public String toString() {
        return "CLLocationCoordinate2D{" +
                "latitude=" + latitude +
                ",longitude=" + longitude +
                '}';
    }
}
