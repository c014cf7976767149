package com.telvenor.ylyh.base.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.datamodel.Things;

/**
 * Row of a method in use (list_item_usemethod): its title and reminder time, and a delete button.
 */
public class ThingsViewHolder {
	public View deleteButton;
	TextView titleText;
	TextView timeText;

	public ThingsViewHolder(View view) {
		deleteButton = view.findViewById(R.id.btn_delete);
		titleText = (TextView) view.findViewById(R.id.method_title);
		timeText = (TextView) view.findViewById(R.id.method_time);
	}

	public void bind(Context context, Things things) {
		titleText.setText(things.title);
		timeText.setText(things.is_remind ? "提醒 " + things.doTime : "不提醒");
	}
}
