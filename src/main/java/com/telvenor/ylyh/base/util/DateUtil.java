package com.telvenor.ylyh.base.util;

import com.telvenor.ylyh.base.AppConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Day arithmetic. daysBetween gives first minus second in whole days (the millisecond difference
 * cut toward zero); a date string that does not parse with the given format counts as 0 days.
 */
public final class DateUtil {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private DateUtil() {
    }

    public static int daysBetween(Date first, Date second) {
        return (int) ((first.getTime() - second.getTime()) / DAY_MILLIS);
    }

    public static int daysBetween(Date first, String second, SimpleDateFormat format) {
        try {
            return daysBetween(first, format.parse(second));
        } catch (ParseException e) {
            return 0;
        }
    }

    public static int daysBetween(String first, Date second, SimpleDateFormat format) {
        try {
            return daysBetween(format.parse(first), second);
        } catch (ParseException e) {
            return 0;
        }
    }

    public static int daysBetween(String first, String second, SimpleDateFormat format) {
        try {
            return daysBetween(format.parse(first), format.parse(second));
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Today in AppConstants.DATE_FORMAT, the form record ids end with. */
    public static String getTodayDate() {
        return AppConstants.DATE_FORMAT.format(new Date());
    }

    public static Date getFirstDayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /** Column of the date in a week that starts on Sunday: Sunday 0 to Saturday 6. */
    public static int getDayOfWeekIndex(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }
}
