/*
 * Shows shareText with three platform buttons. A click calls share, which posts at once when
 * UMInfoAgent reports the platform authorised. Otherwise it runs doOauthVerify first and posts
 * only after an authorisation that returns a non-empty uid. postShare sends shareText as a
 * UMShareMsg; only result code 200 reports the platform to the listener and closes the dialog. Any
 * other code leaves the dialog open and shows the code in a toast.
 */
package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.util.LogUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

/**
 * Shares shareText to the platform the user picks through the social service; a platform that is
 * not yet authorised is authorised first. The host gets the platform under "platform" once the
 * share is accepted.
 */
public class ShareDialog extends BaseDialogFragment implements View.OnClickListener {
	public static final String TAG = LogUtil.getTag(ShareDialog.class);
	/** Set by the caller before show(). */
	public String shareText = "";

	UMSocialService socialService;

	public static ShareDialog newInstance() {
		return new ShareDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keyed by the app's package name through the inherited activity field. share and
		// postShare both use this instance, so it has to exist before any button is clicked.
		socialService = UMServiceFactory.getUMSocialService(activity.getPackageName(), RequestType.SOCIAL);
		View view = inflater.inflate(R.layout.fragment_share, container, false);
		((TextView) view.findViewById(R.id.share_text)).setText(shareText);
		view.findViewById(R.id.sina_share).setOnClickListener(this);
		view.findViewById(R.id.qzone_share).setOnClickListener(this);
		view.findViewById(R.id.tengxun_share).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.sina_share) {
			share(SHARE_MEDIA.SINA);
		} else if (id == R.id.qzone_share) {
			share(SHARE_MEDIA.QZONE);
		} else if (id == R.id.tengxun_share) {
			share(SHARE_MEDIA.TENCENT);
		} else if (id == R.id.btn_cancel) {
			dismiss();
		}
	}

	private void share(final SHARE_MEDIA platform) {
		if (UMInfoAgent.isOauthed(activity, platform)) {
			postShare(platform);
			return;
		}
		socialService.doOauthVerify(activity, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA media) {
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA media) {
				Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA media) {
				// A missing Bundle or an empty uid counts as a failed authorisation and shows the
				// same toast as onError; nothing is posted.
				if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
					postShare(media);
				} else {
					Toast.makeText(activity, "授权失败", Toast.LENGTH_SHORT).show();
				}
			}

			// Cancelling authorisation does nothing, so the dialog stays open for another choice.
			@Override
			public void onCancel(SHARE_MEDIA media) {
			}
		});
	}

	private void postShare(SHARE_MEDIA platform) {
		UMShareMsg msg = new UMShareMsg();
		msg.text = shareText;
		socialService.postShare(activity, platform, msg, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA media, int eCode, SocializeEntity entity) {
				// Only 200 counts as success; for example, a code of 500 shows 分享失败[500] and keeps
				// the dialog open for a retry.
				if (eCode == 200) {
					Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
					Bundle args = new Bundle();
					args.putString("platform", media.toString());
					listener.OnActionTaken(args, TAG);
					dismiss();
				} else {
					Toast.makeText(activity, "分享失败[" + eCode + "]", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
