package com.telvenor.ylyh.base.util;

import android.util.Log;

/**
 * Log tags and error logging. A tag is the class's simple name; tags also serve as fragment tags
 * and action keys, so they are not shortened.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static String getTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
