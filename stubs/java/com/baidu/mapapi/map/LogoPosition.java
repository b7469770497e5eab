// Baidu map SDK stand-in (native, Android-only): logo corner (the SDK's spelling).
package com.baidu.mapapi.map;

public enum LogoPosition {
    logoPostionRightBottom
}
