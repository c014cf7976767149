/*
 * Lets the user set a privacy code by typing it twice. onClick rejects an empty code or a mismatch
 * with a toast. Otherwise it stores the code encrypted twice in preferences, reports isSet true
 * and dismisses. onCreateView, onStart and onDestroy send enter and exit analytics events; the
 * exit carries the seconds shown and a reason, which the buttons overwrite before dismissing.
 */
package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.util.CryptoUtil;
import com.telvenor.ylyh.base.util.LogUtil;

/**
 * 设置隐私码的弹窗
 * 
 */
public class SettingPrivacyCodeFragment extends BaseDialogFragment implements
		View.OnClickListener {

	public static final String TAG = LogUtil.getTag(SettingPrivacyCodeFragment.class);

	View rootView;
	YlyhApplication app3;
	EditText newPasswordEdit;
	EditText repeatPasswordEdit;
	String exitReason;
	long startTime = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// app3 is assigned here and read again in onDestroy for the exit event.
		app3 = YlyhApplication.getInstance();
		app3.trackEvent("SettingPrivacyCodePage", "enter", null, null);
		rootView = inflater.inflate(R.layout.fragment_alertpricacypass,
				null);
		rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
		rootView.findViewById(R.id.btn_ok).setOnClickListener(this);
		newPasswordEdit = (EditText) rootView
				.findViewById(R.id.text_pricacypassword);
		repeatPasswordEdit = (EditText) rootView
				.findViewById(R.id.text_pricacypasswordRepeat);
		Button btnBack = (Button) rootView.findViewById(R.id.btn_cancel);
		btnBack.setText("返回");

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		startTime = System.currentTimeMillis();
		exitReason = "fromKeycodeBack";
	}

	@Override
	public void onDestroy() {
		startTime = (System.currentTimeMillis() - startTime) / 1000;
		app3.trackEvent("SettingPrivacyCodePage", "exit",
				String.valueOf(startTime), exitReason);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_ok) {
			String newPass = newPasswordEdit.getText().toString();
			String repeatNew = repeatPasswordEdit.getText().toString();
			// Emptiness is checked first, so two empty fields show nopassword rather than a
			// mismatch.
			if (newPass.length() == 0) {
				Toast.makeText(getActivity(), R.string.nopassword,
						Toast.LENGTH_LONG).show();
			} else if (!newPass.equals(repeatNew)) {
				Toast.makeText(getActivity(), R.string.password_not_match,
						Toast.LENGTH_LONG).show();
			} else {
				// Encrypted twice, the same treatment AlertLoginFragment gives the password it
				// checks; after a correct password AlertLoginFragment clears this stored code.
				app3.preferences.setPrivacyCode(CryptoUtil.encrypt(CryptoUtil
						.encrypt(newPass)));
				Bundle args = new Bundle();
				args.putBoolean("isSet", true);
				listener.OnActionTaken(args, TAG);
				// Set before dismiss, so the exit event in onDestroy carries this reason instead
				// of the default from onStart.
				exitReason = "completeSettingPasscode";
				dismiss();
			}
		} else if (id == R.id.btn_cancel) {
			// Cancelling is logged under its own reason; only the back key keeps the onStart
			// default.
			exitReason = "cancelSettingPasscode";
			dismiss();
		}
	}

}
