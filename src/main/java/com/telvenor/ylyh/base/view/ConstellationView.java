/*
 * Builds in code a vertical, horizontally centred column of two white texts, a 16 dp name above a
 * 10 dp date line; callers fill them through the public fields.
 */
package com.telvenor.ylyh.base.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One constellation of the plan's recommended window: its name over its dates.
 */
public class ConstellationView extends LinearLayout {
    public TextView constellationText;
    public TextView timeText;

    public ConstellationView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // These padding values are raw pixels, unlike the text sizes, which are given in dp.
        setPadding(12, 0, 12, 0);
        constellationText = new TextView(context);
        constellationText.setTextColor(Color.WHITE);
        constellationText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        timeText = new TextView(context);
        timeText.setTextColor(Color.WHITE);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        // The order of addView puts the name above the dates.
        addView(constellationText);
        addView(timeText);
    }
}
