/*
 * Shows a message with an optional title line and reports only on OK. The bundle sent to the
 * listener is whatever the caller set with setArguments, so the caller can put anything in it to
 * recognise the confirmation.
 */
package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.util.LogUtil;

/**
 * Yes/no confirmation. Set title and message before show(); OK hands the caller's own arguments
 * bundle back under TAG.
 */
public class ConfirmDialogFragment extends BaseDialogFragment implements View.OnClickListener {
	public static final String TAG = LogUtil.getTag(ConfirmDialogFragment.class);
	public String title;
	public String message;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_confirm, container, false);
		TextView titleText = (TextView) contentView.findViewById(R.id.title);
		// An empty or null title hides the title view instead of leaving a blank line.
		if (!TextUtils.isEmpty(title)) {
			titleText.setText(title);
		} else {
			titleText.setVisibility(View.GONE);
		}
		((TextView) contentView.findViewById(R.id.message)).setText(message);
		contentView.findViewById(R.id.btn_ok).setOnClickListener(this);
		contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
		return contentView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_ok) {
			// If the caller set no arguments, getArguments() is null, and null is what gets
			// reported.
			listener.OnActionTaken(getArguments(), TAG);
			dismiss();
		} else if (id == R.id.btn_cancel) {
			// Cancel closes the dialog without calling the listener.
			dismiss();
		}
	}
}
