package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;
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
 * The shortest and the longest cycle, for users who don't know their cycle length. Arguments:
 * "title", "short" and "long" (0 for none) and "tag". OK reports "short" and "long" under the tag,
 * the smaller one as "short".
 */
public class CycleRangeDialog extends BaseDialogFragment implements View.OnClickListener {
	public static final String TAG = LogUtil.getTag(CycleRangeDialog.class);
	// The cycle lengths that can be picked, as in the single cycle picker.
	private static final int MIN_CYCLE = 22;
	private static final int MAX_CYCLE = 99;
	private static final int DEFAULT_CYCLE = 28;
	private WheelView shortWheel;
	private WheelView longWheel;
	private String actionTag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_cycle_range, container, false);
		Bundle args = getArguments();
		actionTag = args.getString("tag");
		((TextView) v.findViewById(R.id.text_title)).setText(args.getString("title"));
		String[] cycles = WheelDateUtils.toStrings(WheelDateUtils.yearRange(MIN_CYCLE, MAX_CYCLE));
		shortWheel = (WheelView) v.findViewById(R.id.short_cycle);
		longWheel = (WheelView) v.findViewById(R.id.long_cycle);
		shortWheel.setAdapter(new ArrayWheelAdapter<String>(cycles));
		longWheel.setAdapter(new ArrayWheelAdapter<String>(cycles));
		shortWheel.setLabel("天");
		longWheel.setLabel("天");
		int shortCycle = args.getInt("short");
		int longCycle = args.getInt("long");
		shortWheel.setCurrentItem((shortCycle == 0 ? DEFAULT_CYCLE : shortCycle) - MIN_CYCLE);
		longWheel.setCurrentItem((longCycle == 0 ? DEFAULT_CYCLE : longCycle) - MIN_CYCLE);
		v.findViewById(R.id.btn_ok).setOnClickListener(this);
		v.findViewById(R.id.btn_cancel).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_ok) {
			int first = MIN_CYCLE + shortWheel.getCurrentItem();
			int second = MIN_CYCLE + longWheel.getCurrentItem();
			Bundle bundle = new Bundle();
			bundle.putInt("short", Math.min(first, second));
			bundle.putInt("long", Math.max(first, second));
			listener.OnActionTaken(bundle, actionTag);
			dismiss();
		} else if (id == R.id.btn_cancel) {
			dismiss();
		}
	}
}
