// Baidu map SDK stand-in (native, Android-only): nothing to initialise here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
