package com.telvenor.ylyh.base.util;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Places the speech bubbles around the partner's picture on the love screen: one bubble in each
 * corner of the screen, as wide as its text needs and at most two fifths of the screen.
 */
public class AvaterPicUtil {

	/** The corner a bubble takes. */
	public enum AVATERPOSITION {
		LEFTTOP, LEFTDOWN, RIGHTTOP, RIGHTDOWN
	}

	/** Bubble text size in dip (ShowLoveActivity sets 14). */
	private static final int TEXT_DIP = 14;
	private static final int PADDING_DIP = 24;
	private static final int MARGIN_DIP = 16;

	public static void setBubbleParams(Context context, RelativeLayout.LayoutParams params, AVATERPOSITION position,
			int screenWidth, int textLength) {
		float density = context.getResources().getDisplayMetrics().density;
		int width = (int) ((textLength * TEXT_DIP + PADDING_DIP) * density);
		params.width = Math.min(width, screenWidth * 2 / 5);
		int margin = (int) (MARGIN_DIP * density);
		params.setMargins(margin, margin * 4, margin, margin * 4);
		boolean left = position == AVATERPOSITION.LEFTTOP || position == AVATERPOSITION.LEFTDOWN;
		boolean top = position == AVATERPOSITION.LEFTTOP || position == AVATERPOSITION.RIGHTTOP;
		params.addRule(left ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(top ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
	}
}
