package com.telvenor.ylyh.base.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.ThingsRepeat;
import com.telvenor.ylyh.base.model.ThingsExtend;

import java.util.Arrays;

/**
 * Row of a method in the store (list_item_addmethod): title, reviews, whether it suits the
 * current period, and a check box that is checked while the user has the method.
 */
public class ThingsViewHolder2 {
	YlyhApplication application;
	public CheckBox checkBox;
	TextView titleText;
	TextView descText;
	TextView periodText;

	public ThingsViewHolder2(View view, YlyhApplication application) {
		this.application = application;
		checkBox = (CheckBox) view.findViewById(R.id.method_check);
		titleText = (TextView) view.findViewById(R.id.method_title);
		descText = (TextView) view.findViewById(R.id.method_desc);
		periodText = (TextView) view.findViewById(R.id.method_period);
	}

	public void reset() {
		checkBox.setChecked(false);
		periodText.setVisibility(View.GONE);
	}

	public void bind(Context context, ThingsExtend things, int currentPeriod) {
		titleText.setText(things.title);
		descText.setText(things.reviewsCount == null ? "" : things.reviewsCount + "人评价");
		boolean suits = things.recommendPeriods != null
				&& Arrays.asList(things.recommendPeriods).contains(String.valueOf(currentPeriod));
		periodText.setVisibility(suits ? View.VISIBLE : View.GONE);
		checkBox.setChecked(isAdded(things));
	}

	/** The user has the method while an active repeat row of it exists. */
	private boolean isAdded(ThingsExtend things) {
		try {
			return application.dbHelper.getThingsRepeatDao().queryBuilder().where()
					.eq("uid", application.user.suid).and().eq("task_id", things.type_id)
					.and().eq("task_type", things.type).and().eq("status", 1)
					.queryForFirst() != null;
		} catch (Exception e) {
			return false;
		}
	}
}
