package com.telvenor.ylyh.base.util;

import android.content.Context;

import com.telvenor.ylyh.base.model.YMResult;

/**
 * Display name of a menstrual-type (tizhi) code.
 */
public class TizhiNameUtil {

	/** The type's name from its result texts, or "" for an unknown code. */
	public static String getTizhiName(String code, Context context) {
		YMResult result = YMResultUtil.getResult(code);
		return result != null && result.yimaName != null ? result.yimaName : "";
	}
}
