/*
 * Screen that fetches an invite text from the server and lets the user send it by email, SMS or
 * the WXAPI client. onCreate starts loader 1047, a GET. Its parsed result fills inviteLink and
 * swaps the loading view for the content view, or shows the reload button on failure. The email
 * path opens SendEmailDialog, whose result arrives in OnActionTaken and starts loader 1048, a
 * POST. onLoadFinished handles that reply and posts messages to handler to close the dialogs.
 * inviteLink stays null until loader 1047 succeeds, and each send action reads it.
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
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.dialog.LoadingDialog;
import com.telvenor.ylyh.base.dialog.SendEmailDialog;
import com.telvenor.ylyh.base.model.InviteResponse;
import com.telvenor.ylyh.base.model.ResultContent;
import com.telvenor.ylyh.base.net.NetworkUtil;
import com.telvenor.ylyh.base.net.RESTLoader;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.ToastUtil;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class InviteSendActivity extends BaseActivity2 implements 
														LoaderManager.LoaderCallbacks<RESTLoader.RESTResponse>,View.OnClickListener,BaseDialogFragment.OnActionListener{

	Context context;
	
	/**
	 * Holds the full invite message, formatted from the invitecontent string with the user's
	 * nickname and the returned link; it is null until loader 1047 succeeds.
	 */
	String inviteLink;
	/** Loading Linear */
	LinearLayout loadingView;
	/**  Content Linear*/
	LinearLayout contentView;
	/** 发送email的dialog */
	SendEmailDialog emailDialog;
	/** 正在发送邮件的dialog */
	LoadingDialog sendingDialog;
	
	/** 重新加载 */
	Button reloadButton;
	
	/** 微信api */
    private IWXAPI wxApi;
	
	/**
	 * Wall-clock millis set in onStart; onDestroy overwrites it with the elapsed whole seconds
	 * sent with the exit event.
	 */
	long startTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitatesend);
		context = this;
		loadingView = (LinearLayout)findViewById(R.id.loadingview);
		contentView = (LinearLayout)findViewById(R.id.showContent);
		reloadButton = (Button)findViewById(R.id.reload);

		loadInviteLink();
		//微信
		wxApi = WXAPIFactory.createWXAPI(this, getString(R.string.wxappid));
		// Registers the app id with the WXAPI client so sendWechatMsg can call sendReq later on a
		// click.
		wxApi.registerApp(getString(R.string.wxappid));
	}

	@Override
	public void OnActionTaken(Bundle result, String tag) {
		// Only results tagged SendEmailDialog.TAG are handled; a null bundle or an empty email is
		// ignored with no feedback.
		if(SendEmailDialog.TAG.equals(tag)){
			if(result != null){
				String email = result.getString("email");
				if(!TextUtils.isEmpty(email)){
					if (NetworkUtil.isNetworkAvailable(context)){
					// The loading dialog is kept in sendingDialog so handler can dismiss it when
					// loader 1048 finishes.
					sendingDialog = new LoadingDialog();
					sendingDialog.message = getString(R.string.sendingemail);
					sendingDialog.show(getSupportFragmentManager(), LoadingDialog.TAG);

					Bundle params = new Bundle();
					params.putString("email", email);
					// Sends the entered address together with the composed invite text from loader
					// 1047.
					params.putString("invite_link", inviteLink);
					// 启动加载器
					Bundle args = new Bundle();
					args.putParcelable("ARGS_URI", Uri.parse("http://api.example/dym/email/inviteBoyfriend"));
					args.putParcelable("ARGS_PARAMS", params);
					// Calling restartLoader with id 1048 drops any email request still running, so
					// a second submit replaces the first; onCreateLoader maps 1048 to a POST.
					loaderManager.restartLoader(
							1048, args, this);
					}else{
						// No loading dialog is opened on this branch, so message 10001 only
						// dismisses a sendingDialog left over from an earlier attempt.
						handler.sendEmptyMessage(10001);
						
						ToastUtil.show(context, getString(R.string.net_error));
					}
				}
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		if (viewID == R.id.header_btn_left){
			finish();
		}else if(viewID == R.id.sendemailbutton){//发送邮件
			emailDialog = new SendEmailDialog();
			emailDialog.show(getSupportFragmentManager(), SendEmailDialog.TAG);
		}else if(viewID == R.id.sendsmsbutton){//发送短信
			String smsBody = inviteLink;
			// The empty smsto: URI leaves the recipient for the user to choose in the messaging
			// app, with the invite text prefilled as sms_body.
			Uri smsToUri = Uri.parse("smsto:");
			Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra("sms_body", smsBody);
            startActivity(intent);
		}else if(viewID == R.id.sendweixinbutton){//微信
			sendWechatMsg(inviteLink);
		}else if(viewID == R.id.reload){//重新加载
			loadInviteLink();
		}
	}

	@Override
	protected void onStart() {
		// The start time resets on every onStart, so coming back from the background restarts the
		// measured span.
		startTime = System.currentTimeMillis();
		application.trackEvent("InviteSendActivity", "enter", "other", null);
		super.onStart();
	}
	@Override
	protected void onDestroy() {
		// Integer division truncates: a start at 10,000 ms and a destroy at 75,500 ms give 65,500
		// / 1000 = 65 seconds.
		startTime = (System.currentTimeMillis() - startTime) / 1000L;
		application.trackEvent("InviteSendActivity", "exit", String.valueOf(startTime), null);
		super.onDestroy();
	}
	/**
	 * 加载邀请链接
	 */
	private void loadInviteLink(){
		// When offline, no request is made and the reload button is shown instead; that button
		// calls this method again.
		if (NetworkUtil.isNetworkAvailable(context)){
			loadingView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			reloadButton.setVisibility(View.GONE);
			Bundle args = new Bundle();
			args.putParcelable("ARGS_URI", 
									Uri.parse("http://api.example/dym/relate/getInviteBoyfriendLink"));
			args.putParcelable("ARGS_PARAMS", null);
			loaderManager.restartLoader(
					1047, args, this);
		}else{
			ToastUtil.show(context, getString(R.string.net_error));
			showReloadView();
		}
	}
	@Override
	public Loader<RESTLoader.RESTResponse> onCreateLoader(int id, Bundle args) {
		// The loader id picks the verb: POST for the email send (1048) and GET for the link fetch
		// (1047). A null bundle or any other id returns null.
		if(args != null){
			Uri uri = (Uri) args.getParcelable("ARGS_URI");
			Bundle params = (Bundle) args.getParcelable("ARGS_PARAMS");
			switch (id) {
			case 1048:
				return new RESTLoader(this,RESTLoader.HTTPVerb.POST,uri, params);
			case 1047:
				return new RESTLoader(this,RESTLoader.HTTPVerb.GET,uri, params);
			default:
				break;
			}
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<RESTLoader.RESTResponse> loader, RESTLoader.RESTResponse restResponse) {
		if(loader != null){
			final int loaderID = loader.getId();

			switch (loaderID) {
			case 1048:
				// For the email reply, only code "1000" shows the server message, dismisses both
				// dialogs through message 10000 and closes the screen. Any other outcome shows the
				// server message or serverfail and leaves the email dialog open.
				if (NetworkUtil.isSuccess(restResponse)){
					String response = restResponse.getData();
					if (!TextUtils.isEmpty(response)){
						ResultContent result = JsonUtil.getInstance().fromJson(response, ResultContent.class);
						if(null!=result && "1000".equals(result.code)){
							ToastUtil.show(context, result.message);
							handler.sendEmptyMessage(10000);
							finish();
						}else{
							if(result != null){
								ToastUtil.show(context, result.message);
							}else{
								ToastUtil.show(context, getString(R.string.serverfail));
							}
						}
					}else {
						ToastUtil.show(context, getString(R.string.serverfail));
					}
				}else {
					ToastUtil.show(context, getString(R.string.serverfail));
				}
				// Sent on every outcome of loader 1048, so the loading dialog is dismissed even
				// when the send failed.
				handler.sendEmptyMessage(10001);
				break;
			case 1047:
				if(NetworkUtil.isSuccess(restResponse)){
					String response = restResponse.getData();
					if (!TextUtils.isEmpty(response)) {
						InviteResponse inviteResponse =
								JsonUtil.getInstance().fromJson(response,
										InviteResponse.class);
						if (inviteResponse != null
								&& "1000".equals(inviteResponse.code)) {
							// Only the formatted text is stored, not the bare link; the nickname
							// comes from application.user.
							inviteLink = getString(R.string.invitecontent,application.user.nickname, 
									inviteResponse.boyfriend_invite_link);
						}
					}
					// The check reads inviteLink, not the parsed reply. So a link kept from an
					// earlier successful load keeps the content view shown even when this reply
					// could not be parsed.
					if (TextUtils.isEmpty(inviteLink)) {
						ToastUtil.show(context, getString(R.string.serverfail));
						showReloadView();
						
					}else{
						loadingView.setVisibility(View.GONE);
						contentView.setVisibility(View.VISIBLE);
						reloadButton.setVisibility(View.GONE);
					}
				}else {
					ToastUtil.show(context, getString(R.string.serverfail));
					showReloadView();
				}
				break;

			default:
				break;
			}
			// The loader is destroyed after handling, so the LoaderManager does not deliver this
			// cached result again when the activity reattaches.
			loaderManager.destroyLoader(loaderID);
		}
		
	}

	@Override
	public void onLoaderReset(Loader<RESTLoader.RESTResponse> loader) {
		
	}
	/**
	 * 显示重新加载的view
	 */
	private void showReloadView(){
		loadingView.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);
		reloadButton.setVisibility(View.VISIBLE);
	}
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only this activity posts these: 10000 closes both dialogs and 10001 closes only the
			// loading dialog. The isVisible checks skip dialogs that were never shown or are
			// already closed.
			switch (msg.what) {
			case 10000:
				if(emailDialog != null && emailDialog.isVisible()){
					emailDialog.dismiss();
				}
				if(sendingDialog != null && sendingDialog.isVisible()){
					sendingDialog.dismiss();
				}
				break;
			case 10001:
				if(sendingDialog != null && sendingDialog.isVisible()){
					sendingDialog.dismiss();
				}
			default:
				break;
			}
		}
		
	};
	/**
	 * 将此链接内容发送出去
	 * @param text
	 */
	private void sendWechatMsg(String text){
		// If the app is not installed, only a toast is shown and no request is built.
		if (!wxApi.isWXAppInstalled()){
		    Toast.makeText(context, "你没有安装微信，安装微信才有此功能", Toast.LENGTH_SHORT).show();
		}else{
		    WXTextObject textObj = new WXTextObject();
		    textObj.text = text;

		    WXMediaMessage msg = new WXMediaMessage();
		    msg.mediaObject = textObj;
		    msg.description = text;

		    SendMessageToWX.Req req = new SendMessageToWX.Req();
		    // The transaction tag is the current time in millis.
		    req.transaction = String.valueOf(System.currentTimeMillis());
		    req.message = msg;
		    wxApi.sendReq(req);
		}
	}
}
