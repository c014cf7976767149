package com.telvenor.ylyh.base.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.pregnant.util.DimensionText;

/**
 * Group row of the efforts review (list_group_mattersandtag): the name of the group's dimension,
 * itemWidth wide.
 */
public class GroupViewHolder {
	TextView nameText;

	public GroupViewHolder(View view, int itemWidth) {
		nameText = (TextView) view.findViewById(R.id.group_name);
		nameText.setWidth(itemWidth);
	}

	public void bind(Context context, int key) {
		String name = DimensionText.dimensionName(key, context);
		nameText.setText(TextUtils.isEmpty(name) ? "我的努力" : name);
	}
}
