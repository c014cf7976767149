package com.telvenor.ylyh.base.util;

import android.text.TextUtils;

import com.telvenor.ylyh.base.YlyhApplication;

/**
 * The user's test tags of a cycle phase, as sent with food requests.
 */
public class TagHelper {

	/** The phase's tags (user.periodTag0..3) joined by spaces; "" for no phase or no tags. */
	public static String getWeiduTags(YlyhApplication application, int phase) {
		String[][] tags = { application.user.periodTag0, application.user.periodTag1,
				application.user.periodTag2, application.user.periodTag3 };
		if (phase < 0 || phase > 3 || tags[phase] == null) {
			return "";
		}
		return TextUtils.join(" ", tags[phase]);
	}
}
