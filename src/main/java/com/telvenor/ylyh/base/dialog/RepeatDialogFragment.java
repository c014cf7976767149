/*
 * Builds a radio group of four options and preselects the one whose button text equals the current
 * choice. On OK it maps the checked button back to its index in OPTION_IDS. The order of
 * OPTION_IDS therefore defines the reported values, and preselection works only when the argument
 * is the exact label text.
 */
package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.util.LogUtil;

/**
 * Picks how a custom task repeats. Argument "repeatedlyremindedText" is the current choice; OK
 * reports "checkedValue" 0 (once), 1 (daily), 2 (weekly) or 3 (monthly) under TAG.
 */
public class RepeatDialogFragment extends BaseDialogFragment implements View.OnClickListener {
	public static final String TAG = LogUtil.getTag(RepeatDialogFragment.class);
	/**
	 * The index in this array is the value sent as checkedValue; reordering it changes what the
	 * host receives.
	 */
	private static final int[] OPTION_IDS = { R.id.repeat_none, R.id.repeat_day,
			R.id.repeat_week, R.id.repeat_month };
	RadioGroup repeatGroup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_repeat, container, false);
		repeatGroup = (RadioGroup) contentView.findViewById(R.id.repeat_group);
		String current = getArguments() == null ? null : getArguments().getString(
				"repeatedlyremindedText");
		// The first option is checked by default, so an absent or unmatched argument, such as
		// null, still leaves one option checked.
		repeatGroup.check(OPTION_IDS[0]);
		for (int id : OPTION_IDS) {
			RadioButton option = (RadioButton) contentView.findViewById(id);
			if (option.getText().toString().equals(current)) {
				repeatGroup.check(id);
			}
		}
		contentView.findViewById(R.id.btn_ok).setOnClickListener(this);
		contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
		return contentView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Cancel dismisses without calling the listener.
		if (id == R.id.btn_ok) {
			Bundle args = new Bundle();
			int checked = repeatGroup.getCheckedRadioButtonId();
			for (int i = 0; i < OPTION_IDS.length; i++) {
				if (OPTION_IDS[i] == checked) {
					args.putInt("checkedValue", i);
				}
			}
			listener.OnActionTaken(args, TAG);
			dismiss();
		} else if (id == R.id.btn_cancel) {
			dismiss();
		}
	}
}
