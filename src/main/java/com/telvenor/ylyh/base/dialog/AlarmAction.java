/*
 * Shows two wheels, hours 00 to 23 and minutes 00 to 59, and reports the positions the user stops
 * at. Because both label lists start at 00, a position is also the hour or minute value. The
 * caller fills hour, minute or things before show(). The listener is inherited from
 * BaseDialogFragment.
 */
package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.datamodel.Things;
import com.telvenor.ylyh.base.model.AlarmTime;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.widget.wheel.ArrayWheelAdapter;
import com.telvenor.ylyh.base.widget.wheel.WheelView;

/**
 * Reminder time picker. It opens at hour and minute, else at the time of things, else 20:30; OK
 * reports "alarmTime" (AlarmTime) under ACTION_TAG.
 */
public class AlarmAction extends BaseDialogFragment implements View.OnClickListener {
	public static final String ACTION_TAG = LogUtil.getTag(AlarmAction.class);
	public String hour;
	public String minute;
	public Things things;
	WheelView hourWheel;
	WheelView minuteWheel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_alarmaction, container, false);
		// things is read only when no hour was given, and then its minute replaces any minute set
		// on its own.
		if (TextUtils.isEmpty(hour) && things != null) {
			hour = things.hour;
			minute = things.minute;
		}
		hourWheel = (WheelView) contentView.findViewById(R.id.hour);
		minuteWheel = (WheelView) contentView.findViewById(R.id.minute);
		hourWheel.setVisibleItems(5);
		minuteWheel.setVisibleItems(5);
		hourWheel.setAdapter(new ArrayWheelAdapter<String>(numbers(24)));
		hourWheel.setLabel("时");
		minuteWheel.setAdapter(new ArrayWheelAdapter<String>(numbers(60)));
		minuteWheel.setLabel("分");
		// If the value is null, blank or not a number, the wheel opens at the fallback. For
		// example, a hour of " 7" trims and parses to position 7.
		hourWheel.setCurrentItem(parse(hour, 20));
		minuteWheel.setCurrentItem(parse(minute, 30));
		contentView.findViewById(R.id.btn_ok).setOnClickListener(this);
		contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
		return contentView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_ok) {
			AlarmTime alarmTime = new AlarmTime();
			// Position equals value, so stopping on "08" reports 8.
			alarmTime.hour = hourWheel.getCurrentItem();
			alarmTime.minute = minuteWheel.getCurrentItem();
			Bundle args = new Bundle();
			args.putSerializable("alarmTime", alarmTime);
			listener.OnActionTaken(args, ACTION_TAG);
			dismiss();
		} else if (id == R.id.btn_cancel) {
			dismiss();
		}
	}

	/** Labels "00" to count-1, two digits each. */
	static String[] numbers(int count) {
		String[] labels = new String[count];
		for (int i = 0; i < count; i++) {
			// 5 becomes "05", while 12 stays "12".
			labels[i] = i < 10 ? "0" + i : String.valueOf(i);
		}
		return labels;
	}

	private static int parse(String value, int fallback) {
		try {
			// Any exception gives the fallback, including the NullPointerException from a null
			// value.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return fallback;
		}
	}
}
