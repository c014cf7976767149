package com.telvenor.ylyh.base.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * Avatar URLs and the small HTML legends shown beside pictures and test options.
 */
public class AvatarUtil {

	/**
	 * The avatar at url in the given pixel size, asked for with a "size" query parameter; a
	 * picture on the device (not http) as it is. Null for an empty url.
	 */
	public static String getAvatarUrl(Context context, String url, String size) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		if (TextUtils.isEmpty(size) || !url.startsWith("http")) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + "size=" + size;
	}

	/**
	 * One line per option, numbered from 1 in the order of the answer buttons, e.g.
	 * "<b>1</b> 从未发生过<br/><b>2</b> ...". Null for no texts.
	 */
	public static String buildLegendHtml(Context context, String[] texts) {
		if (texts == null || texts.length == 0) {
			return null;
		}
		StringBuilder html = new StringBuilder();
		for (int i = 0; i < texts.length; i++) {
			if (i > 0) {
				html.append("<br/>");
			}
			html.append("<b>").append(i + 1).append("</b> ").append(TextUtils.htmlEncode(texts[i]));
		}
		return html.toString();
	}
}
