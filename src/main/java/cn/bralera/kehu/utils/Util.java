/*
 * Small helpers for dp-to-pixel conversion, manifest meta-data lookup, dimming the activity window
 * and checking 11-digit mobile numbers.
 */
package cn.bralera.kehu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.WindowManager;

public class Util {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel; e.g. 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 读取 AndroidManifest 中 application 的 meta-data
     */
    public static String getMetaValue(Context context, String metaKey) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Gives null when the app has no meta-data bundle or the key is absent;
            // Bundle.getString also gives null for a non-string value.
            return ai.metaData == null ? null : ai.metaData.getString(metaKey);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 设置窗口背景透明度
     */
    public static void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // An alpha below 1 dims the whole activity window; DriverCountPopWin restores it with 1f
        // when dismissed.
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    public static boolean isMobileNO(String mobiles) {
        // Matches 1, then a digit from 3 to 9, then nine more digits; e.g. "13700000001" passes
        // and "12345" fails.
        return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
    }
}
