/*
 * Derives pregnancy progress from the user's stored yyyyMMdd last-period date. It computes the
 * days and weeks since that date, the expected birth date 280 days later, and a day count between
 * that birth date and today.
 */
package com.telvenor.ylyh.base.pregnant.util;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.model.UserPregnant;
import com.telvenor.ylyh.base.util.DateUtil;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PregnantDateCalculator {
    private static final String TAG = LogUtil.getTag(PregnantDateCalculator.class);

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);

    // "20111115"
    public static UserPregnant getUserPregnant() {
        UserPregnant userPregnant = new UserPregnant();

        // When the device is not in pregnant mode, the returned object keeps all its default field
        // values.
        if (DeviceUtil.isPregnant()) {
            YlyhApplication app = YlyhApplication.getInstance();
            userPregnant.lastYmDate = app.user.lastYMDateStr;
            Date now = new Date();
            userPregnant.badyDevelopDays = DateUtil.daysBetween(now, userPregnant.lastYmDate, dateFormat) + 1;
            userPregnant.pregnantedDate = app.user.pregnantedDate;

            // The due date comes back in AppConstants.DISPLAY_DATE_FORMAT, so the next line must
            // measure it with that same format rather than dateFormat.
            userPregnant.forcastBadyBrithday = calcBirthDate(userPregnant.lastYmDate);
            userPregnant.periodBadyBrithday = DateUtil.daysBetween(userPregnant.forcastBadyBrithday, new Date(), AppConstants.DISPLAY_DATE_FORMAT) + 1;
            // Splits the day count into whole weeks and leftover days; for example, 45 days gives
            // 6 weeks and 3 days.
            userPregnant.pregnantedWeeks = userPregnant.badyDevelopDays / 7;
            userPregnant.pregnantedDays = userPregnant.badyDevelopDays % 7;
        }
        return userPregnant;
    }

    private static String calcBirthDate(String ymLastDate) {
        String result = "";
        Calendar calLast = Calendar.getInstance();

        try {
            calLast.setTime(dateFormat.parse(ymLastDate));
            // 280 days is 40 weeks, and Calendar carries the addition across month and year ends.
            // An unparseable input skips this and returns "".
            calLast.add(Calendar.DAY_OF_YEAR, 280);
            result = AppConstants.DISPLAY_DATE_FORMAT.format(calLast.getTime());
        } catch (ParseException e) {
            // 日期无法解析时返回空字符串
        }
        return result;
    }

}
