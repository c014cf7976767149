package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.util.LogUtil;

/**
 * Asks for the address the invite goes to. Send reports email under TAG and leaves the dialog
 * open: the host closes it once the mail is sent, so a failed send can be tried again.
 */
public class SendEmailDialog extends BaseDialogFragment implements View.OnClickListener {
	public static final String TAG = LogUtil.getTag(SendEmailDialog.class);
	EditText emailEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sendemail, null);
		emailEdit = (EditText) view.findViewById(R.id.email);
		view.findViewById(R.id.btn_ok).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			Bundle bundle = new Bundle();
			bundle.putString("email", emailEdit.getText().toString().trim());
			listener.OnActionTaken(bundle, TAG);
		} else {
			dismiss();
		}
	}
}
