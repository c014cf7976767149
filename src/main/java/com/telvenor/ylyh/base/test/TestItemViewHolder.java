package com.telvenor.ylyh.base.test;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;

import java.util.HashMap;

/**
 * One question row of the menstrual-type test (layout list_item_test_ym): its title, the button
 * that explains it and its options radio1..radio4, the option index being the answer's value.
 * Frequency questions have four options; a diagnosis question has "no" (radio1) and "yes" (radio4).
 */
public class TestItemViewHolder {
	private static final String[] FREQUENCY_OPTIONS = { "从未", "偶尔", "经常", "每次" };
	private static final String[] DIAGNOSIS_OPTIONS = { "没有", null, null, "确诊过" };
	/** The question's index in the whole test. */
	public int position = -1;
	public RadioGroup radioGroup;
	public TextView titleText;
	public View explainView;
	public View itemLayout;
	/** The options bound: 0 none yet, 1 frequency, 2 diagnosis. */
	public int optionType;
	private final boolean readOnly;

	/**
	 * @param tagValueMap answers by tag id; the rows are bound from the owner's answers instead
	 * @param readOnly true to show the options without letting them change
	 */
	public TestItemViewHolder(View view, HashMap<String, Integer> tagValueMap, boolean readOnly) {
		this.readOnly = readOnly;
		itemLayout = view.findViewById(R.id.item_layout);
		titleText = (TextView) view.findViewById(R.id.text_title);
		explainView = view.findViewById(R.id.explain_button);
		radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
	}

	public void setOptionsVisibility(int visibility) {
		radioGroup.setVisibility(visibility);
	}

	public void bindFrequencyOptions(int tagID) {
		bindOptions(FREQUENCY_OPTIONS, tagID);
	}

	public void bindDiagnosisOptions(int tagID) {
		bindOptions(DIAGNOSIS_OPTIONS, tagID);
	}

	private void bindOptions(String[] labels, int tagID) {
		for (int i = 0; i < labels.length; i++) {
			RadioButton button = (RadioButton) radioGroup.getChildAt(i);
			button.setVisibility(labels[i] == null ? View.GONE : View.VISIBLE);
			button.setText(labels[i]);
			button.setEnabled(!readOnly);
		}
	}
}
