package com.telvenor.ylyh.base.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.cache.BozhongCache;
import com.telvenor.ylyh.base.cache.NotificationCache;
import com.telvenor.ylyh.base.datamodel.Things;
import com.telvenor.ylyh.base.datamodel.ThingsRepeat;
import com.telvenor.ylyh.base.model.AlarmTime;
import com.telvenor.ylyh.base.model.YMPeriod;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Task reminders through AlarmManager. Each reminder is an AlarmReceiver broadcast whose data is
 * "task:" + the task's type_id: action DYM_TREATMENT for methods (daily at their time, from
 * ThingsManager.getRemindThings) and DYM_TASK for custom tasks (at their time on the days their
 * repeat row gives: once, daily, weekly or monthly from start until end). Only tasks with
 * is_remind set get an alarm. Beside them, from the user's data and at the app's default time
 * (20:30): DYM_EIGHT_HALF_ALARM daily; DYM_WARNING 15, 8, 3, 1 and 0 days before the predicted
 * period; DYM_WARNING_PERIOD on the first day of phases 0 to 3; DYM_EVALUTE_METHOD on the first
 * day of the period, when the last cycle's methods are
 * evaluated (PeriodCalculator.getPeriodIndices); DYM_OVULATIAON_NOTIFICATION on the first day of
 * the ovulation phase and DYM_AFTER_OVULATION_NOTIFICATION the day after ovulation; and
 * DYM_SEED_NOTIFICATION on the plan's seed date (BozhongCache).
 */
public class AlarmScheduler {
	private static final String TAG = LogUtil.getTag(AlarmScheduler.class);
	static final String ACTION_TREATMENT = "DYM_TREATMENT";
	static final String ACTION_TASK = "DYM_TASK";
	/** receiver.AlarmReceiver, named so that this class builds without the receivers. */
	static final String RECEIVER = "com.telvenor.ylyh.base.receiver.AlarmReceiver";

