/*
 * Writes app log lines under one shared tag, with a separate "-order" tag for ordering and
 * dispatch messages.
 */
package cn.bralera.kehu.utils;

import android.util.Log;

public class LogsUtil {

    private static final String TAG = "kehu";

    public static void normal(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * 下单、派单流程日志
     */
    public static void orderPush(String msg) {
        Log.i(TAG + "-order", msg);
    }
}
