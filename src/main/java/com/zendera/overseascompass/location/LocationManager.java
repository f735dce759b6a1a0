/*
 * Keeps one location client that reports repeatedly. Each successful fix is stored in mLocation
 * and the preferences cache, and every non-null result posts a LocationEvent. Callers run
 * registerLocation, then startLocation. The getters read whatever mLocation holds, including a fix
 * cached from an earlier run.
 */
package com.zendera.overseascompass.location;

import android.text.TextUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zendera.overseascompass.ZendeRaApplication;
import com.zendera.overseascompass.event.LocationEvent;
import com.zendera.overseascompass.sharepreference.SharePreferenceUtils;
import com.zendera.overseascompass.utils.CustomLog;

import org.greenrobot.eventbus.EventBus;

/**
 * 百度定位封装：最新定位存于 mLocation 并缓存，每次定位结果（含失败）发 LocationEvent(类型 1)
 */
public class LocationManager {
    private static LocationManager mInstance;

    /**
     * 当前位置；新定位到来前为上次缓存的位置（可能为 null）
     */
    public BDLocation mLocation;

    private LocationClient mLocationClient;

    private LocationManager() {
        // Seeds from the cache so the getters have a value before the first fix.
        mLocation = SharePreferenceUtils.getInstance().getBdLocation();
    }

    public static synchronized LocationManager getInstance() {
        if (mInstance == null) {
            mInstance = new LocationManager();
        }
        return mInstance;
    }

    /**
     * 创建定位客户端并注册监听
     */
    public void registerLocation() {
        // Repeated calls keep the first client and listener.
        if (mLocationClient != null) {
            return;
        }
        // Needs the Application's onCreate to have run, since the client is built on its instance.
        mLocationClient = new LocationClient(ZendeRaApplication.getInstance());
        LocationClientOption option = new LocationClientOption();
        // A scan span of 1000 ms requests a fix about every second. Address lookup fills city and
        // district.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location == null) {
                    return;
                }
                CustomLog.d("定位结果 =" + location);
                // 定位失败（61/66/161 以外）不覆盖上次的位置，只通知界面
                int type = location.getLocType();
                // Only GPS, offline and network fixes count as success.
                boolean sucess = type == BDLocation.TypeGpsLocation || type == BDLocation.TypeOffLineLocation
                        || type == BDLocation.TypeNetWorkLocation;
                if (sucess) {
                    mLocation = location;
                    SharePreferenceUtils.getInstance().putLocationInfo(location);
                }
                EventBus.getDefault().post(new LocationEvent(sucess, type, 1));
            }
        });
    }

    public void startLocation() {
        // Does nothing before registerLocation or once already started.
        if (mLocationClient != null && !mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    public String getLatitude() {
        // "" when there is no fix, otherwise String.valueOf of the double.
        return mLocation == null ? "" : String.valueOf(mLocation.getLatitude());
    }

    public String getLongitude() {
        return mLocation == null ? "" : String.valueOf(mLocation.getLongitude());
    }

    /**
     * 地名：城市 + 区县，没有城市时用详细地址，都没有时为 ""
     */
    public String getCityLocation() {
        if (mLocation == null) {
            return "";
        }
        if (!TextUtils.isEmpty(mLocation.getCity())) {
            // City "A" and district "B" give "AB". With no district, the result is "A".
            return mLocation.getCity() + (TextUtils.isEmpty(mLocation.getDistrict()) ? "" : mLocation.getDistrict());
        }
        return TextUtils.isEmpty(mLocation.getAddrStr()) ? "" : mLocation.getAddrStr();
    }
}
