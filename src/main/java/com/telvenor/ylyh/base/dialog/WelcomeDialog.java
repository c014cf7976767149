/*
 * A plain DialogFragment rather than a BaseDialogFragment, so it has no result listener. It only
 * shows the welcome layout and dismisses on OK.
 */
package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvenor.ylyh.base.R;

/**
 * The greeting over the welcome pages; OK closes it.
 */
public class WelcomeDialog extends DialogFragment implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style is set in onCreate because it must be applied before the dialog is built; it
		// drops the default frame in favour of FragmentDialog.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FragmentDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_welcome, null);
		rootView.findViewById(R.id.btn_ok).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
