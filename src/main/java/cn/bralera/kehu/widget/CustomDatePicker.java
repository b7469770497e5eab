/*
 * Shows a dialog of NumberPickers for choosing a day between a start and an end time, optionally
 * with hour and minute, and passes the result to a ResultHandler as yyyy-MM-dd HH:mm text. The
 * constructor expands the range into one midnight Date per day. show labels those days and
 * preselects the given time. On confirm, selectedTime combines the picked day, hour and minute and
 * clamps the result into the range. showSpecificTime and setIsLoop affect only pickers built by
 * later show calls.
 */
package cn.bralera.kehu.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 时间选择器：日期、时、分，范围为 start 到 end，选中后以 yyyy-MM-dd HH:mm 回调
 */
public class CustomDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private Context mContext;
    private ResultHandler mHandler;
    private Date mStart;
    private Date mEnd;
    /**
     * One entry per calendar day at 00:00, from the start day through the end day; day picker
     * value i selects entry i.
     */
    private List<Date> mDays = new ArrayList<>();
    private boolean isShowTime = false;
    private boolean isLoop = false;

    private NumberPicker mDayPicker;
    private NumberPicker mHourPicker;
    private NumberPicker mMinutePicker;

    public CustomDatePicker(Context context, ResultHandler handler, String start, String end) {
        mContext = context;
        mHandler = handler;
        mStart = parse(start);
        // A start or end that does not parse falls back to the current time, giving a range that
        // starts or ends now.
        mEnd = parse(end);
        Calendar day = dayOf(mStart);
        // The end day is included because its midnight is not after mEnd. E.g. start on day D at
        // 14:30 and end on day D+2 at 09:00 yield three entries: D, D+1 and D+2.
        while (!day.getTime().after(mEnd)) {
            mDays.add(day.getTime());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    public void showSpecificTime(boolean show) {
        isShowTime = show;
    }

    public void setIsLoop(boolean loop) {
        isLoop = loop;
    }

    public void show(String time) {
        Calendar selected = Calendar.getInstance();
        selected.setTime(parse(time));
        String[] labels = new String[mDays.size()];
        int dayIndex = 0;
        // Keeps the last day whose midnight is not after the selected time, which is the selected
        // day. A time before the range leaves index 0, and one after it picks the last day.
        for (int i = 0; i < mDays.size(); i++) {
            labels[i] = new SimpleDateFormat("MM月dd日 E", Locale.CHINA).format(mDays.get(i));
            if (!mDays.get(i).after(selected.getTime())) {
                dayIndex = i;
            }
        }
        mDayPicker = picker(0, mDays.size() - 1, dayIndex);
        mDayPicker.setDisplayedValues(labels);
        // Hour and minute are preset from the selected time even when hidden; selectedTime reads
        // them only if isShowTime.
        mHourPicker = picker(0, 23, selected.get(Calendar.HOUR_OF_DAY));
        mMinutePicker = picker(0, 59, selected.get(Calendar.MINUTE));

        LinearLayout layout = new LinearLayout(mContext);
        layout.addView(mDayPicker);
        // With only the day wheel shown, the result is that day's midnight, which for the first
        // day clamps up to mStart.
        if (isShowTime) {
            layout.addView(mHourPicker);
            layout.addView(mMinutePicker);
        }
        new AlertDialog.Builder(mContext)
                .setTitle("选择出发时间")
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mHandler.handle(mFormat.format(selectedTime()));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private NumberPicker picker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(mContext);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Wrapping lets the wheel pass from the last value back to the first; it uses isLoop as it
        // was when show ran.
        picker.setWrapSelectorWheel(isLoop);
        return picker;
    }

    /**
     * 选中的时间，限制在可选范围内
     */
    private Date selectedTime() {
        Calendar c = Calendar.getInstance();
        c.setTime(mDays.get(mDayPicker.getValue()));
        if (isShowTime) {
            c.set(Calendar.HOUR_OF_DAY, mHourPicker.getValue());
            c.set(Calendar.MINUTE, mMinutePicker.getValue());
        }
        // Clamps the result. E.g. start at 14:30 and 09:00 picked on that day gives 14:30, and a
        // time past mEnd gives mEnd.
        if (c.getTime().before(mStart)) {
            return mStart;
        }
        return c.getTime().after(mEnd) ? mEnd : c.getTime();
    }

    /**
     * Truncates to midnight in the default time zone, so stepping and comparisons work by calendar
     * day.
     */
    private Calendar dayOf(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * Any text not in yyyy-MM-dd HH:mm form becomes the current time instead of raising an error.
     */
    private Date parse(String time) {
        try {
            return mFormat.parse(time);
        } catch (ParseException e) {
            return new Date();
        }
    }
}
