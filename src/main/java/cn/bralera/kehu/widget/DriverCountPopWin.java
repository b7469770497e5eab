/*
 * Popup offering three driver-count choices, all reporting to the single click listener the caller
 * passes. It spans the full width, is focusable and has a white background. When dismissed, it
 * resets the activity window's alpha to 1.
 */
package cn.bralera.kehu.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.bralera.kehu.R;
import cn.bralera.kehu.utils.Util;

/**
 * 选择司机数量的弹窗，关闭时恢复窗口透明度
 */
public class DriverCountPopWin extends PopupWindow {

    public DriverCountPopWin(final Activity activity, View.OnClickListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.popwin_drivercount, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.popwin_drivercount_one).setOnClickListener(listener);
        view.findViewById(R.id.popwin_drivercount_two).setOnClickListener(listener);
        view.findViewById(R.id.popwin_drivercount_three).setOnClickListener(listener);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes any dimming the caller applied with Util.backgroundAlpha, whichever way
                // the popup closes.
                Util.backgroundAlpha(activity, 1f);
            }
        });
    }
}
