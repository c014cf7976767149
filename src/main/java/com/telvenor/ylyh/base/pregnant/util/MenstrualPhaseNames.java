/*
 * Maps a menstrual phase type number to its localized name, read from string resources through the
 * given Context.
 */
package com.telvenor.ylyh.base.pregnant.util;

import android.content.Context;

import com.telvenor.ylyh.base.R;

/**
 * description：月经期相名称
 */

public final class MenstrualPhaseNames {
    /**
     * 根据月经期类型获取月经期相名称
     */
    public static String getPhaseName(Context context, int menstrualPhaseType) {
        // Any type outside 0 to 4 matches no case and returns this empty string.
        String s = "";
        switch (menstrualPhaseType) {
            case 0:
                s = context.getString(R.string.xingjingqi);
                break;
            case 1:
                s = context.getString(R.string.jinghouqi);
                break;
            case 2:
                s = context.getString(R.string.pailuanqi);
                break;
            case 3:
                s = context.getString(R.string.jingqianqi);
                break;
            // Type 4 reuses the same resource as type 0.
            case 4:
                s = context.getString(R.string.xingjingqi);
                break;
        }
        return s;
    }
}
