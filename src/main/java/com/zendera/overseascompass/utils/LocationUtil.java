/*
 * Keeps the latest device location in the static mLocation. getLoaction picks the best enabled
 * provider for fine accuracy with altitude and registers a listener for updates every second. Each
 * fix replaces mLocation and posts a LocationEvent on EventBus. If registering throws, the last
 * known GPS or network fix is stored instead. The getters read mLocation and return 0 until a fix
 * exists.
 */
package com.zendera.overseascompass.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.zendera.overseascompass.ZendeRaApplication;
import com.zendera.overseascompass.event.LocationEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LocationUtil {
    /**
     * Shared by the listener, the fallback in getLoaction and the getters; it stays null until the
     * first fix and is overwritten by every later one.
     */
    public static Location mLocation;

    public static double getLatitude() {
        // 0 is returned both when there is no fix and for a real latitude of 0, so callers cannot
        // tell the two apart.
        double latitude = 0;
        if (null != mLocation) {
            latitude = mLocation.getLatitude();
        }
        Log.e("location", "onStatusChanged" + latitude);
        return latitude;

    }

    public static double getLongitude() {
        double longitude = 0;
        if (null != mLocation) {
            longitude = mLocation.getLongitude();
        }
        Log.e("location", "onStatusChanged" + longitude);
        return longitude;
    }

    public static void getLoaction() {
        LocationManager locationManager = (LocationManager) ZendeRaApplication.getInstance()
                .getSystemService(Context.LOCATION_SERVICE);
        // 获取符合条件的可用位置提供器
        Criteria criteria = new Criteria();
        // Altitude is required and cost is allowed, which narrows the providers to those that can
        // report height at fine accuracy.
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setAltitudeRequired(true);
        criteria.setCostAllowed(true);
        // Only enabled providers are listed, and they are used here just for logging.
        final List<String> providers = locationManager.getProviders(criteria, true);
        for (String s : providers) {
            Log.e("location", "可以的定位方式" + s);
        }
        try {
            // With enabledOnly set to true this can return null when no provider is enabled.
            // requestLocationUpdates then throws IllegalArgumentException, which leads to the
            // fallback in the catch block.
            String bestProvider = locationManager.getBestProvider(criteria, true);
            registLoactionLisener(bestProvider, locationManager);
        } catch (Exception e) {
            Log.e(LocationUtil.class.getSimpleName(), e.getMessage());
            // The network provider's cached fix is used when GPS is disabled or has none.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
                //从gps获取经纬度
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // When neither cached fix exists, mLocation is left unchanged and no event is
                // posted.
                if (location != null) {
                    Log.e("Map", "get last gps Location changed : Lat: "
                            + location.getLatitude() + " Lng: " + location.getLongitude());
                    mLocation = location;
                    return;
                }
            } else {
                //从网络获取经纬度
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null) {
                    Log.e("Map", "get last net Location changed : Lat: "
                            + location.getLatitude() + " Lng: " + location.getLongitude());
                    mLocation = location;
                    return;
                }
            }
        }
    }

    @SuppressLint("MissingPermission")
	public static void registLoactionLisener(String provider,
                                              LocationManager locationManager) {
        //和位置管理器注册定时监测位置变化,1秒一次,不限距离变化.
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.e("location", "onStatusChanged");
            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.e("location", "onProviderEnabled = lat没有注册成功");
            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.e("location", "onProviderDisabled = lat没有注册成功");
            }

            @Override
            public void onLocationChanged(Location location) {
                if (null != location) {
                    Log.e("location", "onStatusChanged = " + location.getAltitude());
                    // The new fix is stored before the event is posted, so subscribers that call
                    // the getters see it.
                    mLocation = location;
                    //通知界面定位成功
                    LocationEvent locationEvent = new LocationEvent();
                    locationEvent.error_code = -1;
                    locationEvent.location_type = 2;
                    locationEvent.isLocationSucess = true;
                    // Posted on every fix, not only the first, so subscribers may receive it about
                    // once a second.
                    EventBus.getDefault().post(locationEvent);
                }
            }
        };
        // Without a Looper argument, updates are delivered on the calling thread's Looper, so this
        // must be called from a thread that has one. Here minTime is 1000 ms and minDistance is 0
        // m.
        locationManager.requestLocationUpdates(provider, 1000, 0, locationListener);

    }


}
