/*
 * Finds a method row's name text, rating bar and comment box once at construction and keeps them
 * in public fields, so a recycled row can be refilled without looking them up again.
 */
package com.telvenor.ylyh.base.holder;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;

/**
 * The views of one method row to rate (evaluatelistitem).
 */
public class EvaluateItemHolder {
	public TextView methodName;
	public RatingBar ratingBar;
	public EditText contentEdit;

	public EvaluateItemHolder(View view) {
		methodName = (TextView) view.findViewById(R.id.method_name);
		ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
		contentEdit = (EditText) view.findViewById(R.id.evaluate_content);
	}
}
