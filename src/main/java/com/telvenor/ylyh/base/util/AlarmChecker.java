package com.telvenor.ylyh.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.MyTreatmentRecord;
import com.telvenor.ylyh.base.model.YMPeriod;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Checks behind the reminders: whether a task was already reminded on a day, and which finished
 * methods wait for an evaluation. The phases to evaluate are PeriodCalculator.getPeriodIndices,
 * the three phases just before today's; their days run from getSpan()[0] to getSpan()[1].
 */
public class AlarmChecker {
	private static final String TAG = LogUtil.getTag(AlarmChecker.class);
	private static final String PREFS = "alarm_checker";

	/**
	 * True when the task was already reminded on date. Otherwise the date is noted for it and
	 * false is returned, so only the first alarm of a day notifies.
	 */
	public static synchronized boolean isAlarmTriggered(YlyhApplication app, String taskId, String date) {
		SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (TextUtils.equals(prefs.getString(taskId, null), date)) {
			return true;
		}
		prefs.edit().putString(taskId, date).commit();
		return false;
	}

	/**
	 * The current user's finished methods of the given phases, finished within those phases' days.
	 * Empty when there is no period or nothing to evaluate, null if the query fails.
	 */
	public static List<MyTreatmentRecord> getTreatmentRecords(int[] periodIndices, YlyhApplication app) {
		List<MyTreatmentRecord> records = new ArrayList<MyTreatmentRecord>();
		String[] span = getSpan(app);
		if (span == null) {
			return records;
		}
		try {
			QueryBuilder<MyTreatmentRecord, Integer> builder = app.dbHelper.getMyTreatmentRecordDao().queryBuilder();
			whereInSpan(builder.where(), app, periodIndices, span);
			records = builder.query();
		} catch (Exception e) {
			e.getLocalizedMessage();
			records = null;
		}
		return records;
	}

	/**
	 * Removes the evaluated method's records of those phases, so it is not offered again.
	 */
	public static void removeEvaluatedTreatment(int[] periodIndices, YlyhApplication app, String treatmentId) {
		String[] span = getSpan(app);
		if (span == null) {
			return;
		}
		try {
			DeleteBuilder<MyTreatmentRecord, Integer> builder = app.dbHelper.getMyTreatmentRecordDao().deleteBuilder();
			whereInSpan(builder.where(), app, periodIndices, span).and().eq("treatmentID", treatmentId);
			builder.delete();
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
	}

	/**
	 * The days of the phases under evaluation as text, e.g. "3月1日-3月24日"; null without a
	 * period.
	 */
	public static String getPeriodTime() {
		String[] span = getSpan(YlyhApplication.getInstance());
		if (span == null) {
			return null;
		}
		try {
			return AppConstants.SHORT_DATE_FORMAT.format(AppConstants.DATE_FORMAT.parse(span[0])) + "-"
					+ AppConstants.SHORT_DATE_FORMAT.format(AppConstants.DATE_FORMAT.parse(span[1]));
		} catch (Exception e) {
			return null;
		}
	}

	private static Where<MyTreatmentRecord, Integer> whereInSpan(Where<MyTreatmentRecord, Integer> where,
			YlyhApplication app, int[] periodIndices, String[] span) throws java.sql.SQLException {
		List<Integer> phases = new ArrayList<Integer>();
		for (int index : periodIndices) {
			phases.add(index);
		}
		return where.eq("uid", app.user.suid).and().in("peroid", phases).and().ge("finishTime", span[0]).and()
				.le("finishTime", span[1]);
	}

	/**
	 * {first, last} yyyyMMdd day of the three phases before today's phase, or null without a
	 * period.
	 */
	private static String[] getSpan(YlyhApplication app) {
		YMPeriod period = app.user == null ? null : app.user.ymPeriod;
		String today = AppConstants.DATE_FORMAT.format(new Date());
		int[] state = PeriodCalculator.getPeriodState(today, period);
		if (state[0] < 0) {
			return null;
		}
		int[] lengths = PeriodCalculator.getPeriodDays(today, period);
		int days = 0;
		for (int index : PeriodCalculator.getPeriodIndices(today, period)) {
			days += lengths[index];
		}
		Calendar last = Calendar.getInstance();
		last.add(Calendar.DAY_OF_YEAR, -state[1]);
		Calendar first = (Calendar) last.clone();
		first.add(Calendar.DAY_OF_YEAR, 1 - days);
		return new String[] { AppConstants.DATE_FORMAT.format(first.getTime()),
				AppConstants.DATE_FORMAT.format(last.getTime()) };
	}
}
