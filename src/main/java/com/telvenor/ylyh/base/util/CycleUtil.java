package com.telvenor.ylyh.base.util;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.Record;
import com.telvenor.ylyh.base.model.YMPeriod;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Ovulation-day helpers on the user's cycle (ovulation is 14 days before the next period, see
 * PeriodCalculator) and the ovulation-test records.
 */
public class CycleUtil {

	private static final String TAG = LogUtil.getTag(CycleUtil.class);

	/** The user's records from start to end (yyyyMMdd) that carry an ovulation test, earliest first. */
	public static List<Record> queryRecordsInRange(YlyhApplication app, String start, String end) {
		try {
			QueryBuilder<Record, String> qb = app.dbHelper.getRecordDao().queryBuilder();
			qb.where().eq("uid", app.user.suid).and().gt("recordOvulation", 0).and()
					.ge("date", start).and().le("date", end);
			qb.orderBy("date", true);
			return qb.query();
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getLocalizedMessage());
			return new ArrayList<Record>();
		}
	}

	/** Day of the month of the ovulation day in the current cycle. */
	public static int getOvulationDay(YlyhApplication app) {
		YMPeriod period = app.user.ymPeriod;
		String today = AppConstants.DATE_FORMAT.format(new Date());
		int cycleDay = Math.floorMod(PeriodCalculator.daysBetween(period.lastYMStartDate, today),
				period.periodDays);
		Calendar ovulation = PeriodCalculator.addDays(PeriodCalculator.parse(today),
				period.periodDays - PeriodCalculator.LUTEAL_DAYS - cycleDay);
		return ovulation.get(Calendar.DAY_OF_MONTH);
	}

	/** Whether the date is the ovulation day of its cycle, cycles starting on cycleStart. */
	public static boolean isEggDay(YlyhApplication app, String date, String cycleStart) {
		int periodDays = app.user.ymPeriod.periodDays;
		return Math.floorMod(PeriodCalculator.daysBetween(cycleStart, date), periodDays)
				== periodDays - PeriodCalculator.LUTEAL_DAYS;
	}
}
