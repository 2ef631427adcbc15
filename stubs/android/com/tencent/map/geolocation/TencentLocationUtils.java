/*
 * Stand-in for the Tencent location SDK (served by no registry here): only the members GpsPlus
 * calls.
 */
package com.tencent.map.geolocation;

public class TencentLocationUtils {
    private static final double EARTH_RADIUS = 6371000;

    /**
     * Great-circle (haversine) distance in metres between two points given in degrees.
     */
    public static double distanceBetween(double aLatitude, double aLongitude, double bLatitude, double bLongitude) {
        double dLat = Math.toRadians(bLatitude - aLatitude);
        double dLng = Math.toRadians(bLongitude - aLongitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(aLatitude))
                * Math.cos(Math.toRadians(bLatitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }
}
