/*
 * Drives one horizontal progress dialog held in a static field. Show creates it with a 0 to 100
 * range, setProgress moves the bar, and cancel dismisses and forgets it.
 */
package cn.bralera.kehu.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 水平进度框（下载进度）
 */
public class HProgressDialogUtils {

    private static ProgressDialog sDialog;

    public static void showHorizontalProgressDialog(Context context, String title, boolean cancelable) {
        // Closes any dialog still open, so only one progress bar exists at a time.
        cancel();
        sDialog = new ProgressDialog(context);
        sDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        sDialog.setTitle(title);
        sDialog.setMax(100);
        sDialog.setCancelable(cancelable);
        sDialog.show();
    }

    /**
     * Does nothing when no dialog is open, so progress reported after cancel is dropped; values
     * are percentages of the max of 100.
     */
    public static void setProgress(int progress) {
        if (sDialog != null) {
            sDialog.setProgress(progress);
        }
    }

    public static void cancel() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }
}
