package com.telvenor.ylyh.base.holder;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;

/**
 * The views of one symptom row (listevalutetagitem): its name and the four change buttons.
 */
public class EvaluateTagHolder {
	public TextView tagName;
	public RadioGroup radioGroup;

	public EvaluateTagHolder(View view) {
		tagName = (TextView) view.findViewById(R.id.tag_name);
		radioGroup = (RadioGroup) view.findViewById(R.id.change_group);
	}
}