	/**
	 * "H:mm" to hour and minute; 20:30, the app's default time, when it can't be read.
	 */
	public static AlarmTime parseAlarmTime(String doTime) {
		AlarmTime time = new AlarmTime();
		time.hour = 20;
		time.minute = 30;
		try {
			String[] parts = doTime.trim().split(":");
			int hour = Integer.parseInt(parts[0].trim());
			int minute = Integer.parseInt(parts[1].trim());
			if (hour >= 0 && hour < 24 && minute >= 0 && minute < 60) {
				time.hour = hour;
				time.minute = minute;
			}
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
		return time;
	}

	/**
	 * Cancels the reminder of every task the current user has, reminded or not.
	 */
	public static void cancelAllReminders(Context context) {
		List<Things> all = ThingsManager.getInstance().queryAllThings();
		if (all == null) {
			return;
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (Things things : all) {
			PendingIntent pi = reminderIntent(context, isCustomTask(things) ? ACTION_TASK : ACTION_TREATMENT, things.type_id);
			am.cancel(pi);
			pi.cancel();
		}
	}

	/**
	 * Sets each reminded task's alarm at its next time from now.
	 */
	public static void scheduleRepeatingReminders(Context context, YlyhApplication application) {
		scheduleReminders(context, Calendar.getInstance());
	}

	/**
	 * After a reminder went off: the reminders again from now on, so the one that went off moves to
	 * its next day and those still due today stay.
	 */
	public static void scheduleTomorrowReminders(Context context) {
		scheduleReminders(context, Calendar.getInstance());
	}

	/**
	 * Cancels every reminder and sets them again from the stored tasks.
	 */
	public static void rescheduleAlarms(Context context, YlyhApplication application) {
		cancelAllReminders(context);
		scheduleRepeatingReminders(context, application);
	}

	/**
	 * True when no notification of this type (and dependDate, when not empty) is stored yet.
	 */
	public static boolean isNotInCache(String type, String dependDate) {
		return NotificationCache.getInstance().findNotification(type, dependDate) == null;
	}

	private static void scheduleReminders(Context context, Calendar from) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		List<Things> remindThings = ThingsManager.getInstance().getRemindThings();
		if (remindThings != null) {
			for (Things things : remindThings) {
				if (things.is_remind && !isCustomTask(things)) {
					AlarmTime at = parseAlarmTime(things.doTime);
					long time = nextTime(null, null, at, 1, 0, 0, from);
					am.set(AlarmManager.RTC_WAKEUP, time, reminderIntent(context, ACTION_TREATMENT, things.type_id));
				}
			}
		}
		for (ThingsRepeat repeat : queryCustomTaskRepeats()) {
			Things things = ThingsLoader.loadThings(repeat.task_id, "customtask");
			if (things == null || !things.is_remind) {
				continue;
			}
			AlarmTime at = parseAlarmTime(things.doTime);
			long time = nextTime(repeat.start, repeat.end, at, repeat.is_repeat, repeat.week, repeat.month, from);
			if (time > 0) {
				am.set(AlarmManager.RTC_WAKEUP, time, reminderIntent(context, ACTION_TASK, things.type_id));
			}
		}
		scheduleWarnings(context, am, from);
	}

	/** The alarms of the user's data (see the class comment); one that has no next day is cancelled. */
	private static void scheduleWarnings(Context context, AlarmManager am, Calendar from) {
		YlyhApplication app = YlyhApplication.getInstance();
		if (app.user == null) {
			return;
		}
		AlarmTime at = parseAlarmTime("");
		am.setRepeating(AlarmManager.RTC_WAKEUP, nextTime(null, null, at, 1, 0, 0, from), AlarmManager.INTERVAL_DAY,
				warningIntent(context, "DYM_EIGHT_HALF_ALARM", null, 0));
		YMPeriod period = app.user.ymPeriod;
		for (int days : new int[] { 15, 8, 3, 1, 0 }) {
			set(am, warningIntent(context, "DYM_WARNING", Uri.fromParts("warning", String.valueOf(days), null), 0),
					nextDay(period, from, at, days, 0));
		}
		for (int phase = 0; phase < 4; phase++) {
			set(am, warningIntent(context, "DYM_WARNING_PERIOD", null, phase), nextDay(period, from, at, 0, phase));
		}
		set(am, warningIntent(context, "DYM_EVALUTE_METHOD", null, 0), nextDay(period, from, at, 0, 0));
		set(am, warningIntent(context, "DYM_OVULATIAON_NOTIFICATION", null, 0), nextDay(period, from, at, 0, 2));
		set(am, warningIntent(context, "DYM_AFTER_OVULATION_NOTIFICATION", null, 0), nextDay(period, from, at, -1, -1));
		String seedDate = null;
		try {
			seedDate = BozhongCache.getInstance().getSeedDate();
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
		set(am, warningIntent(context, "DYM_SEED_NOTIFICATION", null, 0),
				TextUtils.isEmpty(seedDate) ? -1 : nextTime(seedDate, null, at, 0, 0, 0, from));
	}

	/**
	 * The first time at or after from, at the given hour and minute, on a day that lies daysBefore
	 * days before the first day of the given phase; phase -1 means the day of ovulation. -1 without
	 * a period.
	 */
	static long nextDay(YMPeriod period, Calendar from, AlarmTime at, int daysBefore, int phase) {
		if (period == null || period.periodDays <= 0 || period.lastYMStartDate == null) {
			return -1;
		}
		Calendar day = (Calendar) from.clone();
		for (int i = 0; i <= period.periodDays + 1; i++, day.add(Calendar.DAY_OF_YEAR, 1)) {
			Calendar target = (Calendar) day.clone();
			target.add(Calendar.DAY_OF_YEAR, daysBefore);
			String date = AppConstants.DATE_FORMAT.format(target.getTime());
			int[] state = PeriodCalculator.getPeriodState(date, period);
			boolean match = phase < 0 ? Math.floorMod(PeriodCalculator.daysBetween(period.lastYMStartDate, date),
					period.periodDays) == period.periodDays - PeriodCalculator.LUTEAL_DAYS : state[0] == phase && state[1] == 1;
			long time = match ? nextTime(AppConstants.DATE_FORMAT.format(day.getTime()), null, at, 0, 0, 0, from) : -1;
			if (time > 0) {
				return time;
			}
		}
		return -1;
	}

	private static void set(AlarmManager am, PendingIntent pi, long time) {
		if (time > 0) {
			am.set(AlarmManager.RTC_WAKEUP, time, pi);
		} else {
			am.cancel(pi);
		}
	}

	/** One PendingIntent per action, data and phase (the request code, as extras don't tell them apart). */
	private static PendingIntent warningIntent(Context context, String action, Uri data, int phase) {
		Intent intent = new Intent(action, data);
		intent.setClassName(context, RECEIVER);
		intent.putExtra("period", phase);
		return PendingIntent.getBroadcast(context, phase, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/** The current user's active custom task repeat rows that have not ended. */
	private static List<ThingsRepeat> queryCustomTaskRepeats() {
		YlyhApplication application = YlyhApplication.getInstance();
		try {
			return ThingsManager.repeatDao.queryBuilder().where().eq("uid", application.user.suid).and()
					.eq("status", 1).and().eq("task_type", "customtask").and()
					.ge("end", AppConstants.DATE_FORMAT.format(new Date())).query();
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
		return new ArrayList<ThingsRepeat>();
	}

	/**
	 * The first time at or after from, at the given hour and minute, on a day from start (yyyyMMdd,
	 * none = any) to end (none = open) that the rule takes: only start when isRepeat is 0, the
	 * start's weekday when week is 1, its day of month when month is 1, else every day. -1 when
	 * there is none.
	 */
	static long nextTime(String start, String end, AlarmTime at, int isRepeat, int week, int month, Calendar from) {
		try {
			Calendar first = Calendar.getInstance();
			if (!TextUtils.isEmpty(start)) {
				first.setTime(AppConstants.DATE_FORMAT.parse(start));
			}
			first.set(Calendar.HOUR_OF_DAY, at.hour);
			first.set(Calendar.MINUTE, at.minute);
			first.set(Calendar.SECOND, 0);
			first.set(Calendar.MILLISECOND, 0);
			Calendar day = (Calendar) first.clone();
			if (isRepeat == 0) {
				return day.before(from) ? -1 : day.getTimeInMillis();
			}
			// a monthly rule may skip short months, so look ahead a little over a year
			for (int i = 0; i < 400 && (day.before(from)
					|| (week == 1 && day.get(Calendar.DAY_OF_WEEK) != first.get(Calendar.DAY_OF_WEEK))
					|| (month == 1 && day.get(Calendar.DAY_OF_MONTH) != first.get(Calendar.DAY_OF_MONTH))); i++) {
				day.add(Calendar.DAY_OF_YEAR, 1);
			}
			if (day.before(from) || (!TextUtils.isEmpty(end)
					&& AppConstants.DATE_FORMAT.format(day.getTime()).compareTo(end) > 0)) {
				return -1;
			}
			return day.getTimeInMillis();
		} catch (Exception e) {
			return -1;
		}
	}

	private static boolean isCustomTask(Things things) {
		return "customtask".equals(things.type);
	}

	private static PendingIntent reminderIntent(Context context, String action, String taskId) {
		Intent intent = new Intent(action, Uri.fromParts("task", taskId == null ? "" : taskId, null));
		intent.setClassName(context, RECEIVER);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
