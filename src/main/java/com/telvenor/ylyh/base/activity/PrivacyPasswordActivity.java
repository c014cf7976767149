/*
 * Asks for the privacy password before the user can go on. checkPassword compares a
 * twice-encrypted form of the input with the value stored in preferences; on a match it returns
 * RESULT_OK with "passwordright" and records the unlock time. The forgot-password dialog answers
 * through OnActionTaken. It either posts the user's email through a RESTLoader while a
 * LoadingDialog shows, or finishes with the same result as a correct password. onLoadFinished
 * reports the server reply, and the Handler closes the dialog. Back presses are ignored, so only
 * these paths or a RESULT_OK from another activity close the screen.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.dialog.AlertLoginFragment;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.dialog.LoadingDialog;
import com.telvenor.ylyh.base.model.ResultContent;
import com.telvenor.ylyh.base.net.RESTLoader;
import com.telvenor.ylyh.base.util.CryptoUtil;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class PrivacyPasswordActivity extends BaseActivity2 implements LoaderManager.LoaderCallbacks<RESTLoader.RESTResponse>, View.OnClickListener, BaseDialogFragment.OnActionListener {
	TextView forgetButton;
	TextView okButton;
	EditText passwordField;
	Context context;
	LoadingDialog unlockDialog;
	/**
	 * Any message dismisses the loading dialog if it is showing. onLoadFinished sends one on both
	 * success and failure.
	 */
	Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			if(unlockDialog!=null&&unlockDialog.isShowing()){
				unlockDialog.dismiss();
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_password);
		unlockDialog = new LoadingDialog();
		context = this;
		okButton = (TextView) findViewById(R.id.privacyok);
		okButton.setOnClickListener(this);
		forgetButton = (TextView) findViewById(R.id.privacyforget);
		forgetButton.setOnClickListener(this);
		passwordField = (EditText) findViewById(R.id.passwordtext);
		passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
				// Only a key event with Enter going down runs the check. When event is null,
				// nothing happens. Returning false leaves the default editor handling in place.
				if(event!=null){
					if(event.getKeyCode()== KeyEvent.KEYCODE_ENTER && event.getAction()== KeyEvent.ACTION_DOWN){
						checkPassword();
					}
				}
				return false;
			}
		});
		passwordField.setFocusableInTouchMode(true);
		passwordField.requestFocus();
		// 延迟弹出软键盘
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 500);
	}

	final void checkPassword() {
		String passwordString = passwordField.getText().toString();
		// The input is encrypted twice and compared as text with the stored value. Empty input is
		// encrypted and compared the same way.
		String hashPwdString = CryptoUtil.encrypt(CryptoUtil.encrypt(passwordString));
		String localPwd = application.preferences.getPrivacyPassword();
		if (hashPwdString.equals(localPwd)) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
			inputManager.hideSoftInputFromWindow(passwordField.getApplicationWindowToken(), 2);
			Intent intent = new Intent();
			intent.putExtra("passwordright", true);
			setResult(RESULT_OK, intent);
			// Stored in a static field on the application class when the password matches.
			YlyhApplication.lastUnlockTime = System.currentTimeMillis();
			finish();
		} else {
			Toast.makeText(this, R.string.unlockerror, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.privacyok) {
			checkPassword();
		} else if (id == R.id.privacyforget) {
			AlertLoginFragment forgetdialog = new AlertLoginFragment();
			forgetdialog.show(getSupportFragmentManager(), AlertLoginFragment.TAG);
		}
	}

	/**
	 * Left empty, so the back key does nothing here.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from any request closes this screen.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	public void OnActionTaken(Bundle args, String TAG) {
		if (AlertLoginFragment.TAG.equals(TAG)) {
			if (args.getBoolean("forgetPwd", false)) {
				Bundle passwordBundle = new Bundle();
				passwordBundle.putString("email", application.user.email);
				Bundle paramsBundle = new Bundle();
				paramsBundle.putParcelable("ARGS_URI", Uri.parse("http://service.example/dym/password/find"));
				paramsBundle.putParcelable("ARGS_PARAMS", passwordBundle);
				// Loader id 1018 matches the case in onLoadFinished. restartLoader drops any
				// earlier request with the same id.
				loaderManager.restartLoader(1018, paramsBundle, this);

				if (unlockDialog == null) {
					unlockDialog = new LoadingDialog();
				}
				unlockDialog.show(getSupportFragmentManager(), LoadingDialog.TAG);
			}else{
				Intent intent = new Intent();
				intent.putExtra("passwordright", true);
				setResult(RESULT_OK, intent);
				finish();
			}
		}

	}

	@Override
	public Loader<RESTLoader.RESTResponse> onCreateLoader(int id, Bundle args) {
		Loader<RESTLoader.RESTResponse> loader = null;
		if (args != null) {
			Uri uri = args.getParcelable("ARGS_URI");
			Bundle body = args.getParcelable("ARGS_PARAMS");

			// A POST carrying the body bundle. With null args, no loader is built and null is
			// returned.
			loader = new RESTLoader(this, RESTLoader.HTTPVerb.POST, uri, body, true);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<RESTLoader.RESTResponse> loader, RESTLoader.RESTResponse restResponse) {
		// Counts as success only with HTTP 200 and a non-empty body. Otherwise the dialog is
		// dismissed and a generic failure toast shown.
		if (loader != null && restResponse != null && restResponse.getCode() == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(restResponse.getData())) {
			
			String jsonString = restResponse.getData();
			switch (loader.getId()) {
			case 1018:
				handler.sendEmptyMessage(0);
				ResultContent resultContent = JsonUtil.getInstance().fromJson(jsonString, ResultContent.class);
				// Reply code "1000" means success. Any other code shows the server's message, and
				// an unparsable reply shows the generic failure text.
				if (resultContent != null && "1000".equals(resultContent.code)) {
					Toast.makeText(this, R.string.successforgetpwd, Toast.LENGTH_SHORT).show();
				}else {
					if (resultContent != null) {
						Toast.makeText(this, resultContent.message, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, R.string.serverfail, Toast.LENGTH_SHORT).show();
					}
				}
				
				break;
			}
			// Destroying the loader stops it from delivering the same result again on later
			// lifecycle events.
			loaderManager.destroyLoader(loader.getId());
		} else {
			handler.sendEmptyMessage(0);
			Toast.makeText(context, R.string.serverfail, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onLoaderReset(Loader<RESTLoader.RESTResponse> loader) {

	}

}
