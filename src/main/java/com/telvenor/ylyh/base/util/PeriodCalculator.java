package com.telvenor.ylyh.base.util;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.model.YMPeriod;

import java.text.ParseException;
import java.util.Calendar;

/**
 * Period prediction. A cycle of periodDays days starts on lastYMStartDate and is split into four
 * phases: 0 menses (mensesDays), 1 after menses, 2 ovulation, 3 before menses. Ovulation falls 14
 * days before the next period; the ovulation phase runs from 5 days before it to 4 days after it
 * (28 days, 5 menses days: 5, 4, 10, 9). Later cycles repeat the same phases.
 */
public class PeriodCalculator {

	/** Days from ovulation to the next period. */
	static final int LUTEAL_DAYS = 14;

	/**
	 * Fills periodDays, lastYMEndDate (start + mensesDays - 1) and periodStateLength from the
	 * period's start, menses days and the given cycle length. Returns the same object.
	 */
	public static YMPeriod calculatePeriod(YMPeriod period, int periodDays) {
		period.periodDays = periodDays;
		period.lastYMEndDate = predictedEndDate(period);
		period.periodStateLength = phaseLengths(period.mensesDays, periodDays);
		return period;
	}

	/** The period's last day (yyyyMMdd): its start plus mensesDays - 1. */
	public static String predictedEndDate(YMPeriod period) {
		return AppConstants.DATE_FORMAT.format(
				addDays(parse(period.lastYMStartDate), period.mensesDays - 1).getTime());
	}

	/** The phase (0..3) of the given yyyyMMdd date. */
	public static int calculateCurrentPeriod(String date, YMPeriod period) {
		return getPeriodState(date, period)[0];
	}

	/**
	 * {phase 0..3, day within the phase from 1} for the given yyyyMMdd date, or {-1, -1} without a
	 * period. Dates past the predicted cycle fall into the next cycles.
	 */
	public static int[] getPeriodState(String date, YMPeriod period) {
		int[] state = { -1, -1 };
		if (period == null || period.periodDays <= 0 || period.lastYMStartDate == null) {
			return state;
		}
		int day = Math.floorMod(daysBetween(period.lastYMStartDate, date), period.periodDays);
		int[] lengths = getPeriodDays(date, period);
		for (int i = 0; i < 4; i++) {
			if (day < lengths[i]) {
				state[0] = i;
				state[1] = day + 1;
				break;
			}
			day -= lengths[i];
		}
		return state;
	}

	/** The four phase lengths of the cycle that holds the given date (the same for every cycle). */
	public static int[] getPeriodDays(String date, YMPeriod period) {
		if (period == null) {
			return new int[4];
		}
		return phaseLengths(period.mensesDays, period.periodDays);
	}

	/**
	 * The three phases before the date's phase, latest first: in phase 0 they are {3, 2, 1}, the
	 * phases of the cycle that just ended, whose methods are evaluated now.
	 */
	public static int[] getPeriodIndices(String date, YMPeriod period) {
		int[] indices = { -1, -1, -1 };
		int phase = calculateCurrentPeriod(date, period);
		if (phase >= 0) {
			for (int i = 0; i < 3; i++) {
				indices[i] = (phase + 3 - i) % 4;
			}
		}
		return indices;
	}

	static int[] phaseLengths(int mensesDays, int periodDays) {
		int menses = Math.max(0, Math.min(mensesDays, periodDays));
		int ovulation = periodDays - LUTEAL_DAYS;
		int ovulationStart = Math.max(menses, ovulation - 5);
		int ovulationEnd = Math.max(ovulationStart, Math.min(ovulation + 5, periodDays));
		return new int[] { menses, ovulationStart - menses, ovulationEnd - ovulationStart,
				periodDays - ovulationEnd };
	}

	/** Days from one yyyyMMdd date to another, negative when {@code to} is earlier. */
	static int daysBetween(String from, String to) {
		Calendar a = parse(from);
		Calendar b = parse(to);
		// Noon on both days keeps daylight-saving shifts out of the division.
		return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / 86400000.0);
	}

	static Calendar addDays(Calendar calendar, int days) {
		calendar.add(Calendar.DAY_OF_YEAR, days);
		return calendar;
	}

	static Calendar parse(String date) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(AppConstants.DATE_FORMAT.parse(date));
		} catch (ParseException e) {
			throw new IllegalArgumentException(date, e);
		}
		calendar.set(Calendar.HOUR_OF_DAY, 12);
		return calendar;
	}
}
