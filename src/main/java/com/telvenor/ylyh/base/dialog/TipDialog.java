/*
 * Inflates the tip layout, shows the string stored under the arguments' "content" key, and
 * dismisses on any click without calling a listener.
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
 * Shows the "content" argument; OK closes it.
 */
public class TipDialog extends BaseDialogFragment implements View.OnClickListener {
	public static final String TAG = LogUtil.getTag(TipDialog.class);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments must be set before show(), because getArguments() is used without a check; a
		// missing key shows empty text.
		View rootView = inflater.inflate(R.layout.fragment_tip, null);
		((TextView) rootView.findViewById(R.id.tip_content)).setText(getArguments().getString("content"));
		rootView.findViewById(R.id.btn_ok).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
