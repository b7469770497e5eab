// Baidu push SDK stand-in (native, Android-only): a no-op, nothing is pushed here.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    public static void startWork(Context context, int loginType, String apiKey) {
    }
}
