/*
 * A ListView that measures to the full height of all its rows instead of the height its parent
 * offers.
 */
package com.telvenor.ylyh.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class FixedListView extends ListView {

	public FixedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FixedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FixedListView(Context context) {
		super(context);
	}

	// 高度按全部内容测量，便于嵌套在滚动容器中
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size the 30-bit size field of a MeasureSpec can
		// hold.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
