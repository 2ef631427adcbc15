/*
 * Robolectric tests of the GPS plug-in through the bridge. They cover the provider and permission
 * checks, starting a listener, and reading the last fix as "latitude,longitude" or as address
 * text. They also cover the status script sent when GPS is turned off, stopping the listener,
 * distances, and the permission and settings fallback. A small TencentLocation implementation lets
 * a test hand GpsPlus a fix directly.
 */
package com.pridaren.userVersion;

import android.Manifest;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.framework.xappframework.Command.PermissionRequestActivity;
import com.pridaren.userVersion.plus.GpsPlus;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GpsTest extends AppTestBase {
    /**
     * This bridge call answers the last recorded fix as a latitude,longitude string.
     */
    private static final String LOCATION = "{\"Class\":\"GPS\",\"Methon\":\"GetGpsLocation\",\"Params\":[]}";

    private Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The current elapsed time marks the fix as taken now.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void theLocationFlowStartsReadsAndStops() throws Exception {
        start("default");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locationManager = shadowOf(activity.getSystemService(LocationManager.class));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals("{\"data\":true,\"type\":\"Bool\"}", call("{\"Class\":\"GPS\",\"Methon\":\"CheckGPSIsOpen\",\"Params\":[]}"));
        assertEquals("{\"data\":true,\"type\":\"Bool\"}", call("{\"Class\":\"GPS\",\"Methon\":\"CheckLocationPermission\",\"Params\":[]}"));
        Address address = new Address(Locale.TRADITIONAL_CHINESE);
        address.setAddressLine(0, "香港九龍");
        // The Geocoder is read out of the Tencent manager's private field so its shadow can return
        // the given address line.
        Geocoder geocoder = ReflectionHelpers.getField(TencentLocationManager.getInstance(activity), "geocoder");
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));

        // StartLocationListener takes a callback name and an interval in milliseconds. It answers
        // 1 and asks the GPS provider for updates every 1000 ms.
        assertEquals("{\"data\":1,\"type\":\"Object\"}", call("{\"Class\":\"GPS\",\"Methon\":\"StartLocationListener\",\"Params\":[\"AppCallback_gps\",1000]}"));
        assertEquals(1000, locationManager.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
        locationManager.simulateLocation(fix(22.31, 114.17));
        AppStart.runFor(100);
        // The coordinates are joined with a comma in their plain double form, 22.31 and 114.17.
        assertEquals("{\"data\":\"22.31,114.17\",\"type\":\"String\"}", call(LOCATION));
        assertEquals("{\"data\":\"香港九龍\",\"type\":\"String\"}", call("{\"Class\":\"GPS\",\"Methon\":\"GetGpsLocationText\",\"Params\":[]}"));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppStart.runFor(100);
        // Turning the provider off while listening sends this status script. Its && guard leaves a
        // page without gpsStatusUpdate unaffected.
        assertEquals("window.gpsStatusUpdate&&window.gpsStatusUpdate('gps',0,'disabled')", lastScript());

        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        call("{\"Class\":\"GPS\",\"Methon\":\"StopLocationListener\",\"Params\":[]}");
        // After StopLocationListener and ten idle seconds, the new fix at 23,113 must not replace
        // the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        locationManager.simulateLocation(fix(23.0, 113.0));
        AppStart.runFor(100);
        assertEquals("{\"data\":\"22.31,114.17\",\"type\":\"String\"}", call(LOCATION));
    }

    @Test
    public void aFixWithAnErrorLeavesTheLastValues() throws Exception {
        start("default");
        // This is a new GpsPlus, yet the bridge's reply shows its fix, so the last values are
        // shared between instances.
        GpsPlus gps = new GpsPlus();
        gps.onLocationChanged(new Fix(22.3, 114.17), TencentLocation.ERROR_OK, "OK");
        // ERROR_OK stores a fix, but error code 1 is ignored, so the reply still holds
        // 22.3,114.17.
        gps.onLocationChanged(new Fix(0, 0), 1, "no network");
        assertEquals("{\"data\":\"22.3,114.17\",\"type\":\"String\"}", call(LOCATION));
    }

    @Test
    public void distanceBetweenAnswersMetresThroughTheBridge() throws Exception {
        start("default");
        // Params are latitude and longitude of the first point, then of the second; the reply's
        // data is the distance in metres.
        String reply = call("{\"Class\":\"GPS\",\"Methon\":\"DistanceBetween\",\"Params\":[22.3,114.17,22.28,114.16]}");
        double metres = com.alibaba.fastjson.JSON.parseObject(reply).getDoubleValue("data");
        // Here 0.02 degrees of latitude is about 2.2 km and 0.01 degrees of longitude about 1.0
        // km, giving roughly 2.44 km, checked to within 1 metre.
        assertEquals(2442.7, metres, 1);
    }

    @Test
    public void withoutPermissionItAsksAndSettingsOpen() throws Exception {
        start("default");
        // Without location permissions the check answers false and also starts
        // PermissionRequestActivity to ask for them.
        assertEquals("{\"data\":false,\"type\":\"Bool\"}", call("{\"Class\":\"GPS\",\"Methon\":\"CheckLocationPermission\",\"Params\":[]}"));
        assertEquals(PermissionRequestActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        call("{\"Class\":\"GPS\",\"Methon\":\"OpenGPSSettings\",\"Params\":[]}");
        // OpenGPSSettings opens the system location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * A fix carrying only coordinates, with a null address and name.
     */
    private static class Fix implements TencentLocation {
        private final double latitude, longitude;

        Fix(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getAddress() {
            return null;
        }

        public String getName() {
            return null;
        }
    }
}
