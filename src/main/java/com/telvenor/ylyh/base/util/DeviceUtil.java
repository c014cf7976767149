package com.telvenor.ylyh.base.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.cache.StatusCache;
import com.telvenor.ylyh.base.datamodel.User;
import com.telvenor.ylyh.base.datamodel.Userybinfo;
import com.telvenor.ylyh.base.model.Constellation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Device facts, the user's state as the screens ask for it, the build's variant switches, and
 * small list and date helpers.
 */
public final class DeviceUtil {
    private static final String TAG = LogUtil.getTag(DeviceUtil.class);

    /**
     * Zodiac signs from Capricorn's end of year; SIGN_START_DAY[i] is the day of month i+1 on which
     * SIGNS[(i+1) % 12] starts (Aquarius 1.20, ..., Capricorn 12.22).
     */
    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
            "处女座", "天秤座", "天蝎座", "射手座"};
    private static final int[] SIGN_START_DAY = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    private DeviceUtil() {
    }

    // ---- device

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The active network's type name, e.g. "WIFI"; "" when offline. */
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() ? info.getTypeName() : "";
    }

    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    public static boolean isMainlandChina(Context context) {
        return "CN".equals(context.getResources().getConfiguration().locale.getCountry());
    }

    // ---- user state

    public static boolean isMale() {
        User user = YlyhApplication.getInstance().user;
        return user != null && user.gender == 1;
    }

    public static boolean isPregnant() {
        User user = YlyhApplication.getInstance().user;
        return user != null && !TextUtils.isEmpty(user.pregnantedDate);
    }

    public static boolean isPregnant(Context context) {
        return isPregnant();
    }

    public static boolean isDiseaseTestDone() {
        return StatusCache.getInstance().getUserYbTest() != null;
    }

    /** True once the plan's expected sowing date (Userybinfo.expect_time) has come. */
    public static boolean isBozhong(YlyhApplication application) {
        if (application.user == null) {
            return false;
        }
        try {
            List<Userybinfo> infos = application.dbHelper.getUserYbInfoDao().queryForEq("uid", application.user.suid);
            return infos != null && infos.size() > 0 && !TextUtils.isEmpty(infos.get(0).expect_time)
                    && infos.get(0).expect_time.compareTo(DateUtil.getTodayDate()) <= 0;
        } catch (java.sql.SQLException e) {
            LogUtil.e(TAG, "isBozhong: " + e);
            return false;
        }
    }

    /** The love page may fetch new content one hour after the last send. */
    public static boolean canRefresh() {
        return System.currentTimeMillis() / 1000 >= YlyhApplication.getInstance().preferences.getLastLoveTime() + 60 * 60L;
    }

    /** Full years since a birthday written as yyyy-MM-dd or yyyyMMdd; 0 when it does not parse. */
    public static int calculateAge(String birthday) {
        try {
            Calendar birth = Calendar.getInstance();
            birth.setTime(new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).parse(birthday.replaceAll("\\D", "")));
            Calendar now = Calendar.getInstance();
            int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                    && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
            return age;
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- variant switches of this build: the base app, sending statistics

    public static boolean isAppInfoAllowed(Context context) {
        return true;
    }

    public static boolean isStatEnabled(Context context) {
        return true;
    }

    public static boolean isPartnerChannel(Context context) {
        return false;
    }

    public static boolean isPregnancyApp(Context context) {
        return false;
    }

    public static boolean isPregnancyMode(Context context) {
        return false;
    }

    public static boolean isOvulationMode(Context context) {
        return false;
    }

    public static boolean isLimitedMode(Context context) {
        return false;
    }

    public static boolean isLimitedDevice() {
        return false;
    }

    public static boolean isBlueTheme(Context context) {
        return false;
    }

    public static boolean shouldSkipLocalContent(Context context) {
        return false;
    }

    public static boolean isEmphasisHidden() {
        return false;
    }

    public static boolean shouldHideTestButtons() {
        return false;
    }

    // ---- plan dates

    /**
     * Birth dates for a sowing date (AppConstants.DATE_FORMAT): the earliest, the latest and the
     * most likely, 36, 40 and 38 weeks after it.
     */
    public static String[] computeDates(String seedDate) {
        String[] dates = new String[3];
        int[] weeks = {36, 40, 38};
        try {
            Date seed = AppConstants.DATE_FORMAT.parse(seedDate);
            for (int i = 0; i < 3; i++) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(seed);
                calendar.add(Calendar.DATE, weeks[i] * 7);
                dates[i] = AppConstants.DATE_FORMAT.format(calendar.getTime());
            }
        } catch (ParseException e) {
            String today = DateUtil.getTodayDate();
            dates[0] = dates[1] = dates[2] = today;
        }
        return dates;
    }

    /** The month of a date as "M月". */
    public static String formatShortDate(String date) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(AppConstants.DATE_FORMAT.parse(date));
            return (calendar.get(Calendar.MONTH) + 1) + "月";
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * The zodiac signs from the first date to the second, in order, each with its date span; the
     * one holding the third date is the most likely.
     */
    public static List<Constellation> getConstellations(int fromMonth, int fromDay, int toMonth, int toDay,
            int likelyMonth, int likelyDay) {
        List<Constellation> result = new ArrayList<>();
        int first = signIndex(fromMonth, fromDay);
        int last = signIndex(toMonth, toDay);
        int likely = signIndex(likelyMonth, likelyDay);
        for (int i = first; ; i = (i + 1) % 12) {
            int startMonth = i + 1;
            int endMonth = i == 11 ? 1 : i + 2;
            String span = startMonth + "." + SIGN_START_DAY[i] + "-" + endMonth + "." + (SIGN_START_DAY[(i + 1) % 12] - 1);
            result.add(new Constellation(SIGNS[(i + 1) % 12], span, i == likely));
            if (i == last) {
                break;
            }
        }
        return result;
    }

    /** Index i such that the date falls in the sign starting on month i+1 (Capricorn from 12.22 is 11). */
    private static int signIndex(int month, int day) {
        int i = month - 1;
        return day >= SIGN_START_DAY[i] ? i : (i + 11) % 12;
    }

    // ---- lists

    public static int toNotificationId(String key) {
        return key != null ? key.hashCode() : 0;
    }

    /** Items of the first list that are also in the second, in the first list's order. */
    public static List<Integer> intersect(List<Integer> first, List<Integer> second) {
        List<Integer> result = new ArrayList<>();
        if (first != null && second != null) {
            for (Integer id : first) {
                if (second.contains(id)) {
                    result.add(id);
                }
            }
        }
        return result;
    }

    /** The ids as a list; null gives an empty list. */
    public static ArrayList<Integer> toIntegerList(int[] ids) {
        ArrayList<Integer> result = new ArrayList<>();
        if (ids != null) {
            for (int id : ids) {
                result.add(id);
            }
        }
        return result;
    }

    public static int[] toIntArray(List<Integer> ids) {
        int[] result = new int[ids != null ? ids.size() : 0];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    public static List<String> toStringList(String[] texts) {
        List<String> result = new ArrayList<>();
        for (String text : texts) {
            result.add(text);
        }
        return result;
    }

    public static String join(List<String> texts, String separator) {
        return TextUtils.join(separator, texts);
    }
}
