package com.telvenor.ylyh.base.util;

/**
 * Season of a month, as the Focus rows store it.
 */
public class SeasonUtil {

	/** 1 spring (3-5), 2 summer (6-8), 3 autumn (9-11), 4 winter (12-2) for a month 1-12. */
	public static int getSeason(int month) {
		return month % 12 / 3 == 0 ? 4 : month % 12 / 3;
	}
}
