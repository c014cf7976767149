/*
 * Builds three wheels over a day range. The year list is fixed once from the bounds. showDate
 * rebuilds the month and day lists on every year or month change, so only days between the bounds
 * can be shown. The picked values are read back by indexing the current arrays with the wheel
 * positions. Subclasses can override readBound to read the bounds in another form.
 */
package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.widget.wheel.ArrayWheelAdapter;
import com.telvenor.ylyh.base.widget.wheel.OnWheelChangedListener;
import com.telvenor.ylyh.base.widget.wheel.WheelDateUtils;
import com.telvenor.ylyh.base.widget.wheel.WheelView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A year, month and day wheel picker. Arguments: "title"; "min" and "max", the first and the last
 * day that can be picked (yyyy-MM-dd or yyyyMMdd); "date", the preset day (empty for the last
 * one); "tag", under which OK reports the picked day as "date" (yyyy-MM-dd).
 */
public class BirthdayPickerDialog extends BaseDialogFragment implements View.OnClickListener {
	public static final String TAG = LogUtil.getTag(BirthdayPickerDialog.class);
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private Calendar minDate;
	private Calendar maxDate;
	/**
	 * Consecutive years, so a year wheel position is year minus years[0].
	 */
	private int[] years;
	/**
	 * Rebuilt by each showDate call. Each wheel position is an index into its array, so an array
	 * and its adapter must be replaced together.
	 */
	private int[] months;
	private int[] days;
	// Set while the wheels are refilled, so their own change events are not handled.
	private boolean updating;
	private String actionTag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_birthday_picker, container, false);
		Bundle args = getArguments();
		actionTag = args.getString("tag");
		((TextView) v.findViewById(R.id.text_title)).setText(args.getString("title"));
		// Both bounds must be set before the year wheel is filled and before showDate, which
		// clamps against them.
		minDate = readBound(args, "min", false);
		maxDate = readBound(args, "max", true);
		yearWheel = (WheelView) v.findViewById(R.id.year);
		monthWheel = (WheelView) v.findViewById(R.id.month);
		dayWheel = (WheelView) v.findViewById(R.id.day);
		yearWheel.setLabel("年");
		monthWheel.setLabel("月");
		dayWheel.setLabel("日");
		years = WheelDateUtils.yearRange(minDate.get(Calendar.YEAR), maxDate.get(Calendar.YEAR));
		yearWheel.setAdapter(new ArrayWheelAdapter<String>(WheelDateUtils.toStrings(years)));
		Calendar preset = parseDate(args.getString("date"));
		// A missing or unparsable preset opens the wheels on the last pickable day.
		if (preset == null) {
			preset = maxDate;
		}
		showDate(preset.get(Calendar.YEAR), preset.get(Calendar.MONTH) + 1,
				preset.get(Calendar.DAY_OF_MONTH));
		// Only the year and month wheels get this listener. A day change needs no refill, because
		// the day list depends only on year and month.
		OnWheelChangedListener changedListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(int oldValue, int newValue) {
				if (!updating) {
					// The current day is carried over, and showDate cuts it to the new month's
					// length and to the bounds.
					showDate(years[yearWheel.getCurrentItem()], months[monthWheel.getCurrentItem()],
							days[dayWheel.getCurrentItem()]);
				}
			}
		};
		yearWheel.addChangingListener(changedListener);
		monthWheel.addChangingListener(changedListener);
		v.findViewById(R.id.btn_ok).setOnClickListener(this);
		v.findViewById(R.id.btn_cancel).setOnClickListener(this);
		return v;
	}

	/**
	 * The first (last = false) or last day that can be picked, from the argument under key.
	 */
	protected Calendar readBound(Bundle args, String key, boolean last) {
		Calendar bound = parseDate(args.getString(key));
		// When the argument is missing or cannot be parsed, today is used. It is formatted and
		// then parsed the same way an argument would be.
		return bound != null ? bound : parseDate(AppConstants.DATE_FORMAT.format(new Date()));
	}

	private static Calendar parseDate(String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		try {
			Calendar calendar = Calendar.getInstance();
			// Dashes are removed, so both argument forms reach DATE_FORMAT in the same shape. A
			// ParseException returns null instead of failing.
			calendar.setTime(AppConstants.DATE_FORMAT.parse(text.replace("-", "")));
			return calendar;
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Fills the month and day wheels for the year and month and selects the day, moved into the
	 * bounds; the 31st of a shorter month becomes its last day.
	 */
	private void showDate(int year, int month, int day) {
		updating = true;
		Calendar date = Calendar.getInstance();
		// clear() drops the current time of day, so the comparisons with the parsed bounds below
		// are by day.
		date.clear();
		date.set(year, month - 1, 1);
		// The month is set with day 1 first, so getActualMaximum reads the target month and set()
		// cannot roll into the next one.
		date.set(Calendar.DAY_OF_MONTH, Math.min(day, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
		// A date outside the range is replaced by the bound itself, and the wheels then show that
		// bound's year, month and day.
		if (date.before(minDate)) {
			date = (Calendar) minDate.clone();
		} else if (date.after(maxDate)) {
			date = (Calendar) maxDate.clone();
		}
		year = date.get(Calendar.YEAR);
		month = date.get(Calendar.MONTH) + 1;
		day = date.get(Calendar.DAY_OF_MONTH);
		// Months are trimmed only in a bound's own year. For example, if min falls in month 3,
		// that year offers months 3 to 12, and later years offer 1 to 12.
		boolean minYear = year == minDate.get(Calendar.YEAR);
		boolean maxYear = year == maxDate.get(Calendar.YEAR);
		months = numbers(minYear ? minDate.get(Calendar.MONTH) + 1 : 1,
				maxYear ? maxDate.get(Calendar.MONTH) + 1 : 12);
		// Days are trimmed only in the first or last month of a bound year. Elsewhere they run
		// from 1 to the month's length.
		days = numbers(minYear && month == months[0] ? minDate.get(Calendar.DAY_OF_MONTH) : 1,
				maxYear && month == months[months.length - 1] ? maxDate.get(Calendar.DAY_OF_MONTH)
						: date.getActualMaximum(Calendar.DAY_OF_MONTH));
		monthWheel.setAdapter(new ArrayWheelAdapter<String>(WheelDateUtils.toStrings(months)));
		dayWheel.setAdapter(new ArrayWheelAdapter<String>(WheelDateUtils.toStrings(days)));
		// Each position is the value minus the array's first element, which works because every
		// array holds consecutive numbers.
		yearWheel.setCurrentItem(year - years[0]);
		monthWheel.setCurrentItem(month - months[0]);
		dayWheel.setCurrentItem(day - days[0]);
		updating = false;
	}

	private static int[] numbers(int first, int last) {
		int[] values = new int[last - first + 1];
		for (int i = 0; i < values.length; i++) {
			values[i] = first + i;
		}
		return values;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_ok) {
			Bundle bundle = new Bundle();
			// Locale.US keeps the digits ASCII whatever the device locale is. Month 3 and day 8
			// become "03" and "08".
			bundle.putString("date", String.format(Locale.US, "%04d-%02d-%02d",
					years[yearWheel.getCurrentItem()], months[monthWheel.getCurrentItem()],
					days[dayWheel.getCurrentItem()]));
			listener.OnActionTaken(bundle, actionTag);
			dismiss();
		} else if (id == R.id.btn_cancel) {
			dismiss();
		}
	}
}
