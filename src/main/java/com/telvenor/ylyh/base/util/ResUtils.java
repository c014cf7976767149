/*
 * Finds drawable and color ids by resource name in the app's own package; getIdentifier returns 0
 * when no such resource exists.
 */
package com.telvenor.ylyh.base.util;

import android.content.Context;

/**
 * Resource ids looked up by name.
 */
public class ResUtils {

	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static int getColorId(Context context, String name) {
		return context.getResources().getIdentifier(name, "color", context.getPackageName());
	}
}
