/*
 * Takes an email, checks its format and the network, and then posts it as the "email" parameter to
 * password/find through a RESTLoader on loader id 1018. onCreateLoader builds the loader from the
 * URI and parameter bundles that onClick packs. onLoadFinished parses the reply as a
 * ResultContent. On code "1000" it confirms and closes the screen; otherwise it shows the server's
 * message, or a generic failure when there is no usable reply, and in every case it destroys the
 * loader.
 */
package com.telvenor.ylyh.base.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.model.ResultContent;
import com.telvenor.ylyh.base.net.NetworkUtil;
import com.telvenor.ylyh.base.net.RESTLoader;
import com.telvenor.ylyh.base.util.JsonUtil;

/**
 * Sends the typed email to password/find, so the server mails the way to a new password.
 */
public class ForgotPasswordActivity extends BaseActivity2 implements View.OnClickListener,
		LoaderManager.LoaderCallbacks<RESTLoader.RESTResponse> {
	EditText emailInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		((TextView) findViewById(R.id.header_title)).setText(R.string.forgotpassword);
		emailInput = (EditText) findViewById(R.id.text_email);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.header_btn_left) {
			finish();
		} else if (id == R.id.forget_submit_button) {
			String email = emailInput.getText().toString().trim();
			// The text is trimmed before matching, and an empty string fails the pattern, so blank
			// input shows the email error and nothing is sent.
			if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
				Toast.makeText(this, R.string.emailerror, Toast.LENGTH_LONG).show();
			} else if (!NetworkUtil.isNetworkAvailable(this)) {
				Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
			} else {
				Bundle params = new Bundle();
				params.putString("email", email);
				Bundle args = new Bundle();
				args.putParcelable("ARGS_URI", Uri.parse("http://service.example/dym/password/find"));
				args.putParcelable("ARGS_PARAMS", params);
				// restartLoader, unlike initLoader, replaces any earlier loader with this id, so
				// every tap sends a fresh request with the email now typed.
				loaderManager.restartLoader(1018, args, this);
			}
		}
	}

	@Override
	public Loader<RESTLoader.RESTResponse> onCreateLoader(int id, Bundle args) {
		// The bundle keys must match the ones onClick uses when it packs the arguments.
		return new RESTLoader(this, RESTLoader.HTTPVerb.POST, (Uri) args.getParcelable("ARGS_URI"),
				(Bundle) args.getParcelable("ARGS_PARAMS"));
	}

	@Override
	public void onLoadFinished(Loader<RESTLoader.RESTResponse> loader, RESTLoader.RESTResponse response) {
		// A response that is not a success, or JSON that cannot be parsed, leaves result null and
		// shows the serverfail message.
		ResultContent result = NetworkUtil.isSuccess(response)
				? JsonUtil.getInstance().fromJson(response.getData(), ResultContent.class) : null;
		if (result == null) {
			Toast.makeText(this, R.string.serverfail, Toast.LENGTH_SHORT).show();
		} else if ("1000".equals(result.code)) {
			Toast.makeText(this, R.string.successforgetpwd, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show();
		}
		// Destroying the finished loader stops its stored result from being handed to
		// onLoadFinished a second time.
		loaderManager.destroyLoader(loader.getId());
	}

	@Override
	public void onLoaderReset(Loader<RESTLoader.RESTResponse> loader) {
	}
}
