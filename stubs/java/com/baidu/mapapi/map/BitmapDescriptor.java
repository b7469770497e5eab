// Baidu map SDK stand-in (native, Android-only): an opaque marker image.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
