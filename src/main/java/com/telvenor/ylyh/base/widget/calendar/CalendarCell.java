/*
 * Holds the views and per-day state of one calendar cell, built from an inflated cell layout and
 * stored as that view's tag so a recycled view reuses it. setFocused switches the day label
 * between the focused style and the resting style.
 */
package com.telvenor.ylyh.base.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.util.DensityUtil;
import com.telvenor.ylyh.base.util.YMStateUtil.YMSTATE;

public final class CalendarCell {
	public TextView dayText;
	public TextView periodView;
	public String date;
	public int[] periodState;
	public int textColor;
	public boolean today;
	public YMSTATE ymState = YMSTATE.OUTSIDE;
	public View itemView;
	Typeface normalTypeface;
	Typeface focusTypeface;
	Context context;
	LinearLayout recordTagLayout;
	LinearLayout.LayoutParams iconParams;

	public CalendarCell(Context context, View root, Typeface normalTypeface,
			Typeface focusTypeface) {
		this.context = context;
		dayText = (TextView) root.findViewById(R.id.text_day);
		periodView = (TextView) root.findViewById(R.id.period_bg);
		recordTagLayout = (LinearLayout) root
				.findViewById(R.id.layout_recordtag);
		itemView = root;
		this.normalTypeface = normalTypeface;
		this.focusTypeface = focusTypeface;
		// Every tag icon added to recordTagLayout shares these 8dp square params.
		int iconSize = DensityUtil.dip2px(context, 8.0F);
		this.iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);

	}

	/**
	 * Unfocusing restores the resting look: today keeps the theme color and the focus typeface,
	 * and any other day gets the same default color getView assigns. The today flag must be set
	 * before this is called.
	 */
	public final void setFocused(boolean isFocus) {
		if (isFocus) {
			dayText.setBackgroundResource(R.drawable.calendar_daybg_focus);
			dayText.setTextColor(Color.WHITE);
			dayText.setTypeface(focusTypeface);
		} else {
			dayText.setTypeface(normalTypeface);
			dayText.setBackgroundResource(0);
			if (today) {
				dayText.setTextColor(context.getResources().getColor(
						R.color.themelightcolor));
				dayText.setTypeface(focusTypeface);
			} else {
				dayText.setTextColor(Color.parseColor("#63000000"));
			}
		}
	}
}
