/*
 * Lets the user pick an end date for a repeat on year, month and day wheels, or choose no end.
 * onCreateView builds the years from the min and max arguments and limits months and days so
 * nothing past today shows in the current year and month. It also wires listeners that rebuild the
 * month and day labels when the year or month wheel moves. onClick turns the wheel positions into
 * a padded year-month-day string and sends it to the listener under the tag argument. onStart and
 * onDestroy report entry and time spent as analytics events.
 */
package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.widget.wheel.ArrayWheelAdapter;
import com.telvenor.ylyh.base.widget.wheel.OnWheelChangedListener;
import com.telvenor.ylyh.base.widget.wheel.WheelDateUtils;
import com.telvenor.ylyh.base.widget.wheel.WheelView;

import java.util.Calendar;

public class EndRepeatFragment extends BaseDialogFragment implements
		View.OnClickListener {
	public static final String TAG = LogUtil.getTag(EndRepeatFragment.class);
	Bundle arguments;
	// 年的元素
	private int[] years;
	// 月的元素
	private int[] months;
	// 当前日期
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	// 滚轮view
	private WheelView yearWheel = null;
	private WheelView monthWheel = null;
	private WheelView dayWheel = null;
	// 需要一个tag来区分是哪个时间滚轮
	private String actionTag;
	String exitReason;
	/**
	 * Holds the start time in milliseconds until onDestroy, which overwrites it with the elapsed
	 * whole seconds.
	 */
	long startTime=0;
	int spare=0;
	@Override
	public void onStart() {
		super.onStart();
		startTime=System.currentTimeMillis();
		// No click handler in this class changes exitReason, so every exit is reported with this
		// value.
		exitReason="fromKeycodeBack";
		app.trackEvent("EndRepeatCustomLayer", "enter",null, null);
	}

	@Override
	public void onDestroy() {
		// A start 95,400 ms before destruction gives 95 seconds after integer division.
		startTime=(System.currentTimeMillis()-startTime)/1000;
		app.trackEvent("EndRepeatCustomLayer", "exit",String.valueOf(startTime), exitReason);

		super.onDestroy();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		arguments = getArguments();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_endrepeatcustom, container,
				false);
		Bundle arg = getArguments();
		// Both bounds go to WheelDateUtils.yearRange; getInt yields 0 for a missing one.
		int minumumYear = arg.getInt("min");
		int maximumYear = arg.getInt("max");
		actionTag = arg.getString("tag");
		((TextView) v.findViewById(R.id.text_title)).setText("设置结束重复时间");
		yearWheel = (WheelView) v.findViewById(R.id.year);
		monthWheel = (WheelView) v.findViewById(R.id.month);
		dayWheel = (WheelView) v.findViewById(R.id.day);
		yearWheel.setVisibleItems(5);
		monthWheel.setVisibleItems(5);
		dayWheel.setVisibleItems(5);
		v.findViewById(R.id.btn_ok).setOnClickListener(this);
		Button btnBack = (Button) v.findViewById(R.id.btn_cancel);
		v.findViewById(R.id.noendrepeat).setOnClickListener(this);
		btnBack.setText(R.string.back);
		btnBack.setOnClickListener(this);
		Calendar calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH) + 1;
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);

		years = WheelDateUtils.yearRange(minumumYear, maximumYear);

		// 月
		months = WheelDateUtils.monthRange();

		String[] yearStrings = WheelDateUtils.toStrings(years);
		yearWheel.setAdapter(new ArrayWheelAdapter<String>(yearStrings, (byte) 0));
		yearWheel.setLabel("年");
		// Selects the last year label, or the one 15 places before it when today is past the
		// maximum year; with 20 labels that is index 19 or index 4.
		if (currentYear > maximumYear) {
			yearWheel.setCurrentItem(yearStrings.length - 15 - 1);
		} else {
			yearWheel.setCurrentItem(yearStrings.length - 1);
		}

		int currentMonthCount = 12;
		// When the range ends at the current year, the month wheel starts with months up to the
		// current one only; in March that is 1, 2 and 3.
		if (maximumYear == currentYear) {
			currentMonthCount = currentMonth;
		}
		String[] monthStrings = buildNumberLabels(currentMonthCount);
		monthWheel.setAdapter(new ArrayWheelAdapter<String>(monthStrings, (byte) 0));
		monthWheel.setLabel("月");
		int monthCount = 0;
		// For tags other than "birthday", the calendar is moved back 15 days and its zero-based
		// month is used as the wheel index, limited to the months shown. For example, 15 days before
		// the 10th of March falls in February, giving index 1. The calendar stays shifted for later reads.
		if (!"birthday".equals(actionTag)) {
			calendar.add(Calendar.DAY_OF_YEAR, -15);
			monthCount = Math.min(calendar.get(Calendar.MONTH), currentMonthCount - 1);
		}
		monthWheel.setCurrentItem(monthCount);

		// Initial days are built for the last year in the range and the month chosen above, so
		// they follow the same limit to today as later rebuilds.
		String dayStrings[] = buildDayLabels(yearStrings.length - 1, monthCount);
		dayWheel.setAdapter(new ArrayWheelAdapter<String>(dayStrings, (byte) 0));
		dayWheel.setLabel("日");
		// For non-birthday tags, this reads the day of the date 15 days back and uses it, less one,
		// as a wheel index, limited to the days shown.
		if (actionTag.equals("menarcheday")) {
			dayWheel.setCurrentItem(Math.min(calendar.get(Calendar.DAY_OF_MONTH), dayStrings.length) - 1);
		}

		yearWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(int oldValue, int newValue) {
				int yearNum = yearWheel.getCurrentItem();
				int monthNum = monthWheel.getCurrentItem();

				// Choosing the current year cuts the months off at the current month; any other
				// year restores all labels from months.
				if (years[yearNum] == currentYear) {
					String[] monthStrings = buildNumberLabels(currentMonth);
					monthWheel.setAdapter(new ArrayWheelAdapter<String>(
							monthStrings, (byte) 0));
					// The clamped month index is what the day labels below are built from.
					if (monthNum > currentMonth - 1) {
						monthNum = currentMonth - 1;
					}
				} else {
					String[] monthStrings = WheelDateUtils.toStrings(months);
					monthWheel.setAdapter(new ArrayWheelAdapter<String>(
							monthStrings, (byte) 0));
				}

				// Days are rebuilt for the new year, so February follows leap years and the
				// current month stops at today.
				String[] dayStringTemp = buildDayLabels(yearNum, monthNum);
				dayWheel.setAdapter(new ArrayWheelAdapter<String>(dayStringTemp, (byte) 0));
			}
		});

		monthWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(int oldValue, int newValue) {
				int yearNum = yearWheel.getCurrentItem();
				int monthNum = monthWheel.getCurrentItem();
				int dayNum = dayWheel.getCurrentItem();

				String[] dayString2 = buildDayLabels(yearNum, monthNum);
				ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<String>(
						dayString2, (byte) 0);
				dayWheel.setAdapter(arrayWheelAdapter);

				// Keeps the day in range when the new month is shorter: index 30, the 31st, moving
				// to a thirty-day month lands on index 29.
				if (dayNum >= dayString2.length) {
					dayWheel.setCurrentItem(dayString2.length - 1);
				}
			}
		});
		return v;
	}

	@Override
	public void onClick(View v) {
		Bundle args = new Bundle();
		int id = v.getId();
		if (id == R.id.btn_ok) {
			int currentYearNum = yearWheel.getCurrentItem();
			int currentMonthNum = monthWheel.getCurrentItem();
			// Wheel positions are zero-based, so adding one gives the day number.
			int currentDayNum = dayWheel.getCurrentItem() + 1;
			// The month value comes from the months array at the wheel index, while the day is
			// index plus one. Both are left-padded to two digits, so 3 and 7 become 03 and 07.
			String currentMonthTemp = months[currentMonthNum] + "";
			if (months[currentMonthNum] < 10) {
				currentMonthTemp = "0" + months[currentMonthNum];
			}
			String currentDayTemp = currentDayNum + "";
			if (currentDayNum < 10) {
				currentDayTemp = "0" + currentDayNum;
			}
			args.putString("ymdString", years[currentYearNum] + "-"
					+ currentMonthTemp + "-" + currentDayTemp);
			listener.OnActionTaken(args, actionTag);
			dismiss();
		} else if (id == R.id.noendrepeat) {
			// No end is sent as a fixed eight-digit value without dashes, a different shape from
			// the picked-date string.
			args.putString("ymdString", "20990101");
			listener.OnActionTaken(args, actionTag);
			dismiss();
		} else if (id == R.id.btn_cancel) {
			dismiss();
		}
	}

	/**
	 * Returns labels for the numbers 1 to count.
	 */
	private static String[] buildNumberLabels(int count) {
		String[] labels = new String[count];
		for (int idx = 1; idx <= count; idx++) {
			labels[idx - 1] = "" + idx;
		}
		return labels;
	}

	/**
	 * 构建日期
	 * **/
	private String[] buildDayLabels(int yearNum, int monthNum) {
		String[] tempdays;
		// The arguments are wheel positions; the actual year and month are looked up here.
		int tempyear = years[yearNum];
		int tempmonth = months[monthNum];
		tempdays = buildDaysLabels(WheelDateUtils.FEBRUARY_DAYS,
				WheelDateUtils.LEAP_FEBRUARY_DAYS, WheelDateUtils.THIRTY_DAYS,
				WheelDateUtils.THIRTY_ONE_DAYS,
				tempyear, tempmonth);

		// 当前年月只显示到今天
		if (tempyear == currentYear && tempmonth == currentMonth) {
			// Copies only the first currentDay labels, so on the 12th the list ends at 12.
			String[] tu = new String[currentDay];

			for (int k = 0; k < tu.length; k++) {
				tu[k] = tempdays[k];
			}
			tempdays = tu;
		}
		return tempdays;
	}

	/**
	 * The call above passes February days, leap February days, thirty days and thirty-one days in
	 * that order. So by position shortMonths is ordinary February, longMonths leap February,
	 * febMonths the thirty-day months and longos the thirty-one-day months.
	 */
	private String[] buildDaysLabels(final int[] shortMonths,
			final int[] longMonths, final int[] febMonths,
			final int[] longos, int year, int month) {
		String[] returnDays;
		if (month == 2) {
			// Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400, so 2000 is
			// leap and 1900 is not.
			if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
				returnDays = WheelDateUtils.toStrings(longMonths);
			} else {
				returnDays = WheelDateUtils.toStrings(shortMonths);
			}
		} else if (month == 1 || month == 3 || month == 5 || month == 7
				|| month == 8 || month == 10 || month == 12) {
			returnDays = WheelDateUtils.toStrings(longos);
		} else {

			// Within 1 to 12, months 4, 6, 9 and 11 reach this branch and get the thirty-day list.
			returnDays = WheelDateUtils.toStrings(febMonths);

		}
		return returnDays;
	}

}
