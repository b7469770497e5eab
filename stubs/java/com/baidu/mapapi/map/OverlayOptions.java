// Baidu map SDK stand-in (native, Android-only): what an overlay is made from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
