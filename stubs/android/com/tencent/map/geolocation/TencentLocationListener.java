/*
 * Stand-in for the Tencent location SDK (served by no registry here): only the members GpsPlus
 * calls.
 */
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
