/*
 * Reads a string entry from this app's manifest meta-data, returning null when the context or key
 * is null, the package lookup fails, there is no meta-data, or the key is absent.
 */
package com.telvenor.ylyh.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class AppMetaDataReader {

	public static String getMetaDataString(Context ctx, String key) {
		String result = null;
		if (ctx != null && key != null) {
			try {
				ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
						PackageManager.GET_META_DATA);

				Bundle metaData = appInfo != null ? appInfo.metaData : null;
				if (metaData != null) {
					result = metaData.getString(key);
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return result;
	}
}
