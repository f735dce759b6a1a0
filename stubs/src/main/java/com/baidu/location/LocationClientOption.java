// Stand-in for the Baidu location SDK (a location device and server, not served): the options
// LocationClient reads.
package com.baidu.location;

public class LocationClientOption {
    int scanSpan = 1000;
    boolean isNeedAddress;

    /** 定位间隔（毫秒） */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** 是否需要地址（地名） */
    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }
}
