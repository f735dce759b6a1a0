/*
 * Event reporting the outcome of a location attempt: a success flag, an error code and a location
 * type.
 */
package com.zendera.overseascompass.event;

public class LocationEvent {

    public boolean isLocationSucess;

    public int error_code;

    /**
     * 61 GPS定位结果，GPS定位成功；
     * 161 网络定位结果，网络定位成功；
     * 162 网络连接失败时，查找本地离线定位时对应的返回结果；
     *
     * 167 服务端定位失败，请检查是否禁用获取位置信息权限，尝试重新请求定位；
     * 505 AK不存在或者非法，请按照说明文档重新申请AK；
     */
    public int location_type;


    /**
     * Leaves isLocationSucess false and both codes at 0.
     */
    public LocationEvent() {

    }

    public LocationEvent(boolean isLocationSucess, int error_code, int location_type) {
        this.isLocationSucess = isLocationSucess;
        this.error_code = error_code;
        this.location_type = location_type;
    }

    /**
     * location_type has no setter, so it changes only through the constructor or by direct field
     * access.
     */
    public void setLocationSucess(boolean locationSucess) {
        isLocationSucess = locationSucess;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }
}
