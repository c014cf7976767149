/*
 * Offers one wheel of day counts from "min" to "max" and reports the picked count. The position is
 * converted to and from a value by subtracting or adding min, which is kept in a field for the
 * click handler. The result goes out under the caller's "tag", not under TAG.
 */
package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.widget.wheel.ArrayWheelAdapter;
import com.telvenor.ylyh.base.widget.wheel.WheelDateUtils;
import com.telvenor.ylyh.base.widget.wheel.WheelView;

/**
 * A number of days on one wheel. Arguments: "title", "desc" (optional), "min", "max", "default",
 * "current" (0 for none, then the default is preset) and "tag". OK reports "current" with
 * "setcurrent" true under the tag.
 */
public class CyclePickerDialog extends BaseDialogFragment implements View.OnClickListener {
	public static final String TAG = LogUtil.getTag(CyclePickerDialog.class);
	private WheelView numberWheel;
	private int min;
	private String actionTag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_cycle_picker, container, false);
		Bundle args = getArguments();
		actionTag = args.getString("tag");
		((TextView) v.findViewById(R.id.text_title)).setText(args.getString("title"));
		TextView descText = (TextView) v.findViewById(R.id.text_desc);
		String desc = args.getString("desc");
		if (TextUtils.isEmpty(desc)) {
			descText.setVisibility(View.GONE);
		} else {
			descText.setText(desc);
		}
		// min is kept for onClick, where position plus min turns the wheel position back into
		// days.
		min = args.getInt("min");
		int current = args.getInt("current");
		// 0 means unset, so a real current of 0 can never be preset, and the default is shown
		// instead.
		if (current == 0) {
			current = args.getInt("default");
		}
		numberWheel = (WheelView) v.findViewById(R.id.number_wheel);
		numberWheel.setAdapter(new ArrayWheelAdapter<String>(WheelDateUtils.toStrings(
				WheelDateUtils.yearRange(min, args.getInt("max")))));
		numberWheel.setLabel("天");
		// Position is the value minus min. For example, min 22 with current 28 selects position 6.
		numberWheel.setCurrentItem(current - min);
		v.findViewById(R.id.btn_ok).setOnClickListener(this);
		v.findViewById(R.id.btn_cancel).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_ok) {
			Bundle bundle = new Bundle();
			// Position 6 with min 22 reports 28 days.
			bundle.putInt("current", min + numberWheel.getCurrentItem());
			bundle.putBoolean("setcurrent", true);
			listener.OnActionTaken(bundle, actionTag);
			dismiss();
		} else if (id == R.id.btn_cancel) {
			dismiss();
		}
	}
}
