/*
 * An ExpandableListView that always measures its full content height rather than the height its
 * parent offers.
 */
package com.telvenor.ylyh.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class ExpandableListViewExtend extends ExpandableListView{

	public ExpandableListViewExtend(Context context) {
		super(context);
	}

	public ExpandableListViewExtend(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ExpandableListViewExtend(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 高度按全部内容测量，便于嵌套在滚动容器中
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by 2 keeps the size inside the 30 bits MeasureSpec reserves for size, since its
		// top two bits encode the mode. AT_MOST lets the list size itself to all its rows.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
