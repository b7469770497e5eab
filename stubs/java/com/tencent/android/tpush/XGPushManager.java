// Tencent XG push SDK stand-in (native, Android-only): a no-op that never calls back.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
    public static void registerPush(Context context, XGIOperateCallback callback) {
    }
}
