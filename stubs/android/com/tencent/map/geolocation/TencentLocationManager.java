/*
 * Stand-in for the Tencent location SDK (served by no registry here): only the members GpsPlus
 * calls. It hands on to Android's LocationManager (GPS provider) for fixes and provider status,
 * and to android.location.Geocoder for the address of a fix at REQUEST_LEVEL_NAME.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TencentLocationManager {
    private static TencentLocationManager instance;
    private final Context context;
    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final Map<TencentLocationListener, List<LocationListener>> registered = new HashMap<>();

    private TencentLocationManager(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.geocoder = new Geocoder(context);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new TencentLocationManager(appContext);
        }
        return instance;
    }

    /**
     * @return 0 when the updates are registered, 1 when the location service refused them
     */
    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        try {
            // Only Android's GPS provider is asked in this stub. It gives no fix from network
            // positioning, which the Tencent SDK also uses.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0,
                    adapter(listener, request.requestLevel), Looper.getMainLooper());
            return 0;
        } catch (RuntimeException e) {
            return 1;
        }
    }

    public int requestSingleFreshLocation(TencentLocationListener listener, Looper looper) {
        try {
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER,
                    adapter(listener, TencentLocationRequest.REQUEST_LEVEL_NAME), looper);
            return 0;
        } catch (RuntimeException e) {
            return 1;
        }
    }

    public void removeUpdates(TencentLocationListener listener) {
        List<LocationListener> adapters = registered.remove(listener);
        if (adapters != null) {
            for (LocationListener adapter : adapters) {
                locationManager.removeUpdates(adapter);
            }
        }
    }

    private LocationListener adapter(final TencentLocationListener listener, final int requestLevel) {
        LocationListener adapter = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new Fix(location, requestLevel), TencentLocation.ERROR_OK, "OK");
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusUpdate(provider, status, "status changed");
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onStatusUpdate(provider, 1, "enabled");
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onStatusUpdate(provider, 0, "disabled");
            }
        };
        if (!registered.containsKey(listener)) {
            registered.put(listener, new ArrayList<LocationListener>());
        }
        registered.get(listener).add(adapter);
        return adapter;
    }

    private class Fix implements TencentLocation {
        private final Location location;
        private String address;
        private String name;

        Fix(Location location, int requestLevel) {
            this.location = location;
            if (requestLevel == TencentLocationRequest.REQUEST_LEVEL_NAME) {
                try {
                    List<Address> found = geocoder.getFromLocation(
                            location.getLatitude(), location.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        address = found.get(0).getAddressLine(0);
                        name = found.get(0).getFeatureName();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public double getLatitude() {
            return location.getLatitude();
        }

        public double getLongitude() {
            return location.getLongitude();
        }

        public String getAddress() {
            return address;
        }

        public String getName() {
            return name;
        }
    }
}
