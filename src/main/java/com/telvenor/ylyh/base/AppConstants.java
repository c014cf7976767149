package com.telvenor.ylyh.base;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shared formats and tables. Stored dates are yyyyMMdd; the display formats are for text only.
 */
public final class AppConstants {

    public static final long DAY_MILLIS = 86400000L;

    /** Stored day, e.g. 20150307 (Record.date, User.lastYMDateStr). */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.US);
    public static final SimpleDateFormat RECORD_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.US);
    public static final SimpleDateFormat DAY_KEY_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.US);
    /** Month key, read back with Integer.valueOf. */
    public static final SimpleDateFormat GROUP_KEY_FORMAT = new SimpleDateFormat("yyyyMM", Locale.US);
    public static final SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat("M", Locale.US);
    public static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("d", Locale.US);
    /** Dates typed or picked in a field, e.g. 2015-03-07. */
    public static final SimpleDateFormat DISPLAY_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final SimpleDateFormat PICKER_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final SimpleDateFormat TEXT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static final SimpleDateFormat SHORT_DATE_FORMAT = new SimpleDateFormat("M月d日", Locale.CHINA);
    public static final SimpleDateFormat LOG_DATE_FORMAT = new SimpleDateFormat("M月d日", Locale.CHINA);
    public static final SimpleDateFormat GREETING_DATE_FORMAT = new SimpleDateFormat("M月d日", Locale.CHINA);
    public static final SimpleDateFormat DISPLAY_FORMAT = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA);
    public static final SimpleDateFormat TITLE_DATE_FORMAT = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA);
    public static final SimpleDateFormat START_DATE_FORMAT = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA);
    public static final SimpleDateFormat PLAN_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.US);

    /**
     * Menstrual-test tag ids that lead the tag list of each phase: menses, after menses,
     * ovulation, before menses (the tagIDs of YlyhQuestion.json).
     */
    public static final List<Integer> MENSES_TAG_IDS = Arrays.asList(1, 2, 3);
    public static final List<Integer> AFTER_MENSES_TAG_IDS = Arrays.asList(5, 7);
    public static final List<Integer> OVULATION_TAG_IDS = Arrays.asList(4, 8);
    public static final List<Integer> BEFORE_MENSES_TAG_IDS = Arrays.asList(6, 9);

    /** Result picture per menstrual-type code (the codes of res/raw/ymresult.json). */
    public static final Map<String, Integer> RESULT_LOGOS = new HashMap<String, Integer>();

    static {
        RESULT_LOGOS.put("A", R.drawable.ymtype_a);
        RESULT_LOGOS.put("B", R.drawable.ymtype_b);
        RESULT_LOGOS.put("C", R.drawable.ymtype_c);
        RESULT_LOGOS.put("Z", R.drawable.ymtype_z);
    }

    private AppConstants() {
    }
}
