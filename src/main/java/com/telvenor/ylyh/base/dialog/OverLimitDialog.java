/*
 * A confirm dialog with OK and Cancel that closes on either button. Only OK first calls the
 * inherited listener's OnActionTaken with an empty Bundle and ACTION, so the host can tell the two
 * outcomes apart only by whether the callback arrives.
 */
package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.util.LogUtil;

/**
 * Tells the user that no more methods can be added; OK reports under ACTION, which opens the
 * management page.
 */
public class OverLimitDialog extends BaseDialogFragment implements View.OnClickListener {
	/**
	 * Derived from the class through LogUtil.getTag; the host matches the callback's second
	 * argument against it.
	 */
	public static final String ACTION = LogUtil.getTag(OverLimitDialog.class);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_overlimit, container, false);
		contentView.findViewById(R.id.btn_ok).setOnClickListener(this);
		contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
		return contentView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Cancel sends nothing, so a host cannot rely on a callback to learn that the dialog
		// closed.
		if (id == R.id.btn_ok) {
			listener.OnActionTaken(new Bundle(), ACTION);
			dismiss();
		} else if (id == R.id.btn_cancel) {
			dismiss();
		}
	}
}
