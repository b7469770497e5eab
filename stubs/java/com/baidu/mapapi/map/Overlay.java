// Baidu map SDK stand-in (native, Android-only): an overlay on the map.
package com.baidu.mapapi.map;

public class Overlay {
    Overlay() {
    }
}
