// Baidu map SDK stand-in (native, Android-only): gesture settings, ignored.
package com.baidu.mapapi.map;

public class UiSettings {
    public void setAllGesturesEnabled(boolean enabled) {
    }
}
