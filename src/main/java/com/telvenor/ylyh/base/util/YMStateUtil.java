package com.telvenor.ylyh.base.util;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.Record;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Period marks on the day records (Record.ymStatus: 1 start, 2 end, 3 one-day period) and the
 * lookups that the calendar and the temperature chart make on them. Dates are yyyyMMdd; an
 * {@code inclusive} flag says whether a record on the given date itself counts.
 */
public class YMStateUtil {

	private static final String TAG = LogUtil.getTag(YMStateUtil.class);

	/** How a calendar day stands to the recorded periods. */
	public enum YMSTATE {
		OUTSIDE, START, END, BETWEEN, BOTH
	}

	public static void markSingleDayPeriod(String date, YlyhApplication app) {
		mark(date, app, 3);
	}

	public static void markPeriodStart(String date, YlyhApplication app) {
		mark(date, app, 1);
	}

	public static void markPeriodEnd(String date, YlyhApplication app) {
		mark(date, app, 2);
	}

	/** Sets the day's ymStatus (and its two mask bits), creating the day record if needed. */
	private static void mark(String date, YlyhApplication app, int status) {
		try {
			Dao<Record, String> dao = app.dbHelper.getRecordDao();
			Record record = dao.queryForId(app.user.suid + date);
			if (record == null) {
				record = new Record();
				record.id = app.user.suid + date;
				record.suid = app.user.suid;
				record.date = date;
			}
			record.ymStatus = status;
			record.recordNewMask = (record.recordNewMask & ~3) | status;
			record.haslocalchange = 1;
			dao.createOrUpdate(record);
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getLocalizedMessage());
		}
	}

	/** The marked days from start to end, both included, earliest first. */
	public static List<Record> getStatusRecords(String start, String end, YlyhApplication app) {
		try {
			QueryBuilder<Record, String> qb = app.dbHelper.getRecordDao().queryBuilder();
			statusWhere(qb, app).and().ge("date", start).and().le("date", end);
			qb.orderBy("date", true);
			return qb.query();
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getLocalizedMessage());
			return new ArrayList<Record>();
		}
	}

	/** The marked days of a month (yyyyMM), earliest first. */
	public static List<Record> getMonthRecords(String month, YlyhApplication app) {
		return getStatusRecords(month + "01", month + "31", app);
	}

	/** The first marked day after the date. */
	public static Record getNextStatusRecord(String date, YlyhApplication app, boolean inclusive) {
		return find(date, app, inclusive, true, false);
	}

	/** The latest period start (or one-day period) before the date. */
	public static Record findPreviousPeriodStart(String date, YlyhApplication app, boolean inclusive) {
		return find(date, app, inclusive, false, true);
	}

	/** The first period start (or one-day period) after the date. */
	public static Record getNextPeriodStart(String date, YlyhApplication app, boolean inclusive) {
		return find(date, app, inclusive, true, true);
	}

	/** The start of the period that is open on the date (last mark before it is a start), or null. */
	public static Record getPeriodStartRecord(String date, YlyhApplication app, boolean inclusive) {
		Record record = find(date, app, inclusive, false, false);
		return record != null && record.ymStatus == 1 ? record : null;
	}

	/** The end of the period that is open on the date (next mark after it is an end), or null. */
	public static Record getPeriodEndRecord(String date, YlyhApplication app, boolean inclusive) {
		Record record = find(date, app, inclusive, true, false);
		return record != null && record.ymStatus == 2 ? record : null;
	}

	/**
	 * The day's own mark, else BETWEEN when the nearest mark before it (in the month's marks, else
	 * monthStart) is a start and the nearest after it (else monthEnd) is an end.
	 */
	public static YMSTATE getYMState(String date, List<Record> monthRecords, YlyhApplication app,
			Record dayRecord, Record monthStart, Record monthEnd) {
		if (dayRecord != null) {
			switch (dayRecord.ymStatus) {
			case 1:
				return YMSTATE.START;
			case 2:
				return YMSTATE.END;
			case 3:
				return YMSTATE.BOTH;
			default:
				break;
			}
		}
		Record before = monthStart;
		Record after = monthEnd;
		if (monthRecords != null) {
			for (Record record : monthRecords) {
				int order = record.date.compareTo(date);
				if (order < 0) {
					before = record;
				} else if (order > 0) {
					after = record;
					break;
				}
			}
		}
		if (before != null && before.ymStatus == 1 && after != null && after.ymStatus == 2) {
			return YMSTATE.BETWEEN;
		}
		return YMSTATE.OUTSIDE;
	}

	/**
	 * 1 when the date lies in a recorded period (from start on, within the period's days after its
	 * start), 2 when it is only predicted.
	 */
	public static int getMensesType(String start, String date, YlyhApplication app) {
		Record record = find(date, app, true, false, false);
		if (record != null && record.date.compareTo(start) >= 0 && (record.date.equals(date) || record.ymStatus == 1
				&& PeriodCalculator.daysBetween(record.date, date) < app.user.ymPeriod.mensesDays)) {
			return 1;
		}
		return 2;
	}

	/** The recorded end (or one-day mark) of the user's last period, or null. */
	public static String getLastYMEndDate(YlyhApplication app) {
		if (app.user.ymPeriod == null || app.user.ymPeriod.lastYMStartDate == null) {
			return null;
		}
		Record record = getNextStatusRecord(app.user.ymPeriod.lastYMStartDate, app, true);
		if (record != null && record.ymStatus == 1) {
			record = getNextStatusRecord(record.date, app, false);
		}
		return record != null && record.ymStatus != 1 ? record.date : null;
	}

	private static Where<Record, String> statusWhere(QueryBuilder<Record, String> qb,
			YlyhApplication app) throws SQLException {
		return qb.where().eq("uid", app.user.suid).and().gt("ymStatus", 0);
	}

	/** The nearest marked day after (forward) or before the date; starts only if asked. */
	private static Record find(String date, YlyhApplication app, boolean inclusive, boolean forward,
			boolean startsOnly) {
		try {
			QueryBuilder<Record, String> qb = app.dbHelper.getRecordDao().queryBuilder();
			Where<Record, String> where = statusWhere(qb, app).and();
			if (forward) {
				where = inclusive ? where.ge("date", date) : where.gt("date", date);
			} else {
				where = inclusive ? where.le("date", date) : where.lt("date", date);
			}
			if (startsOnly) {
				where.and().ne("ymStatus", 2);
			}
			qb.orderBy("date", forward);
			return qb.queryForFirst();
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getLocalizedMessage());
			return null;
		}
	}
}
