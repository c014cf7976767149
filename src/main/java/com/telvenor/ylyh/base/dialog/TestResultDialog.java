/*
 * Fills two texts from fields the caller sets before show(): a progress string formatted from
 * answeredCount and questionCount, and one of two fixed strings chosen by infoComplete. OK calls
 * the listener with an empty Bundle and TAG, then dismisses; cancel only dismisses.
 */
package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.util.LogUtil;

/**
 * Asked when the menstrual-type test is left unfinished: shows how far it got. Set questionCount,
 * answeredCount and infoComplete before show(); leaving reports under TAG.
 */
public class TestResultDialog extends BaseDialogFragment implements View.OnClickListener {
	public static final String TAG = LogUtil.getTag(TestResultDialog.class);
	public int questionCount;
	public int answeredCount;
	public boolean infoComplete;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fields are read only here, so changing them after the view exists does not change
		// the shown text; the format takes answeredCount first, for example 3 then 10.
		View v = inflater.inflate(R.layout.fragment_test_result, container, false);
		((TextView) v.findViewById(R.id.text_progress)).setText(
				getString(R.string.test_progress, answeredCount, questionCount));
		((TextView) v.findViewById(R.id.text_info)).setText(infoComplete
				? R.string.test_info_complete : R.string.test_info_incomplete);
		v.findViewById(R.id.btn_ok).setOnClickListener(this);
		v.findViewById(R.id.btn_cancel).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_ok) {
			listener.OnActionTaken(new Bundle(), TAG);
			dismiss();
		} else if (id == R.id.btn_cancel) {
			dismiss();
		}
	}
}
