package com.telvenor.ylyh.base.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.datamodel.MattersandtagReview;

import java.util.List;

/**
 * The one child row of a review group (list_item_mattersreview): a line per review with its name
 * and how many times the user worked on it.
 */
public class ReviewItemViewHolder {
	LinearLayout itemsLayout;
	LayoutInflater inflater;

	public ReviewItemViewHolder(View view, LayoutInflater inflater) {
		this.inflater = inflater;
		itemsLayout = (LinearLayout) view.findViewById(R.id.review_items);
	}

	public void bind(Context context, List<MattersandtagReview> reviews) {
		itemsLayout.removeAllViews();
		for (MattersandtagReview review : reviews) {
			View row = inflater.inflate(R.layout.list_item_review_row, itemsLayout, false);
			((TextView) row.findViewById(R.id.review_name)).setText(review.type_name);
			((TextView) row.findViewById(R.id.review_count)).setText(review.count + "次");
			itemsLayout.addView(row);
		}
	}
}
