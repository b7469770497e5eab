/*
 * Reports the display height in pixels from the context's resources.
 */
package cn.bralera.kehu.utils;

import android.content.Context;

public class DensityUtil {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
