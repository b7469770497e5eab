// Baidu search SDK stand-in (native, Android-only): a driving line's length in metres.
package com.baidu.mapapi.search.route;

public class DrivingRouteLine {
    private final int distance;

    DrivingRouteLine(int distance) {
        this.distance = distance;
    }

    public int getDistance() {
        return distance;
    }
}
