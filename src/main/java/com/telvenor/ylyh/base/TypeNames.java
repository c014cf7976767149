package com.telvenor.ylyh.base;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Method type filters of the method store, in display order (type id to name). Each id has a
 * drawable categorytag&lt;id&gt;; type 4 is sent together with the hidden type 5.
 */
public final class TypeNames {

    public static final Map<Integer, String> defaultNames = new LinkedHashMap<Integer, String>();
    /** The categories shown in pregnancy-preparation mode. */
    public static final Map<Integer, String> preparePregnancyNames = new LinkedHashMap<Integer, String>();

    static {
        defaultNames.put(1, "理疗");
        defaultNames.put(2, "药膳");
        defaultNames.put(3, "偏方");
        defaultNames.put(4, "健康任务");
        preparePregnancyNames.put(1, "理疗");
        preparePregnancyNames.put(2, "食疗");
        preparePregnancyNames.put(4, "孕备任务");
    }

    private TypeNames() {
    }
}
