/*
 * Asks the signed-in user to type the account password again before going on. onCreateView shows a
 * masked copy of the stored email. onClick first needs the encrypted network type to be non-empty,
 * then checks the typed password against the stored one. A match clears the stored privacy code
 * and reports forgetPwd false to the listener. The forget button reports forgetPwd true instead,
 * and back only dismisses.
 */
package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.util.CryptoUtil;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.LogUtil;

/**
 * dialog提示输入登录密码，用于检查身份
 * 
 */
public class AlertLoginFragment extends BaseDialogFragment implements
		View.OnClickListener {
	public static final String TAG = LogUtil.getTag(AlertLoginFragment.class);
	View rootView;
	YlyhApplication app2;
	EditText passwordEdit;
	EditText emailEdit;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		app2 = YlyhApplication.getInstance();
		rootView = inflater.inflate(R.layout.fragment_alertlogin,
				null);
		Button btnBack = (Button) rootView.findViewById(R.id.btn_cancel);
		btnBack.setOnClickListener(this);
		btnBack.setText(R.string.back);
		rootView.findViewById(R.id.forget_button).setOnClickListener(this);
		rootView.findViewById(R.id.btn_ok).setOnClickListener(this);
		emailEdit = (EditText) rootView.findViewById(R.id.text_email);
		// The email field is filled and made unfocusable only when an email is stored; otherwise
		// it is left as the layout defines it.
		if (!TextUtils.isEmpty(app2.user.email)) {
			// 只显示邮箱前两位，其余用*代替
			String[] emailStrings = app2.user.email.split("@");
			String showemailString = "";
			int sparestr = 0;
			// Keeps the first two characters before the @ and stars the rest, so abcde becomes
			// ab***. With two or fewer characters nothing is kept, so ab becomes **.
			if (emailStrings[0].length() > 2) {
				sparestr = emailStrings[0].length() - 2;
				showemailString = emailStrings[0].subSequence(0, 2) + "";
			} else {
				sparestr = emailStrings[0].length();
			}
			String sString = "";
			for (int i = 0; i < sparestr; i++) {
				sString = "*" + sString;
			}
			// Only the text between the first and any second @ is used as the domain part.
			showemailString = showemailString + sString + "@" + emailStrings[1];
			emailEdit.setText(showemailString);
			emailEdit.setFocusable(false);
		}
		passwordEdit = (EditText) rootView.findViewById(R.id.text_password);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_ok) {
			String password = passwordEdit.getText().toString();
			// An empty encrypted network type is treated as no connection and stops before the
			// password is compared.
			if(TextUtils.isEmpty(CryptoUtil.encrypt(DeviceUtil.getNetworkType(getActivity())))){
				Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_LONG).show();
			}else{
				// The typed password is encrypted twice before comparing, so app2.user.password
				// must hold the doubly encrypted form.
				if (CryptoUtil.encrypt(CryptoUtil.encrypt(password)).equals(app2.user.password)) {
					app2.preferences
							.setPrivacyCode("");
					Bundle args=new Bundle();
					args.putBoolean("forgetPwd", false);
					listener.OnActionTaken(args, TAG);
					dismiss();
				} else {
					Toast.makeText(getActivity(), R.string.alertprivacyerror,
							Toast.LENGTH_LONG).show();
				}
			}
		} else if (id == R.id.btn_cancel) {
			dismiss();
		} else if (id == R.id.forget_button) {
			Bundle args=new Bundle();
			args.putBoolean("forgetPwd", true);
			listener.OnActionTaken(args, TAG);
			dismiss();
		}
	}
}
