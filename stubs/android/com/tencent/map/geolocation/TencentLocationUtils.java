/*
 * Stand-in for the Tencent location SDK (served by no registry here): only the members GpsPlus
 * calls.
 */
package com.tencent.map.geolocation;

import android.location.Location;

public class TencentLocationUtils {
    public static double distanceBetween(double aLatitude, double aLongitude, double bLatitude, double bLongitude) {
        float[] results = new float[1];
        Location.distanceBetween(aLatitude, aLongitude, bLatitude, bLongitude, results);
        return results[0];
    }
}
