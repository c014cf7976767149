/*
 * Fills one custom-task row from a TreatmentManagement. It shows the title, then one line that
 * joins start, doTime and a repeat label, and adds a no-reminder note when is_remind is false.
 */
package com.telvenor.ylyh.base.holder;

import android.view.View;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.model.TreatmentManagement;

/**
 * Row of a custom task (list_item_addcustomusemethod): title, time and repeat, and a delete
 * button.
 */
public class ManagementViewHolder {
	public View deleteButton;
	TextView titleText;
	TextView timeText;

	public ManagementViewHolder(View view) {
		deleteButton = view.findViewById(R.id.btn_delete);
		titleText = (TextView) view.findViewById(R.id.method_title);
		timeText = (TextView) view.findViewById(R.id.method_time);
	}

	public void bind(TreatmentManagement management) {
		titleText.setText(management.title);
		// The label comes from the first flag equal to 1, checked in the order week, month,
		// is_repeat. For example, week 0, month 1 and is_repeat 1 give 每月. With no flag set it
		// stays 不重复.
		String repeat = "不重复";
		if (management.week == 1) {
			repeat = "每周";
		} else if (management.month == 1) {
			repeat = "每月";
		} else if (management.is_repeat == 1) {
			repeat = "每天";
		}
		// Parts are joined by single spaces, so is_remind true ends the line with the repeat label
		// and nothing after it.
		timeText.setText(management.start + " " + management.doTime + " " + repeat
				+ (management.is_remind ? "" : " 不提醒"));
	}
}
