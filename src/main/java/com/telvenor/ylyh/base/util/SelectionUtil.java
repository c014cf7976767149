package com.telvenor.ylyh.base.util;

import java.util.ArrayList;
import java.util.Map;

/**
 * Turns a check state map into the list of checked ids.
 */
public class SelectionUtil {

	/** The keys whose value is true. */
	public static ArrayList<Integer> toSelectedIds(Map<Integer, Boolean> checked) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (Map.Entry<Integer, Boolean> entry : checked.entrySet()) {
			if (Boolean.TRUE.equals(entry.getValue())) {
				ids.add(entry.getKey());
			}
		}
		return ids;
	}
}
