package com.telvenor.ylyh.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.cache.NotificationCache;
import com.telvenor.ylyh.base.net.NetworkUtil;
import com.telvenor.ylyh.base.service.UploadService;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.HomeViewUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.PeriodCalculator;

import java.util.Date;

/**
 * The home screen: the greeting, today's phase of the cycle with its countdown and pregnancy
 * chance, the unread notifications and the blinking star. A trial user ("t1001") is given a uid
 * and token by the trial login when online.
 */
public class HomeActivity extends BaseActivity2 {
	static String TAG = LogUtil.getTag(HomeActivity.class);
	/** True while the screen is in front. */
	public static boolean isVisible;

	Context appContext;
	ImageView starBottomImage;

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1003) {
				// the trial login stored a uid and token
				showHome();
			} else if (msg.what == 1040) {
				((ImageView) msg.obj).setAlpha(msg.arg1);
			}
		}
	};

	final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getBooleanExtra("refreshNotification", false)) {
				showNotifications();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		appContext = getApplicationContext();
		starBottomImage = (ImageView) findViewById(R.id.star_bottom);
		IntentFilter filter = new IntentFilter("com.telvenor.ylyh.base.update");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(updateReceiver, filter);
		}
		showHome();
		handler.post(new StarBlinkTask(this));
		if ("t1001".equals(application.user.suid) && NetworkUtil.isNetworkAvailable(this)) {
			application.addRequest(new DeviceIdStringRequest(this, "http://api.example/dym/user/trial",
					new LoginResponseListener(this), new NetErrorListener(this)));
		}
	}

	final void showHome() {
		HomeViewUtil.showGreeting(this, application);
		String today = AppConstants.DATE_FORMAT.format(new Date());
		int[] state = PeriodCalculator.getPeriodState(today, application.user.ymPeriod);
		int[] days = PeriodCalculator.getPeriodDays(today, application.user.ymPeriod);
		if (state[0] >= 0) {
			if (application.user.currentYMDelayDays > 0) {
				state[0] = 3;
			}
			// days to the next ovulation (phases 0, 1) or the next period (2, 3), today counted
			int left = days[state[0]] - state[1] + 1;
			if (state[0] == 0 || state[0] == 2) {
				left += days[state[0] + 1];
			}
			HomeViewUtil.showYunInfo(application, this, state[0], left);
			HomeViewUtil.showYunLastInfo(application, this, state[0], left, state[1]);
		}
		if (!TextUtils.isEmpty(application.user.avatar)) {
			ImageView avatar = (ImageView) findViewById(R.id.home_avatar);
			imageLoader.loadImage(application.user.avatar, new AvatarLoadListener(this, avatar));
		}
		if (application.partner != null && !TextUtils.isEmpty(application.partner.avatar)) {
			ImageView partnerAvatar = (ImageView) findViewById(R.id.home_partner_avatar);
			imageLoader.loadImage(application.partner.avatar, new ThumbnailLoadListener(this, partnerAvatar));
		}
		showBozhongButton();
		showNotifications();
	}

	/** The plan's sowing button, shown once the expected sowing date has come. */
	final void showBozhongButton() {
		findViewById(R.id.home_bozhong_button).setVisibility(
				DeviceUtil.isBozhong(application) ? View.VISIBLE : View.GONE);
	}

	/** Uploads the user's period info (UploadService "uploaduser"). */
	final void uploadYmInfo() {
		Intent intent = new Intent(this, UploadService.class);
		intent.putExtra("upload", "uploaduser");
		startService(intent);
	}

	final void showNotifications() {
		int unread = NotificationCache.getInstance().countUnread();
		TextView notification = (TextView) findViewById(R.id.home_notification);
		notification.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		notification.setText(getString(R.string.home_unread, unread));
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(updateReceiver);
		super.onDestroy();
	}
}
