/*
 * Exposes location to the web page. It checks whether GPS is on and whether location permission is
 * granted, opens the system location settings, and runs the location SDK's listener.
 * StartLocationListener registers the calling instance for repeated fixes plus one fresh fix. Each
 * successful fix reaches onLocationChanged, which stores the coordinates and address in static
 * fields that GetGpsLocation and GetGpsLocationText read. Status changes from the SDK are pushed
 * to the page as a JavaScript call, and StopLocationListener unregisters whichever instance Start
 * stored.
 */
package com.pridaren.userVersion.plus;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.framework.xappframework.AppPlus.XAppPlus;
import com.framework.xappframework.Command.PermissionRequestHelp;
import com.framework.xappframework.Framework.JsCallback;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.map.geolocation.TencentLocationUtils;

public class GpsPlus extends XAppPlus implements TencentLocationListener {
    private static String TAG = "GpsPlus";
    /**
     * Shared by all instances and null until the first successful fix; failed fixes never
     * overwrite it, so it keeps the last good value.
     */
    private static String currentLocation = null;
    private static String currentLocationText = null;
    // Each bridge call creates a new instance, so Stop must remove the one Start registered.
    private static GpsPlus listeningInstance = null;


    /**
     * 检查GPS是否打开
     */
    public boolean CheckGPSIsOpen() {
        boolean isOpen = false;
        LocationManager locationManager = (LocationManager)this.getContext().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network-based location being on still yields false.
        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            isOpen=true;
        }
        return isOpen;
    }
    /**
     * 检查GPS权限
     */
    public boolean CheckLocationPermission() {
        boolean isPermission=true;
        // Below Android 6 permissions are granted at install, so true is returned without asking.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
            final boolean[] isPer = {false};
            PermissionRequestHelp.permissionRequest(new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    new Runnable() {
                        @Override
                        public void run() {
                            isPer[0] = true;
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            isPer[0] = false;
                        }
                    });
            // Reads whatever the grant or deny runnable wrote before permissionRequest returned;
            // if neither has run by then, false is returned.
            isPermission=isPer[0];
        }
        return isPermission;
    }

    /**
     * 打开 GPS设置页面
     */
    public void OpenGPSSettings() {
        Intent i= new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        this.getContext().startActivity(i);
    }

    /**
     * 开始接收GPS数据
     */
    public int StartLocationListener(JsCallback callback, int updateInterval) {
        TencentLocationRequest request = TencentLocationRequest.create();
        // Asks for name-level results so that fixes can carry an address for currentLocationText.
        request.setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_NAME);
        request.setInterval(updateInterval);

        TencentLocationManager locationManager = TencentLocationManager.getInstance(this.getContext());
        // The SDK's return code is only logged, and the method returns 1 whatever it is.
        int result = locationManager.requestLocationUpdates(request, this);
        listeningInstance = this;
        Log.d("XApp","StartLocationListener:"+result);
        // 另外请求一次单次定位
        locationManager.requestSingleFreshLocation(this, Looper.getMainLooper());

        return 1;
    }

    /**
     * 停止接收GPS数据
     */
    public void StopLocationListener() {
        TencentLocationManager locationManager = TencentLocationManager.getInstance(this.getContext());
        locationManager.removeUpdates(listeningInstance);
    }

    /**
     * 计算两地距离
     */
    public double DistanceBetween(double aLatitude, double aLongitude, double bLatitude, double bLongitude) {
        return TencentLocationUtils.distanceBetween(aLatitude, aLongitude, bLatitude, bLongitude);
    }

    /**
     * 获取当前GPS数据
     */
    public String GetGpsLocation() {
        return currentLocation;
    }

    /**
     * 获取当前地址数据
     */
    public String GetGpsLocationText() {
        return currentLocationText;
    }

    /**
     * Location 结果回调
     */
    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        Log.d("XApp","onLocationChanged:"+error+ " location:" + location.getLatitude() + "," + location.getLongitude()
         +" text:" +location.getAddress() + " name:"+ location.getName());
        if (error == TencentLocation.ERROR_OK) {
            // Stored as "latitude,longitude" by concatenating the doubles, so 22.3 and 114.17 give
            // "22.3,114.17".
            currentLocation = location.getLatitude() + "," + location.getLongitude();
            currentLocationText = location.getAddress();
        }
    }

    /**
     * GPS 状态更新回调
     */
    @Override
    public void onStatusUpdate(String name, int status, String desc) {
        try {
            // Calls window.gpsStatusUpdate only if the page defines it, passing name and desc as
            // single-quoted string literals and status as a number; any failure reaching the web
            // view is printed and ignored.
            this.getXAppWebView().evalJavascript("window.gpsStatusUpdate&&window.gpsStatusUpdate('" + name + "'," + status + ",'" + desc + "')");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
