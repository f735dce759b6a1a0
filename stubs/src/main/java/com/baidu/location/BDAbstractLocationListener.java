// Stand-in for the Baidu location SDK (a location device and server, not served): fix callback.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
