/*
 * Builds five wheels from the arguments: years from WheelDateUtils.yearRange between min and max,
 * months, a day wheel filled later, and hours and minutes from AlarmAction.numbers. The presets
 * select wheel indexes. updateDays rebuilds the day wheel whenever the year or month changes, so
 * it holds that month's length. On OK the indexes are turned back into values and reported under
 * actionTag. getArguments() is read directly, so arguments are required.
 */
package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.widget.wheel.ArrayWheelAdapter;
import com.telvenor.ylyh.base.widget.wheel.OnWheelChangedListener;
import com.telvenor.ylyh.base.widget.wheel.WheelDateUtils;
import com.telvenor.ylyh.base.widget.wheel.WheelView;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Date and time wheels. Arguments: "title", years "min" to "max", the preset "itemyear",
 * "itemmonth" (0-based), "itemday", "itemhh", "itemii", and "tag". OK reports "ymdString"
 * (yyyyMMdd), "hhString" and "iiString" under the tag.
 */
public class TimePickerDialogFragment extends BaseDialogFragment implements
		View.OnClickListener {
	public static final String TAG = LogUtil.getTag(TimePickerDialogFragment.class);
	private int[] years;
	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private WheelView hourWheel;
	private WheelView minuteWheel;
	private String actionTag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_timepicker, container, false);
		Bundle arg = getArguments();
		Calendar now = Calendar.getInstance();
		// A caller-supplied tag lets one host tell several pickers apart; without one, the class
		// TAG is used.
		actionTag = arg.getString("tag", TAG);
		((TextView) v.findViewById(R.id.text_title)).setText(arg.getString("title"));
		years = WheelDateUtils.yearRange(arg.getInt("min", now.get(Calendar.YEAR)),
				arg.getInt("max", now.get(Calendar.YEAR)));
		yearWheel = wheel(v, R.id.year, WheelDateUtils.toStrings(years), "年");
		monthWheel = wheel(v, R.id.month, WheelDateUtils.toStrings(WheelDateUtils.monthRange()), "月");
		dayWheel = wheel(v, R.id.day, new String[0], "日");
		hourWheel = wheel(v, R.id.hour, AlarmAction.numbers(24), "时");
		minuteWheel = wheel(v, R.id.minute, AlarmAction.numbers(60), "分");
		// A preset year outside the range matches no entry, so the year wheel's index is left
		// unchanged.
		int year = arg.getInt("itemyear", now.get(Calendar.YEAR));
		for (int i = 0; i < years.length; i++) {
			if (years[i] == year) {
				yearWheel.setCurrentItem(i);
			}
		}
		monthWheel.setCurrentItem(arg.getInt("itemmonth", now.get(Calendar.MONTH)));
		// This must run after the year and month are set and before the day is selected, because
		// the day wheel starts with no items.
		updateDays();
		// The day argument is 1-based but wheel indexes are 0-based, hence the -1.
		dayWheel.setCurrentItem(arg.getInt("itemday", now.get(Calendar.DAY_OF_MONTH)) - 1);
		hourWheel.setCurrentItem(arg.getInt("itemhh", now.get(Calendar.HOUR_OF_DAY)));
		minuteWheel.setCurrentItem(arg.getInt("itemii", 30));
		OnWheelChangedListener dateChanged = new OnWheelChangedListener() {
			@Override
			public void onChanged(int oldValue, int newValue) {
				updateDays();
			}
		};
		// Only the year and month wheels listen, since the month length depends on them alone.
		yearWheel.addChangingListener(dateChanged);
		monthWheel.addChangingListener(dateChanged);
		v.findViewById(R.id.btn_ok).setOnClickListener(this);
		v.findViewById(R.id.btn_cancel).setOnClickListener(this);
		return v;
	}

	private WheelView wheel(View v, int id, String[] items, String label) {
		WheelView wheel = (WheelView) v.findViewById(id);
		wheel.setVisibleItems(5);
		wheel.setAdapter(new ArrayWheelAdapter<String>(items));
		wheel.setLabel(label);
		return wheel;
	}

	/** Gives the day wheel the days of the chosen month, keeping the day where it fits. */
	private void updateDays() {
		// The old index is read before the adapter is replaced, then clamped. For example, index
		// 30 (the 31st) moved to February of a non-leap year becomes index 27, the 28th.
		int day = dayWheel.getCurrentItem();
		int count = new GregorianCalendar(years[yearWheel.getCurrentItem()],
				monthWheel.getCurrentItem(), 1).getActualMaximum(Calendar.DAY_OF_MONTH);
		String[] days = new String[count];
		for (int i = 0; i < count; i++) {
			days[i] = String.valueOf(i + 1);
		}
		dayWheel.setAdapter(new ArrayWheelAdapter<String>(days));
		dayWheel.setCurrentItem(Math.min(day, count - 1));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_ok) {
			Bundle args = new Bundle();
			// Indexes become 1-based and zero-padded; month index 2 and day index 4 give "0305"
			// after the year.
			args.putString("ymdString", String.format("%d%02d%02d",
					years[yearWheel.getCurrentItem()], monthWheel.getCurrentItem() + 1,
					dayWheel.getCurrentItem() + 1));
			// The hour is sent unpadded, for example "7". The minute uses the same
			// AlarmAction.numbers entry that the wheel shows.
			args.putString("hhString", String.valueOf(hourWheel.getCurrentItem()));
			args.putString("iiString", AlarmAction.numbers(60)[minuteWheel.getCurrentItem()]);
			listener.OnActionTaken(args, actionTag);
			dismiss();
		} else if (id == R.id.btn_cancel) {
			dismiss();
		}
	}
}
