package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;

import java.util.Calendar;

/**
 * BirthdayPickerDialog with "min" and "max" given as years (ints): from 1 January of the first to
 * 31 December of the last.
 */
public class BirthdayPickerDialog2 extends BirthdayPickerDialog {

	@Override
	protected Calendar readBound(Bundle args, String key, boolean last) {
		Calendar bound = Calendar.getInstance();
		bound.clear();
		bound.set(args.getInt(key), last ? Calendar.DECEMBER : Calendar.JANUARY, last ? 31 : 1);
		return bound;
	}
}
