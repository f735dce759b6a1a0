// Stand-in for the Baidu location SDK (a location device and server, not served): fixes come from
// Android's LocationManager (any enabled provider, last known fix first) and the place name from
// Android's Geocoder; until the first fix, each scan span reports a failure (TypeCriteriaException);
// listeners are called on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context mContext;
    private final List<BDAbstractLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;
    private boolean mHasFix;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // 还没有定位结果时，每个定位间隔报一次失败
    private final Runnable mNoFix = new Runnable() {
        @Override
        public void run() {
            if (mStarted && !mHasFix) {
                BDLocation bd = new BDLocation();
                bd.setLocType(BDLocation.TypeCriteriaException);
                notifyListeners(bd);
                mHandler.postDelayed(this, mOption.scanSpan);
            }
        }
    };

    private final LocationListener mAndroidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location, LocationManager.GPS_PROVIDER.equals(location.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        mListeners.add(listener);
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location last = null;
            for (String provider : lm.getProviders(true)) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    continue; // passive 只转发别的定位源的结果，会重复
                }
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
                // Updates follow scanSpan at any value, while the SDK locates only once when the
                // span is below 1000 ms.
                lm.requestLocationUpdates(provider, mOption.scanSpan, 0, mAndroidListener, Looper.getMainLooper());
            }
            // The newest cached fix goes out as type 66, a code the SDK uses for offline
            // positioning results.
            if (last != null) {
                // 上次的定位，未经新的定位
                deliver(last, BDLocation.TypeOffLineLocation);
            }
        } catch (SecurityException e) {
            Log.e("LocationClient", "no location permission " + e.getMessage());
        }
        mHandler.postDelayed(mNoFix, mOption.scanSpan);
    }

    public void stop() {
        if (mStarted) {
            mStarted = false;
            ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mAndroidListener);
        }
    }

    private void deliver(Location location, int locType) {
        BDLocation bd = new BDLocation();
        // Coordinates are Android's WGS-84 values with no conversion to the coordinate type the
        // SDK would apply, such as gcj02 or bd09ll.
        bd.setLatitude(location.getLatitude());
        bd.setLongitude(location.getLongitude());
        bd.setLocType(locType);
        // The place name comes from Android's Geocoder, blocking the calling thread, not from the
        // SDK's servers.
        if (mOption.isNeedAddress && Geocoder.isPresent()) {
            try {
                List<Address> list = new Geocoder(mContext, Locale.SIMPLIFIED_CHINESE)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    Address a = list.get(0);
                    bd.setCity(a.getLocality());
                    bd.setDistrict(a.getSubLocality());
                    bd.setAddrStr(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null);
                }
            } catch (Exception e) {
                Log.e("LocationClient", "geocode failed " + e.getMessage());
            }
        }
        mHasFix = true;
        notifyListeners(bd);
    }

    private void notifyListeners(BDLocation bd) {
        for (BDAbstractLocationListener l : new ArrayList<>(mListeners)) {
            l.onReceiveLocation(bd);
        }
    }
}
