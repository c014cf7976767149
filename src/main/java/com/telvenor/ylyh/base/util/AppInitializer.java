package com.telvenor.ylyh.base.util;

import com.telvenor.ylyh.base.YlyhApplication;

/**
 * Sets up what depends on the current user, at start and after a login changed the user: the
 * task store (ThingsManager's DAOs) and the user's task reminders.
 */
public class AppInitializer {

	public static void init() {
		YlyhApplication app = YlyhApplication.getInstance();
		ThingsManager.getInstance();
		if (app.user != null) {
			AlarmScheduler.rescheduleAlarms(app, app);
		}
	}
}
