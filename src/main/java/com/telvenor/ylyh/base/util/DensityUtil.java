/*
 * Converts dp lengths to whole pixels using the display's density factor, and names the density
 * bucket of the display by comparing its dpi with the platform's bucket limits, lowest first.
 */
package com.telvenor.ylyh.base.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp to pixel conversion and the screen density bucket.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel, e.g. 3 dp at
        // density 1.5 gives 4.5 + 0.5, so 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The density bucket name, e.g. "hdpi". */
    public static String getDensity(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // Each limit is inclusive, so a dpi between two buckets takes the higher name; for
        // example, 400 dpi gives "xxhdpi".
        if (dpi <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }
}
