/*
 * Measures and places the visible children in wrapping rows, with an 8 px gap between items and
 * between rows; GONE children are skipped in both passes. onMeasure and onLayout apply the same
 * wrapping rule, so a change to one must be copied to the other, or children are placed
 * differently from how they were measured.
 */
package com.telvenor.ylyh.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child no longer fits,
 * as for the tag chips of the test and the treatment filters.
 */
public class FlowLayout extends ViewGroup {
	private static final int SPACING = 8;

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This is the width available to children, inside the padding; in UNSPECIFIED mode there
		// is no limit, so no row ever wraps.
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			maxWidth = Integer.MAX_VALUE;
		}
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		int usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Each child may be at most as wide as a row, with no limit on its height.
			child.measure(MeasureSpec.makeMeasureSpec(maxWidth == Integer.MAX_VALUE ? 0 : maxWidth,
					maxWidth == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int w = child.getMeasuredWidth();
			// A row wraps only once it already holds a child, so a child wider than the row gets a
			// row of its own. With maxWidth 100 and widths 60 then 50, the second child would
			// start at x 68, and since 68+50 > 100 it moves down.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight + SPACING;
				rowHeight = 0;
			}
			x += w + SPACING;
			// x always ends with a trailing gap, so the gap is taken off to get the row's real
			// width.
			usedWidth = Math.max(usedWidth, x - SPACING);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// This is the onMeasure rule again, with x counted from the left padding and the limit
			// set at the right padding.
			if (x > getPaddingLeft() && x + w > maxRight) {
				x = getPaddingLeft();
				y += rowHeight + SPACING;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + SPACING;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
