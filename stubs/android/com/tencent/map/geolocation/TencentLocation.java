/*
 * Stand-in for the Tencent location SDK (served by no registry here): only the members GpsPlus
 * calls. A fix from Android's own location service.
 */
package com.tencent.map.geolocation;

public interface TencentLocation {
    int ERROR_OK = 0;

    double getLatitude();

    double getLongitude();

    String getAddress();

    String getName();
}
