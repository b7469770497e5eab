/*
 * Formats the current time and converts date strings into Unix-second timestamps, using
 * Locale.CHINA and the device's default time zone.
 */
package cn.bralera.kehu.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /**
     * 时间字符串转为秒级时间戳，为空或无法解析时返回 null
     */
    public static String getTimestamp(String time, String format) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        try {
            // Dividing the epoch milliseconds by 1000 truncates; e.g. 1700000000999 ms becomes
            // "1700000000".
            return String.valueOf(new SimpleDateFormat(format, Locale.CHINA).parse(time).getTime() / 1000);
        } catch (ParseException e) {
            return null;
        }
    }
}
