/*
 * Shows a short toast with the application instance as context, so callers need no activity.
 */
package cn.bralera.kehu.utils;

import android.widget.Toast;

import cn.bralera.kehu.application.App;

public class ToastUtil {

    public static void show(String text) {
        Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
