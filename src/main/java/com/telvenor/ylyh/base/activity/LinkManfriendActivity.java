/*
 * Screen that asks the server whether the "xman" module is ready and shows one of four panels:
 * loading, enter a code, send an invite, or reload. loadModulePerms starts loader 1049, a POST,
 * and onLoadFinished picks the invite or code panel from readyToUse. Any failure shows the reload
 * panel, and tapping it repeats the request. Both action panels first need a non-empty avatar on
 * application.user. With one, they open the next screen and finish; without one, they open
 * UploadHeaderPicActivity for a result and pass a success back through setResult.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.model.ModulePermsCheckRoot;
import com.telvenor.ylyh.base.net.NetworkUtil;
import com.telvenor.ylyh.base.net.RESTLoader;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.ToastUtil;

/**
 * 联系姐妹界面
 */
public class LinkManfriendActivity extends BaseActivity2 implements LoaderManager.LoaderCallbacks<RESTLoader.RESTResponse>,
									View.OnClickListener,BaseDialogFragment.OnActionListener{

	public final static String TAG = LogUtil.getTag(LinkManfriendActivity.class);
	
	Context context;
	/** Loading Linear */
	LinearLayout loadingView;
	/** 直接输入邀请码Linear */
	LinearLayout enterCodeView;
	/** 重新加载 Linear*/
	LinearLayout reloadView;
	/** 发送邀请 Linear */
	LinearLayout inviteView;
	
	/**
	 * Set in onStart; onDestroy replaces it with the whole seconds elapsed since then.
	 */
	long startTime = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linkmanfriend);
		context = this;
		
		loadingView = (LinearLayout)findViewById(R.id.loadingview);
		enterCodeView = (LinearLayout)findViewById(R.id.enterinvitationcodeLinear);
		reloadView = (LinearLayout)findViewById(R.id.reloadLinear);
		inviteView = (LinearLayout)findViewById(R.id.openInvitesendlinear);
		// The loading panel is shown before the request starts, so the GONE action panels can't
		// take clicks while readyToUse is unknown.
		showLoadingView();
		//加载姐妹版的可用性
		loadModulePerms();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both the header back button and its background close the screen.
		if(id == R.id.header_btn_left_bg || id == R.id.header_btn_left){
			finish();
		}else if(id == R.id.enterinvitationcodeLinear){
			// An avatar is required first; with one, the code-entry screen replaces this one,
			// because finish() follows.
			if (!TextUtils.isEmpty(application.user.avatar)){
				Intent intent = new Intent(context, VerifyInvitationCodeActivity.class);
				startActivity(intent);
				finish();
			}else {
				Intent intent = new Intent(
						context, UploadHeaderPicActivity.class);
				// Request code 1000 sends the upload result to onActivityResult, and the fromlink
				// extra is set to true.
				intent.putExtra("fromlink", true);
				startActivityForResult(intent,
						1000);
				Toast.makeText(context, "请先上传头像！", Toast.LENGTH_SHORT).show();
			}
		}else if(id == R.id.reloadLinear){
			showLoadingView();
			loadModulePerms();
		}else if(id == R.id.openInvitesendlinear){
			if (!TextUtils.isEmpty(application.user.avatar)){
				Intent intent = new Intent(context, InviteSendActivity.class);
				startActivity(intent);
				finish();
			}else {
				Intent intent = new Intent(
						context, UploadHeaderPicActivity.class);
				intent.putExtra("fromlink", true);
				startActivityForResult(intent,
						1000);
				Toast.makeText(context, "请先上传头像！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1000:
			// After an avatar upload, RESULT_OK is passed up but this screen stays open, so the
			// user can tap a panel again.
			if(resultCode == RESULT_OK){
				this.setResult(RESULT_OK);
			}
			break;
		case 1001:
			// Request code 1001 passes RESULT_OK up and also closes this screen.
			if (resultCode == RESULT_OK){
				this.setResult(RESULT_OK);
				finish();
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 加载姐妹版可用性
	 */
	private void loadModulePerms(){
		if (NetworkUtil.isNetworkAvailable(context)){

			Bundle params = new Bundle();
			// The module name is the only form parameter.
			params.putString("module", "xman");
			// 启动加载器
			Bundle args = new Bundle();
			args.putParcelable("ARGS_URI", Uri.parse("http://api.example/dym/moduleperms/check"));
			args.putParcelable("ARGS_PARAMS", params);
			// restartLoader replaces any check still running, so repeated reload taps keep only
			// the latest request.
			loaderManager.restartLoader(
					1049, args, this);

		}else{
			ToastUtil.show(context, getString(R.string.net_error));
			showReloadView();
		}
	}
	@Override
	public Loader<RESTLoader.RESTResponse> onCreateLoader(int id, Bundle args) {
		// Every id builds a POST RESTLoader; only a null bundle returns null.
		Loader<RESTLoader.RESTResponse> loader = null;
		if(args != null){
			Uri uri = (Uri) args.getParcelable("ARGS_URI");
			Bundle bundle = (Bundle) args.getParcelable("ARGS_PARAMS");
			loader = new RESTLoader(this,RESTLoader.HTTPVerb.POST,uri,
					bundle);
		}
		return loader;
	}
	@Override
	public void onLoadFinished(Loader<RESTLoader.RESTResponse> loader, RESTLoader.RESTResponse response) {
		// A null response or any HTTP code other than 200 shows the reload panel.
		if(loader != null && response != null && response.getCode() == 200){
			final String loadText = response.getData();
			String tag = TAG;
			String logText = "返回数据："+loadText;
			switch (loader.getId()) {
			case 1049 :
				if (!TextUtils.isEmpty(loadText)){
					ModulePermsCheckRoot permsCheck = JsonUtil.getInstance().fromJson(loadText, ModulePermsCheckRoot.class);
					// Only code "1000" counts as success; readyToUse then picks the invite panel
					// (true) or the code-entry panel (false).
					if (permsCheck != null && "1000".equals(permsCheck.code)){
						if (permsCheck.readyToUse){//直接发送邀请
							loadingView.setVisibility(View.GONE);
							enterCodeView.setVisibility(View.GONE);
							reloadView.setVisibility(View.GONE);
							inviteView.setVisibility(View.VISIBLE);
						}else {//输入验证码
							loadingView.setVisibility(View.GONE);
							enterCodeView.setVisibility(View.VISIBLE);
							reloadView.setVisibility(View.GONE);
							inviteView.setVisibility(View.GONE);
						}
					}else {//返回错误
						showReloadView();
						Toast.makeText(context, "请求错误", Toast.LENGTH_SHORT).show();
					}
				}else {
					showReloadView();
					Toast.makeText(context, "出错啦", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			// Destroyed after a 200 reply so the same result is not delivered again.
			loaderManager.destroyLoader(loader.getId());
		}else {
			showReloadView();
		}
	}
	@Override
	public void onLoaderReset(Loader<RESTLoader.RESTResponse> loader) {
		
	}
	/**
	 * 显示重新加载的view
	 */
	private void showReloadView(){
		// Each panel helper and each branch of onLoadFinished sets all four views, so exactly one
		// panel is visible at a time.
		loadingView.setVisibility(View.GONE);
		enterCodeView.setVisibility(View.GONE);
		reloadView.setVisibility(View.VISIBLE);
		inviteView.setVisibility(View.GONE);
	}
	/**
	 * 显示正在加载的view
	 */
	private void showLoadingView(){
		loadingView.setVisibility(View.VISIBLE);
		enterCodeView.setVisibility(View.GONE);
		reloadView.setVisibility(View.GONE);
		inviteView.setVisibility(View.GONE);
	}
	/**
	 * Required by OnActionListener; this screen handles no dialog results.
	 */
	@Override
	public void OnActionTaken(Bundle result, String tag) {
		
	}
	
	@Override
	protected void onStart() {
		startTime = System.currentTimeMillis();
		application.trackEvent("LinkManfriendActivity", "enter", "other", null);
		super.onStart();
	}
	@Override
	protected void onDestroy() {
		// Whole seconds since the last onStart, truncated by integer division, sent as the exit
		// event's label.
		startTime = (System.currentTimeMillis() - startTime) / 1000L;
		application.trackEvent("LinkManfriendActivity", "exit", String.valueOf(startTime), null);
		super.onDestroy();
	}
}
