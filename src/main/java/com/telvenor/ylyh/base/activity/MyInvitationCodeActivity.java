/*
 * Fetches the user's redeem codes from a REST endpoint through a loader and shows them in a list
 * whose rows offer activation, sharing or a used label. onCreate shows only the loading view and
 * starts loadInvitationCodes. onLoadFinished parses the JSON and stores the codes and the
 * xmanReadyToUse flag in fields that the inner adapter reads when drawing rows. It then swaps the
 * loading view for the list or the empty view. Activating a code opens
 * VerifyInvitationCodeActivity, and a RESULT_OK from it triggers a fresh load, while onStart and
 * onDestroy report enter and exit events with the time spent.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.dialog.InvitationCodeDialog;
import com.telvenor.ylyh.base.model.RedeemCodeListRoot;
import com.telvenor.ylyh.base.model.RedeemCodeRoot;
import com.telvenor.ylyh.base.net.NetworkUtil;
import com.telvenor.ylyh.base.net.RESTLoader;
import com.telvenor.ylyh.base.test.InvitationCodeViewHolder;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.ToastUtil;
import com.telvenor.ylyh.base.view.FixedListView;

import java.util.List;

public class MyInvitationCodeActivity extends BaseActivity2 implements LoaderManager.LoaderCallbacks<RESTLoader.RESTResponse>,
View.OnClickListener, BaseDialogFragment.OnActionListener {
	public static final String TAG = LogUtil
			.getTag(MyInvitationCodeActivity.class);
	Context context;
	LinearLayout loadingView;
	ScrollView scrollView;
	LinearLayout emptyView, contentView;
	FixedListView codeList;
	/**
	 * Replaced wholesale on each successful load; the adapter reads this field on every call, so
	 * it stays null until the first load succeeds.
	 */
	List<RedeemCodeRoot> redeemCodes;
	LayoutInflater inflater;
	InvitationCodeAdapter adapter;
	InvitationCodeDialog invitationDialog;
	/**
	 * Set from the server response; when true, no row shows the activate button.
	 */
	boolean xmanReadyToUse;
	/**
	 * Holds the start timestamp in milliseconds from onStart, then is reused in onDestroy to hold
	 * the elapsed seconds.
	 */
	long startTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinvitationcode);
		context = this;
		inflater = getLayoutInflater();
		((TextView) findViewById(R.id.header_title))
		.setText(R.string.myinvitationcode);
		loadingView = (LinearLayout) findViewById(R.id.loadingview);
		scrollView = (ScrollView) findViewById(R.id.myInvitationCodeScroll);
		contentView = (LinearLayout) findViewById(R.id.myinvitationcodelinear);
		codeList = (FixedListView) findViewById(R.id.invitationcode_list);
		emptyView = (LinearLayout) findViewById(R.id.uninvitationcode);
		loadingView.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		scrollView.setVisibility(View.GONE);
		loadInvitationCodes();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Both header buttons simply close the screen.
		if (id == R.id.header_btn_left || id == R.id.header_btn_right_bg) {
			finish();
		}
	}
	/**
	 * 获取验证码列表
	 */
	private void loadInvitationCodes() {
		if (NetworkUtil.isNetworkAvailable(context)) {

			Bundle bundle = new Bundle();
			// 获取兑换码列表
			bundle.putParcelable("ARGS_URI", Uri
					.parse("http://api.example/dym/moduleperms/redeemCodeList"));
			// No request parameters are sent; onCreateLoader reads only ARGS_URI from this bundle.
			bundle.putParcelable("ARGS_PARAMS", null);
			// restartLoader discards any earlier loader with id 1051, so a reload after activation
			// issues a new request instead of reusing a finished one.
			loaderManager.restartLoader(1051, bundle,
					this);

		} else {
			ToastUtil.show(context, getString(R.string.net_error));
			// The loading view is replaced by the content area even though nothing was fetched.
			showContent();
		}
	}

	/**
	 * 显示列表
	 */
	private void showContent() {
		loadingView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStart() {
		startTime = System.currentTimeMillis();
		application.trackEvent("MyInvitationCodeActivity", "enter",
				"other", null);
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Converts to whole seconds by integer division: a start at 10,000 ms and a destroy at
		// 75,400 ms report "65".
		startTime = (System.currentTimeMillis() - startTime) / 1000;
		application.trackEvent("MyInvitationCodeActivity", "exit",
				String.valueOf(startTime), null);
		super.onDestroy();
	}



	/**
	 * Adapter over redeemCodes. getView picks each row's buttons from the code's status and
	 * xmanReadyToUse: status 1 with the flag false shows activate, status 2 shows the used label,
	 * and status 1 with the flag true shows share.
	 */
	final class InvitationCodeAdapter extends BaseAdapter {


		public final int getCount() {
			return redeemCodes.size();
		}

		public final Object getItem(int i) {
			return getRedeemCode(i);
		}

		private RedeemCodeRoot getRedeemCode(int i) {
			return redeemCodes.get(i);
		}

		public final long getItemId(int i) {

			// Positions double as ids.
			return i;
		}

		public final View getView(int position, View convertView,
				ViewGroup parent) {
			InvitationCodeViewHolder viewHolder;
			// A recycled view without a holder tag is treated as new and inflated again.
			if (convertView == null || convertView.getTag() == null) {

				convertView = inflater.inflate(R.layout.invitationcodelistview, null);
				viewHolder = new InvitationCodeViewHolder(convertView);
				convertView.setTag(viewHolder);
			}
			else 
			{
				viewHolder = (InvitationCodeViewHolder) convertView.getTag();
			}

			final RedeemCodeRoot redeemCode = getRedeemCode(position);
			boolean xmanUseable = xmanReadyToUse;
			viewHolder.codeTextView.setText(redeemCode.redeem_code);
			// 可以立即激活
			if (!xmanUseable && redeemCode.status == 1) {
				viewHolder.activateButton
				.setVisibility(View.VISIBLE);// 激活
				viewHolder.descriptionTextView
				.setText("用来开启老公使用功能");
				viewHolder.shareButton.setVisibility(View.GONE);
				viewHolder.usedTextView.setVisibility(View.GONE);
			} else if (redeemCode.status == 2) {
				// 已使用
				viewHolder.descriptionTextView
				.setText("用来开启老公使用功能");
				viewHolder.activateButton.setVisibility(View.GONE);
				viewHolder.shareButton.setVisibility(View.GONE);
				viewHolder.usedTextView.setVisibility(View.VISIBLE);
			} else if (redeemCode.status == 1) {
				// 未被使用可以分享给正在备孕的闺蜜
				viewHolder.descriptionTextView
				.setText("分享给正在备孕的闺蜜吧！");
				viewHolder.activateButton.setVisibility(View.GONE);
				viewHolder.shareButton.setVisibility(View.VISIBLE);// 分享
				viewHolder.usedTextView.setVisibility(View.GONE);
			}
			// Listeners are set on every call, not only on inflation, because a recycled row must
			// act on the code now at this position.
			viewHolder.activateButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyInvitationCodeActivity.this,
							VerifyInvitationCodeActivity.class);
					intent.putExtra("invitationcode", redeemCode.redeem_code);
					// Request code 1000 is matched in onActivityResult to reload the list after a
					// successful activation.
					startActivityForResult(intent, 1000);
				}
			});
			viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle args = new Bundle();
					// The dialog receives the code through its arguments bundle under
					// "invitationcode".
					invitationDialog = new InvitationCodeDialog();
					args.putString("invitationcode",
							redeemCode.redeem_code);
					invitationDialog.setArguments(args);
					invitationDialog.show(getSupportFragmentManager(),
							InvitationCodeDialog.ACTION_TAG);
				}
			});
			return convertView;
		}

	}


	@Override
	public Loader<RESTLoader.RESTResponse> onCreateLoader(int id, Bundle args) {
		// Any id falls to the default branch; without an args bundle the method returns null.
		RESTLoader loader = null;
		switch (id) {

		default:
			if (args != null) {
				Uri uri = args.getParcelable("ARGS_URI");
				loader = new RESTLoader(MyInvitationCodeActivity.this,
						RESTLoader.HTTPVerb.GET, uri, null);
			}
			break;
		}
		return loader;
	}
	/**
	 * 数据返回判断
	 */
	@Override
	public void onLoadFinished(Loader<RESTLoader.RESTResponse> loader,
			RESTLoader.RESTResponse response) {
		// Non-200 or missing responses change nothing, so the loader stays in place and the
		// loading view stays visible.
		if (loader != null && response != null && response.getCode() == 200) {
			String result = response.getData();
			switch (loader.getId()) {
			case 1051:
				if (!TextUtils.isEmpty(result)) {
					RedeemCodeListRoot listRoot = JsonUtil.getInstance()
							.fromJson(result, RedeemCodeListRoot.class);

					// "1000" in the JSON code field marks success; any other code only shows a
					// short toast and leaves the loading view visible.
					if (listRoot != null && "1000".equals(listRoot.code)) {
						redeemCodes = listRoot.redeemCodes;
						xmanReadyToUse=listRoot.isXmanReadyToUse;
						// An empty list shows the empty view inside the scroll view instead of the
						// content list.
						if (redeemCodes.isEmpty()) {
							loadingView.setVisibility(View.GONE);
							contentView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
							scrollView.setVisibility(View.VISIBLE);
						} else {
							showContent();
							// The adapter is created once. Later loads only notify it, since it
							// reads the replaced redeemCodes field directly.
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							} else {
								adapter = new InvitationCodeAdapter();
								codeList.setAdapter(adapter);
							}
						}

					} else {
						// Duration 0 equals Toast.LENGTH_SHORT.
						Toast.makeText(context, "请求错误", 0).show();
					}
				} else {
					Toast.makeText(context, "出错啦", 0).show();
				}
				break;

			default:

				break;
			}
			// Destroying the loader after a handled response keeps it from delivering the same
			// result again, for example after the activity is recreated.
			loaderManager.destroyLoader(loader.getId());
		}
	}

	@Override
	public void onLoaderReset(Loader<RESTLoader.RESTResponse> arg0) {

	}

	@Override
	public void OnActionTaken(Bundle data, String action) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1000:
			// Only a successful verification refreshes; other results and request codes are
			// ignored.
			if (resultCode == RESULT_OK) {
				loadInvitationCodes();
			}
			break;
		}
	}
	

}
