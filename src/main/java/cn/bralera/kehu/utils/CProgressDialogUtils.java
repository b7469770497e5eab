/*
 * Keeps one indeterminate, cancelable loading dialog in a static field. Showing first dismisses
 * any earlier one, and cancelling drops the reference.
 */
package cn.bralera.kehu.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 圆形加载框
 */
public class CProgressDialogUtils {

    private static ProgressDialog sDialog;

    public static void showProgressDialog(Activity activity) {
        cancelProgressDialog(activity);
        sDialog = ProgressDialog.show(activity, null, "加载中...", true, true);
    }

    public static void cancelProgressDialog(Activity activity) {
        if (sDialog != null) {
            // Dismisses only when the activity is not finishing, but always forgets the dialog so
            // the next show starts fresh.
            if (sDialog.isShowing() && !activity.isFinishing()) {
                sDialog.dismiss();
            }
            sDialog = null;
        }
    }
}
