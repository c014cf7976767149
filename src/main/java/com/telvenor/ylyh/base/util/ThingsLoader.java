package com.telvenor.ylyh.base.util;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.Things;

/**
 * Loads one of the current user's tasks by its parts. The Things id is uid + type + task id
 * (see ThingsManager).
 */
public class ThingsLoader {
	private static final String TAG = LogUtil.getTag(ThingsLoader.class);

	/**
	 * Returns null when there is no such task or the query fails.
	 */
	public static Things loadThings(String taskId, String type) {
		YlyhApplication application = YlyhApplication.getInstance();
		try {
			return application.dbHelper.getThingsDao().queryForId(
					application.user.suid + type + taskId);
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
		return null;
	}
}
