/*
 * Binds a ThingsExtend to the title and time views of an automatically added method row. The title
 * is copied as is. The time view shows either the reminder label followed by doTime or only the
 * no-reminder label.
 */
package com.telvenor.ylyh.base.holder;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.model.ThingsExtend;

/**
 * Row of a method that was added automatically (list_item_automethod): title and reminder time.
 */
public class MethodItemHolder {
	YlyhApplication application;
	TextView titleText;
	TextView timeText;

	public MethodItemHolder(View view, YlyhApplication application) {
		this.application = application;
		titleText = (TextView) view.findViewById(R.id.method_title);
		timeText = (TextView) view.findViewById(R.id.method_time);
	}

	public void bind(FragmentActivity activity, ThingsExtend things) {
		titleText.setText(things.title);
		// With is_remind true the text is 提醒, a space and doTime, so a doTime of "08:00" shows "提醒
		// 08:00". With false only 不提醒 appears and doTime is not shown.
		timeText.setText(things.is_remind ? "提醒 " + things.doTime : "不提醒");
	}
}
