/*
 * Shows the code from the arguments. On Share it builds a plain-text ACTION_SEND intent with the
 * code inserted into a string resource, opens the system chooser, and reports the unchanged
 * arguments. Cancel only closes.
 */
package com.telvenor.ylyh.base.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.util.LogUtil;

/**
 * Shows a redeem code (argument invitationcode) to pass on. Share hands the code to the system's
 * share chooser and reports it under ACTION_TAG.
 */
public class InvitationCodeDialog extends BaseDialogFragment implements View.OnClickListener {
	public static final String ACTION_TAG = LogUtil.getTag(InvitationCodeDialog.class);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent ignores the layout's root layout parameters.
		View view = inflater.inflate(R.layout.fragment_invitationcode, null);
		((TextView) view.findViewById(R.id.invitationcode)).setText(getArguments().getString("invitationcode"));
		view.findViewById(R.id.btn_ok).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			String code = getArguments().getString("invitationcode");
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// The code fills the argument slot of the sharecodecontent format string.
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharecodecontent, code));
			startActivity(Intent.createChooser(intent, getString(R.string.myinvitationcode)));
			// The listener is called right after the chooser starts, so it cannot tell whether the
			// user actually shared.
			listener.OnActionTaken(getArguments(), ACTION_TAG);
		}
		dismiss();
	}
}
