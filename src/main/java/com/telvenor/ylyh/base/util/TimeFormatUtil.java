package com.telvenor.ylyh.base.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows a server timestamp (seconds) relative to now, e.g. "3分钟前"; older than a week as a date.
 */
public final class TimeFormatUtil {

    private TimeFormatUtil() {
    }

    public static String format(Context context, long seconds) {
        long diff = System.currentTimeMillis() / 1000 - seconds;
        if (diff < 60) {
            return "刚刚";
        } else if (diff < 3600) {
            return diff / 60 + "分钟前";
        } else if (diff < 86400) {
            return diff / 3600 + "小时前";
        } else if (diff < 7 * 86400) {
            return diff / 86400 + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000));
    }
}
