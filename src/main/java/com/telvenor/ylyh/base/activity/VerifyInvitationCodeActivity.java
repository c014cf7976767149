/*
 * Lets the user submit an invitation code and, if the server accepts it, moves on to
 * InviteSendActivity. A code passed in the "invitationcode" extra fills the field in advance.
 * Tapping the verify button posts the code through a RESTLoader with id 1045, and onLoadFinished
 * parses the reply into RedeemCheckRoot. resetState and the click handler share the button and
 * progress bar: sending a request hides the button text and disables the button, and each finished
 * load restores them. A user without an avatar is sent to UploadHeaderPicActivity first, and that
 * screen's OK result is passed back as this screen's result.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.model.RedeemCheckRoot;
import com.telvenor.ylyh.base.net.NetworkUtil;
import com.telvenor.ylyh.base.net.RESTLoader;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.ToastUtil;

public class VerifyInvitationCodeActivity extends BaseActivity2 implements BaseDialogFragment.OnActionListener,
		View.OnClickListener, LoaderManager.LoaderCallbacks<RESTLoader.RESTResponse> {
	public static final String TAG = LogUtil.getTag(VerifyInvitationCodeActivity.class);
	ProgressBar loadingView;
	Button verifyButton;
	EditText codeEditText;
	Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verifyinvitationcode);
		context = this;
		String invitationCode = getIntent().getStringExtra("invitationcode");
		loadingView = (ProgressBar) findViewById(R.id.loadingview);
		verifyButton = (Button) findViewById(R.id.verifyinvitationcodebutton);
		codeEditText = (EditText) findViewById(R.id.redeemCodeEditText);
		if (invitationCode != null) {
			codeEditText.setText(invitationCode);
		}
		// Puts the button and spinner into their idle state, which can only happen after the three
		// views have been looked up.
		resetState();
	}

	@Override
	public void OnActionTaken(Bundle params, String action) {

	}

	@Override
	public void onClick(View arg0) {
		int viewId = arg0.getId();
		if (viewId == R.id.btn_cancel) {
			finish();
		} else if (viewId == R.id.verifyinvitationcodebutton) {
			// Verification needs an uploaded avatar; with an empty avatar value no request is sent
			// and the user is asked to upload one.
			if (!TextUtils.isEmpty(application.user.avatar)) {
				String invitationCode = codeEditText.getText().toString();
				// The spinner shows and the button is disabled before the network check, so a
				// second tap cannot start another request; with no network, resetState undoes
				// this.
				loadingView.setVisibility(View.VISIBLE);
				verifyButton.setEnabled(false);
				verifyButton.setText(null);
				if (NetworkUtil.isNetworkAvailable(context)) {
					Bundle dataParams = new Bundle();
					dataParams.putString("redeemCode", invitationCode);

					Bundle params = new Bundle();
					params.putParcelable("ARGS_URI",
							Uri.parse("http://server.example/dym/moduleperms/redeem"));
					params.putParcelable("ARGS_PARAMS", dataParams);
					// restartLoader discards any earlier loader with id 1045, so each tap sends a
					// fresh POST with the current code; onCreateLoader reads back the ARGS_URI and
					// ARGS_PARAMS keys set here.
					loaderManager.restartLoader(1045, params, this);
				} else {
					ToastUtil.show(context, getString(R.string.net_error));
					resetState();
				}
			} else {
				Intent intent=new Intent(context, UploadHeaderPicActivity.class);
				intent.putExtra("fromlink", true);
				// Request code 1000 is matched in onActivityResult.
				startActivityForResult(intent, 1000);
				Toast.makeText(context, "请先上传头像！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void resetState() {
		loadingView.setVisibility(View.GONE);
		verifyButton.setEnabled(true);
		verifyButton.setText(R.string.ok);
	}

	long startTime = 0;

	@Override
	protected void onStart() {
		startTime = System.currentTimeMillis();
		application.trackEvent("VerifyInvitationCodeActivity", "enter", "other", null);
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// startTime, set in onStart, is reused to hold the whole seconds since the last onStart;
		// for example, 95400 ms later it becomes 95.
		startTime = (System.currentTimeMillis() - startTime) / 1000;
		application.trackEvent("VerifyInvitationCodeActivity", "exit", String.valueOf(startTime), null);
		super.onDestroy();

	}

	@Override
	public Loader<RESTLoader.RESTResponse> onCreateLoader(int arg0, Bundle arg1) {
		// With no argument bundle no loader is built and null is returned.
		RESTLoader loader = null;
		if (arg1 != null) {
			Uri uri = (Uri) arg1.getParcelable("ARGS_URI");
			Bundle params = (Bundle) arg1.getParcelable("ARGS_PARAMS");
			loader = new RESTLoader(this, RESTLoader.HTTPVerb.POST, uri, params);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<RESTLoader.RESTResponse> arg0, RESTLoader.RESTResponse arg1) {
		// The button comes back usable for every delivered result, including non-200 replies,
		// which get no message.
		resetState();

		if (arg0 != null && arg1 != null && arg1.getCode() == 200) {
			String data = arg1.getData();
			String responseLog = "返回数据：" + data;
			switch (arg0.getId()) {
			case 1045:
				if (!TextUtils.isEmpty(data)) {
					RedeemCheckRoot u = JsonUtil.getInstance().fromJson(data,
							RedeemCheckRoot.class);
					// Only a reply whose code is "1000" counts as a valid answer; its status then
					// decides whether the screen moves on.
					if (u != null
							&& "1000".equals(u.code))
					{
						resetState();
						// On success this screen starts InviteSendActivity, reports RESULT_OK to
						// its caller and closes; the server's message is shown as a toast either
						// way.
						if(u.status.equals("success")){//验证通过
							Intent intent = new Intent(context, InviteSendActivity.class);
							startActivity(intent);
							setResult(RESULT_OK);
							finish();
						}
						Toast.makeText(context, u.message, Toast.LENGTH_SHORT).show();
						
					} else {
						Toast.makeText(context, "请求错误", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "出错啦", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			// The handled loader is destroyed so the LoaderManager does not keep its response.
			loaderManager.destroyLoader(arg0.getId());
		}

	}

	@Override
	public void onLoaderReset(Loader<RESTLoader.RESTResponse> arg0) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1000:
			if (resultCode == RESULT_OK) {
				// An avatar uploaded after the prompt in onClick makes this screen report OK as
				// well, without finishing it.
				setResult(RESULT_OK); 	
			}
			break;

		default:
			break;
		}
	}
}
