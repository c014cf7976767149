/*
 * Builds in code a vertically centred horizontal row of a square icon view followed by a 16 dp
 * title; callers fill both through the public fields.
 */
package com.telvenor.ylyh.base.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One method of the plan: its category icon and its title.
 */
public class TreatmentItemView extends LinearLayout {
    public View iconView;
    public TextView titleText;

    public TreatmentItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // This vertical padding is in raw pixels, not dp.
        setPadding(0, 6, 0, 6);
        // The icon is 18 dp square, and its right margin is half that, 9 dp, which separates it
        // from the title.
        int size = (int) (18 * context.getResources().getDisplayMetrics().density);
        iconView = new View(context);
        LayoutParams iconParams = new LayoutParams(size, size);
        iconParams.rightMargin = size / 2;
        addView(iconView, iconParams);
        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        addView(titleText);
    }
}
