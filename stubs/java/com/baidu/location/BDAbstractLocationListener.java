// Baidu location SDK stand-in (native, Android-only): receives locations.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
