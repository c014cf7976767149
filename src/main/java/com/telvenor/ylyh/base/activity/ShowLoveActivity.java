/*
 * Shows love-expression suggestions fetched with a REST GET as four animated text bubbles, sends
 * the one the user taps (or a reply to a received message) by POST, and then locks further sending
 * behind a one-hour countdown. Loader results are turned into handler messages (1000 new content,
 * 1001 send succeeded, 1002 reply sent), and the handler drives the views. The shared state is the
 * fetched list `subjects`, the `page` cursor into it and the four bubble views. The bubbles are
 * built only in showIt, which runs after the delayed LoadTask, so refreshContent and onResume
 * treat a null bubbleOne as "screen not ready" and do nothing. Shaking the device or tapping
 * refresh either shows the next four cached items or reloads from page zero.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.dialog.ContentDialog;
import com.telvenor.ylyh.base.dialog.ReplyDialog;
import com.telvenor.ylyh.base.model.LoveContent;
import com.telvenor.ylyh.base.model.LoveContentRoot;
import com.telvenor.ylyh.base.model.ResultContent;
import com.telvenor.ylyh.base.net.NetworkUtil;
import com.telvenor.ylyh.base.net.RESTLoader;
import com.telvenor.ylyh.base.task.BaseAsyncTask;
import com.telvenor.ylyh.base.util.AvaterPicUtil;
import com.telvenor.ylyh.base.util.AvatarUtil;
import com.telvenor.ylyh.base.util.BitmapUtil;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.ToastUtil;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Date;
import java.util.List;

public class ShowLoveActivity extends BaseActivity2 implements SensorEventListener,
		LoaderManager.LoaderCallbacks<RESTLoader.RESTResponse>, View.OnClickListener,
		BaseDialogFragment.OnActionListener {
	/**
	 * Log tag for this class; the loader ids below only need to differ from one another, because
	 * onCreateLoader and onLoadFinished pick the HTTP verb and the result handling by id.
	 */
	private static final String TAG = LogUtil.getTag(ShowLoveActivity.class);
	private static final int LOADER_LOAD = 1052;
	private static final int LOADER_POST = 1053;
	private static final int LOADER_ANSWERPOST = 1054;
	Context context;
	/**
	 * Index of the next group of four subjects to show; showContents reads it and then increments
	 * it, and a reload resets it to 0.
	 */
	int page = 0;
	int screenWidth, screenHeight;
	ContentDialog contentDialog;
	LoaderManager loaderManager;
	List<LoveContent> subjects;
	Animation pushInAnim;
	/**
	 * Previous accelerometer reading, starting at -1 on every axis; the first delta is therefore
	 * measured against that rather than a real sample.
	 */
	private float lastX = -1;
	private float lastY = -1;
	private float lastZ = -1;
	/**
	 * Counts fast-motion samples; it is reset when more than 500 ms pass without one, or when a
	 * shake triggers.
	 */
	private int shakeCount = 0;
	SensorManager sensorManager;
	private long lastSensorTime;
	private long lastTriggerTime;
	private long lastMotionTime;
	Vibrator vibrator;
	LoveCountdown countdown;
	ImageView refreshImage;
	ImageView partnerPic;
	ImageButton refreshButton;
	TextView contentText;
	TextView partnerName;
	TextView bubbleOne;
	TextView bubbleTwo;
	TextView bubbleThree;
	TextView bubbleFour;
	RelativeLayout.LayoutParams topRightParams;
	RelativeLayout.LayoutParams rightDownParams;
	RelativeLayout.LayoutParams leftTopParams;
	RelativeLayout.LayoutParams leftDownParams;
	Animation enterAnimOne;
	Animation enterAnimTwo;
	Animation enterAnimThree;
	Animation enterAnimFour;
	Animation exitAnimOne;
	Animation exitAnimTwo;
	Animation exitAnimThree;
	Animation exitAnimFour;
	RelativeLayout loveLayout;
	RelativeLayout partnerLayout;
	RatingBar starRating;
	long enterTime = 0l;
	/**
	 * Last refresh-icon stage drawn by LoveCountdown; starting at 0 means the first tick always
	 * sets an image, because stages run 1 to 4.
	 */
	int progressLevel = 0;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1000:// new content
				// Case 1000 carries the parsed load result; a non-empty love_express_msg means the
				// partner sent something, so a reply dialog is shown instead of new bubbles.
				LoveContentRoot root = (LoveContentRoot) msg.obj;
				starRating.setRating(root.star);
				if (root != null) {
					subjects = root.love_express_subject;
				}
				if (root.love_express_msg != null && root.love_express_msg.size() > 0) {
					if (DeviceUtil.canRefresh()) {
						stopRefreshing();
					}

					partnerName.setVisibility(View.GONE);

					ReplyDialog dialog = new ReplyDialog();
					Bundle bundle = new Bundle();
					// ReplyDialog receives the whole root as a Serializable under "params_key";
					// its reply comes back through OnActionTaken with the ReplyDialog tag.
					bundle.putSerializable("params_key", root);
					dialog.setArguments(bundle);
					dialog.show(getSupportFragmentManager(), ReplyDialog.TAG);
				} else {
					// Bubbles are only redrawn while sending is allowed; during the cooldown the
					// countdown text stays in place.
					if (DeviceUtil.canRefresh()) {
						hideBubbles();
						showContents(root.love_express_subject);
						showBubbles();
					}
				}
				break;
			case 1001:// 发送成功
				// The send time is stored in seconds, and startCooldown adds 3600 to it to get the
				// unlock time.
				long millis = new Date().getTime();
				application.preferences.setLastLoveTime(millis / 1000);
				// The rating goes up by one per successful send and is capped at 5 stars.
				if (starRating.getRating() < 5f) {
					starRating.setRating(starRating.getRating() + 1);
				}
				startCooldown();
				break;
			case 1002:// 显示新的内容
				refreshContent();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.activity_showlove);
		// The loader manager is kept so that the three request types can be restarted by id later.
		loaderManager = getSupportLoaderManager();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		refreshImage = (ImageView) findViewById(R.id.refreshView);
		refreshButton = (ImageButton) findViewById(R.id.refreshButton);
		contentText = (TextView) findViewById(R.id.showContent);
		// This placeholder text remains until stopRefreshing clears it or the countdown overwrites
		// it.
		contentText.setText(R.string.shakerfresh);
		refreshImage.postDelayed(new Runnable() {

			@Override
			public void run() {
			}
		}, 3000);
		loveLayout = (RelativeLayout) findViewById(R.id.showLoveLayout);
		partnerLayout = (RelativeLayout) findViewById(R.id.parnerPiclayout);
		partnerPic = (ImageView) findViewById(R.id.partnerPic);
		starRating = (RatingBar) findViewById(R.id.showlovestart);
		starRating.setEnabled(false);
		partnerName = (TextView) findViewById(R.id.parterName);
		if (application.partner != null && !TextUtils.isEmpty(application.partner.nickname)) {
			partnerName.setText(getString(R.string.sendparner, application.partner.nickname));
		}
		// When this slide-in ends, the partner name becomes visible again; OnActionTaken hides the
		// name before starting the animation on the partner layout.
		pushInAnim = AnimationUtils.loadAnimation(this, R.anim.push_top_in);
		pushInAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				partnerName.setVisibility(View.VISIBLE);
				partnerPic.clearAnimation();
			}
		});
		// The first load goes through LoadTask, which waits 2 seconds and then calls showIt;
		// nothing else loads content until showIt has built the bubbles.
		LoadTask loadTask = new LoadTask();
		loadTask.setContext(this);
		loadTask.execute(this);
	}

	/**
	 * 显示当前页的4个内容
	 */
	private void showContents(List<LoveContent> subjects) {
		// Page p covers indices 4p to 4p+3; with 6 subjects and page 1, only indices 4 and 5
		// exist, so bubbles three and four are set to GONE and get no new listener.
		int tmpPage = page * 4;
		page++;
		if (subjects != null && subjects.size() > tmpPage) {
			bubbleOne.setText(subjects.get(tmpPage).content);
		} else {
			bubbleOne.setVisibility(View.GONE);
		}
		if (subjects != null && subjects.size() > tmpPage + 1) {
			bubbleTwo.setText(subjects.get(tmpPage + 1).content);
		} else {
			bubbleTwo.setVisibility(View.GONE);
		}
		if (subjects != null && subjects.size() > tmpPage + 2) {
			bubbleThree.setText(subjects.get(tmpPage + 2).content);
		} else {
			bubbleThree.setVisibility(View.GONE);
		}
		if (subjects != null && subjects.size() > tmpPage + 3) {
			bubbleFour.setText(subjects.get(tmpPage + 3).content);
		} else {
			bubbleFour.setVisibility(View.GONE);
		}

		// Click listeners are attached in a second pass using the same bounds checks, each one
		// bound to the LoveContent shown in that bubble.
		if (subjects != null && subjects.size() > tmpPage) {
			bubbleOne.setOnClickListener(new ContentClickListener(subjects.get(tmpPage)));
		}
		if (subjects != null && subjects.size() > tmpPage + 1) {
			bubbleTwo.setOnClickListener(new ContentClickListener(subjects.get(tmpPage + 1)));
		}
		if (subjects != null && subjects.size() > tmpPage + 2) {
			bubbleThree.setOnClickListener(new ContentClickListener(subjects.get(tmpPage + 2)));
		}
		if (subjects != null && subjects.size() > tmpPage + 3) {
			bubbleFour.setOnClickListener(new ContentClickListener(subjects.get(tmpPage + 3)));
		}
	}

	/**
	 * 动态添加对话框
	 */
	private void showBubbles() {
		// Each bubble is placed in its own corner and sized from its text length; the four params
		// objects come from showIt and are reused on every redraw.
		AvaterPicUtil.setBubbleParams(context, topRightParams, AvaterPicUtil.AVATERPOSITION.RIGHTTOP, screenWidth, bubbleOne.getText()
				.length());
		bubbleOne.setLayoutParams(topRightParams);

		AvaterPicUtil.setBubbleParams(context, rightDownParams, AvaterPicUtil.AVATERPOSITION.RIGHTDOWN, screenWidth, bubbleTwo.getText()
				.length());
		bubbleTwo.setLayoutParams(rightDownParams);

		AvaterPicUtil.setBubbleParams(context, leftTopParams, AvaterPicUtil.AVATERPOSITION.LEFTTOP, screenWidth, bubbleThree.getText().length());
		bubbleThree.setLayoutParams(leftTopParams);

		AvaterPicUtil.setBubbleParams(context, leftDownParams, AvaterPicUtil.AVATERPOSITION.LEFTDOWN, screenWidth, bubbleFour.getText().length());
		bubbleFour.setLayoutParams(leftDownParams);

		// The bubbles are added to the layout here and removed in hideBubbles; hideBubbles must
		// run first on every redraw, because Android rejects adding a view that already has a
		// parent.
		loveLayout.addView(bubbleOne);
		loveLayout.addView(bubbleTwo);
		loveLayout.addView(bubbleThree);
		loveLayout.addView(bubbleFour);
		// Entry is staggered at 0, 300, 400 and 600 ms, and each enter animation chains into its
		// exit animation through the listeners set in showIt.
		bubbleOne.setVisibility(View.VISIBLE);
		bubbleOne.startAnimation(enterAnimOne);
		loveLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				bubbleTwo.setVisibility(View.VISIBLE);
				bubbleTwo.startAnimation(enterAnimTwo);
			}
		}, 300);
		loveLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				bubbleThree.setVisibility(View.VISIBLE);
				bubbleThree.startAnimation(enterAnimThree);
			}
		}, 400);
		loveLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				bubbleFour.setVisibility(View.VISIBLE);
				bubbleFour.startAnimation(enterAnimFour);
			}
		}, 600);
		// Once the bubbles are scheduled, the spinner is stopped and the refresh button shown.
		stopRefreshing();

	}

	private void hideBubbles() {
		// The bubbles are still null before showIt runs, so there is nothing to hide.
		if (bubbleOne == null || bubbleTwo == null || bubbleThree == null || bubbleFour == null) {
			return;
		}
		bubbleOne.setVisibility(View.GONE);
		bubbleTwo.setVisibility(View.GONE);
		bubbleThree.setVisibility(View.GONE);
		bubbleFour.setVisibility(View.GONE);
		bubbleOne.clearAnimation();
		bubbleTwo.clearAnimation();
		bubbleThree.clearAnimation();
		bubbleFour.clearAnimation();
		// Removal errors are caught and ignored, so a bubble that is already detached does not
		// interrupt the redraw.
		try {
			loveLayout.removeView(bubbleOne);
			loveLayout.removeView(bubbleTwo);
			loveLayout.removeView(bubbleThree);
			loveLayout.removeView(bubbleFour);
		} catch (Exception e) {
			e.getLocalizedMessage();
		}

	}

	@Override
	public void OnActionTaken(Bundle bundle, String tag) {
		// Callback from both dialogs, told apart by tag; ContentDialog sends the chosen expression
		// and ReplyDialog sends the answer.
		if (tag.equals(ContentDialog.TAG)) {
			if (bundle != null) {
				LoveContent content = (LoveContent) bundle.getSerializable("content_key");
				if (content != null) {
					// The spinner starts and the bubbles are removed before the network check;
					// with no network only a toast is shown.
					startRefreshing();
					hideBubbles();
					// 发送爱的表达
					if (NetworkUtil.isNetworkAvailable(context)) {
						Bundle params = new Bundle();
						params.putString("love_express", content.content);
						params.putString("type", content.type);
						Bundle args = new Bundle();
						args.putParcelable("ARGS_URI", Uri.parse("http://api.example/dym/love/postLove"));
						args.putParcelable("ARGS_PARAMS", params);
						// restartLoader discards any earlier loader with the same id, so every tap
						// sends a new POST instead of reusing an old result.
						loaderManager.restartLoader(LOADER_POST, args, this);
					} else {
						ToastUtil.show(context, getString(R.string.net_error));
					}
				}
			}
		} else if (tag.equals(ReplyDialog.TAG)) {
			// The name is hidden while the partner layout slides in; pushInAnim's end listener
			// shows it again.
			partnerName.setVisibility(View.INVISIBLE);
			partnerLayout.startAnimation(pushInAnim);
			if (bundle != null) {
				LoveContent content = (LoveContent) bundle.getSerializable("replyContent");
				if (content != null) {
					// 发送回复内容
					startRefreshing();
					if (NetworkUtil.isNetworkAvailable(context)) {
						Bundle params = new Bundle();
						params.putString("love_express_answer", content.content);
						params.putString("type", content.type);

						Bundle args = new Bundle();
						args.putParcelable("ARGS_URI", Uri.parse("http://api.example/dym/love/postLoveAnswer"));
						args.putParcelable("ARGS_PARAMS", params);
						loaderManager.restartLoader(LOADER_ANSWERPOST, args, this);
					} else {
						ToastUtil.show(context, getString(R.string.net_error));
					}
				}
			}
		}

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		int type = event.sensor.getType();
		float[] values = event.values;
		if (type == Sensor.TYPE_ACCELEROMETER) {
			long millis = System.currentTimeMillis();
			if ((millis - lastMotionTime) > 500) {
				shakeCount = 0;
			}
			if ((millis - lastSensorTime) > 100) {
				long diffTime = millis - lastSensorTime;
				lastSensorTime = millis;
				float x = values[0];
				float y = values[1];
				float z = values[2];

				// The change in x+y+z is divided by the elapsed milliseconds and scaled by 10000;
				// for example, a sum change of 30 over 120 ms gives 30 / 120 * 10000 = 2500, which
				// is above 2000 and counts.
				float speed = Math.abs(x + y + z - lastX - lastY - lastZ) / diffTime * 10000;
				lastX = values[0];
				lastY = values[1];
				lastZ = values[2];
				if (speed > 2000) {
					shakeCount++;
					// shakeCount is already at least 1 after the increment, so a single fast
					// sample can trigger; the 2000 ms gap since the last trigger is what limits
					// refreshes.
					if (shakeCount > 0) {
						if (millis - lastTriggerTime > 2000) {
							lastTriggerTime = millis;
							shakeCount = 0;
							// Vibration and refresh happen only while sending is allowed; the
							// trigger time is still updated during the cooldown.
							if (DeviceUtil.canRefresh()) {
								vibrator.vibrate(500);
								refreshContent();
							}
						}
					}
					lastMotionTime = millis;
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * 开始刷新
	 */
	private void refreshContent() {
		// Does nothing until showIt has built the bubbles or while sending is locked.
		if (DeviceUtil.canRefresh() && bubbleOne != null) {
			// A reload happens when the list cannot fill the next page; with 10 subjects and page
			// 2, 10 < 12 gives a reload from page 0, while page 1 needs 8, so items 4 to 7 are
			// shown from the cache.
			if (subjects == null || subjects.size() < (page + 1) * 4) {
				page = 0;
				startRefreshing();
				loadLoveContent();
			} else {
				hideBubbles();
				showContents(subjects);
				showBubbles();
			}
		}
	}

	/**
	 * 拉取爱的表达内容
	 */
	private void loadLoveContent() {
		// The GET carries no parameters; without a network, the refresh button and a retry prompt
		// are shown and the spinner stops.
		if (NetworkUtil.isNetworkAvailable(context)) {
			Bundle args = new Bundle();
			args.putParcelable("ARGS_URI", Uri.parse("http://api.example/dym/love"));
			args.putParcelable("ARGS_PARAMS", null);
			loaderManager.restartLoader(LOADER_LOAD, args, this);
		} else {
			refreshButton.setVisibility(View.VISIBLE);
			contentText.setVisibility(View.VISIBLE);
			contentText.setText(R.string.reonclickloading);
			refreshImage.clearAnimation();
			ToastUtil.show(context, getString(R.string.net_error));
		}
	}

	@Override
	public Loader<RESTLoader.RESTResponse> onCreateLoader(int id, Bundle args) {
		// Without args no loader is created; LOADER_LOAD maps to GET and both post ids map to
		// POST, all built from the URI and params passed to restartLoader.
		if (null != args) {
			Uri uri = args.getParcelable("ARGS_URI");
			Bundle params = args.getParcelable("ARGS_PARAMS");
			switch (id) {
			case LOADER_LOAD:
				return new RESTLoader(this, RESTLoader.HTTPVerb.GET, uri, params, false);
			case LOADER_POST:
			case LOADER_ANSWERPOST:
				return new RESTLoader(this, RESTLoader.HTTPVerb.POST, uri, params, false);
			default:
				break;
			}
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<RESTLoader.RESTResponse> loader, RESTLoader.RESTResponse restResponse) {
		int id = loader.getId();
		switch (id) {
		case LOADER_LOAD:
			// A successful load is parsed as LoveContentRoot and passed to the handler as message
			// 1000; a failed response whose body is not null has that body shown as the toast
			// text.
			if (NetworkUtil.isSuccess(restResponse)) {
				String content = restResponse.getData();
				if (!TextUtils.isEmpty(content)) {
					LoveContentRoot loveContentRoot = JsonUtil.getInstance().fromJson(content, LoveContentRoot.class);
					if (loveContentRoot != null) {
						Message message = new Message();
						message.what = 1000;
						message.obj = loveContentRoot;
						handler.sendMessage(message);
					} else {
						ToastUtil.show(context, getString(R.string.serverfail));
					}
				} else {
					ToastUtil.show(context, getString(R.string.serverfail));
				}
			} else {
				if (restResponse != null) {
					ToastUtil.show(context, restResponse.getData());
				} else {
					ToastUtil.show(context, getString(R.string.serverfail));
				}
			}
			break;
		case LOADER_POST:
			// A successful post goes to the handler as 1001, which starts the cooldown; every
			// failure branch stops the spinner directly.
			if (NetworkUtil.isSuccess(restResponse)) {
				String content = restResponse.getData();
				if (!TextUtils.isEmpty(content)) {
					ResultContent resultContent = JsonUtil.getInstance().fromJson(content, ResultContent.class);
					if (resultContent != null) {
						handler.sendEmptyMessage(1001);
						ToastUtil.show(context, resultContent.message);
					} else {
						ToastUtil.show(context, getString(R.string.serverfail));
						stopRefreshing();
					}
				} else {
					ToastUtil.show(context, getString(R.string.serverfail));
					stopRefreshing();
				}
			} else {
				ToastUtil.show(context, getString(R.string.serverfail));
				stopRefreshing();
			}
			break;
		case LOADER_ANSWERPOST:
			// A successful answer goes to the handler as 1002, which refreshes the content.
			if (NetworkUtil.isSuccess(restResponse)) {
				String content = restResponse.getData();
				if (!TextUtils.isEmpty(content)) {
					ResultContent resultContent = JsonUtil.getInstance().fromJson(content, ResultContent.class);
					if (resultContent != null) {
						handler.sendEmptyMessage(1002);
						ToastUtil.show(context, resultContent.message);
					} else {
						ToastUtil.show(context, getString(R.string.serverfail));
					}
				} else {
					ToastUtil.show(context, getString(R.string.serverfail));
				}
			} else {
				ToastUtil.show(context, getString(R.string.serverfail));
			}
			// The answer post always stops the spinner here. After a successful send, startCooldown
			// clears it instead, and a load clears it through the handler paths.
			stopRefreshing();
			break;
		default:
			break;
		}
		loaderManager.destroyLoader(id);
	}

	@Override
	public void onLoaderReset(Loader<RESTLoader.RESTResponse> arg0) {

	}

	Animation rotateAnim;

	/**
	 * 开始转圈圈
	 */
	private void startRefreshing() {
		refreshImage.setEnabled(false);
		if (rotateAnim == null) {
			rotateAnim = AnimationUtils.loadAnimation(this, R.anim.repeatrotate);
			LinearInterpolator lir = new LinearInterpolator();
			rotateAnim.setInterpolator(lir);
		}
		refreshImage.startAnimation(rotateAnim);
	}

	/**
	 * 停止转圈圈
	 */
	private void stopRefreshing() {
		refreshButton.setVisibility(View.VISIBLE);
		contentText.setText("");
		contentText.setVisibility(View.VISIBLE);
		refreshImage.setImageResource(R.drawable.love_f5_button_arrow);
		refreshImage.setEnabled(true);
		refreshImage.clearAnimation();
	}

	/**
	 * The unlock time is the stored send time in seconds plus one hour, and the remaining seconds
	 * are converted to milliseconds; if the send was 600 s ago, the timer runs for 3000 * 1000 ms.
	 */
	private void startCooldown() {
		contentText.setVisibility(View.VISIBLE);
		hideBubbles();
		long cooldown = application.preferences.getLastLoveTime() + 60 * 60l;
		// Any earlier timer is cancelled so that only one countdown writes the status text.
		if (countdown != null) {
			countdown.cancel();
		}
		countdown = new LoveCountdown((cooldown - new Date().getTime() / 1000) * 1000);
		countdown.start();
		refreshImage.clearAnimation();
		// Tapping is disabled and the refresh button hidden until onFinish calls stopRefreshing.
		refreshImage.setEnabled(false);
		refreshButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// 点击刷新
		if (viewId == R.id.btn_loveBack) {
			finish();
		} else if (viewId == R.id.refreshButton || viewId == R.id.refreshView) {
			refreshContent();
		}
	}

	@Override
	protected void onResume() {
		if (sensorManager != null) {
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		}
		// 可刷新时重新从网络加载，否则显示倒计时
		if (bubbleOne != null) {
			if (DeviceUtil.canRefresh()) {
				page = 0;
				startRefreshing();
				loadLoveContent();
			} else {
				startCooldown();
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Unregistering stops shake callbacks while the activity is paused; onResume registers the
		// listener again.
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
		super.onPause();
	}

	/**
	 * Binds one LoveContent to a bubble; on click it fills the single shared ContentDialog with
	 * that item's text and type, dismissing the dialog first if it is showing.
	 */
	private final class ContentClickListener implements View.OnClickListener {
		LoveContent content;

		ContentClickListener(LoveContent content) {
			this.content = content;
		}

		@Override
		public void onClick(View v) {
			if (contentDialog == null) {
				contentDialog = new ContentDialog();
			}
			Bundle bundle = new Bundle();
			bundle.putString("title_key", content.content);
			bundle.putString("content_key", "");
			bundle.putString("type_key", content.type);
			if (contentDialog != null && contentDialog.isVisible()) {
				contentDialog.dismiss();
			}
			contentDialog.setArguments(bundle);
			contentDialog.show(getSupportFragmentManager(), ContentDialog.TAG);
		}
	}

	/**
	 * onPrepare starts the spinner, doWork sleeps 2 seconds before delegating to the base class,
	 * and onSuccess builds the screen through showIt.
	 */
	private final class LoadTask extends BaseAsyncTask {

		@Override
		public Object doWork(Object[] params) throws Exception {
			// 延迟2秒后再加载
			Thread.sleep(2000);
			return super.doWork(params);
		}

		@Override
		public boolean onPrepare() {
			startRefreshing();
			return super.onPrepare();
		}

		@Override
		public boolean onSuccess(Context resultContext, Object params) {
			showIt();
			return super.onSuccess(resultContext, params);
		}

		@Override
		public boolean onError(Context context, Exception e) {
			return super.onError(context, e);
		}
	}

	/**
	 * Loads the partner avatar, builds the four bubbles and their animations, and then starts the
	 * first content load.
	 */
	private void showIt() {
		// 显示头像
		if (application.partner != null && !TextUtils.isEmpty(application.partner.avatar)) {
			// 获取url
			String mineHeadUrl = application.partner.avatar;
			// The avatar URL is requested at size 150, and the loaded bitmap is replaced by a
			// round copy before it is shown; an empty URL falls back to the default avatar.
			mineHeadUrl = AvatarUtil.getAvatarUrl(this.context, mineHeadUrl, String.valueOf(150));
			if (!TextUtils.isEmpty(mineHeadUrl)) {
				imageLoader.loadImage(mineHeadUrl, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
						Bitmap roundBit = BitmapUtil.toRoundBitmap(loadedImage, context);
						loadedImage.recycle();
						partnerPic.setImageBitmap(roundBit);
					}
				});
			} else {
				partnerPic.setImageResource(R.drawable.avatar_default_male);
			}
		}

		// Each bubble has its own layout params, which showBubbles sets for one corner.
		topRightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightDownParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		leftTopParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		leftDownParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// The bubbles are created in code rather than from the layout and start as GONE; from here
		// on bubbleOne is no longer null, which lets refreshContent and onResume act.
		bubbleOne = new TextView(context);
		bubbleOne.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		bubbleOne.setTextColor(getResources().getColor(R.color.desccolor));
		bubbleOne.setBackgroundResource(R.drawable.love_dialog_box);
		bubbleTwo = new TextView(context);
		bubbleTwo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		bubbleTwo.setTextColor(getResources().getColor(R.color.desccolor));
		bubbleTwo.setBackgroundResource(R.drawable.love_dialog_box);
		bubbleThree = new TextView(context);
		bubbleThree.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		bubbleThree.setTextColor(getResources().getColor(R.color.desccolor));
		bubbleThree.setBackgroundResource(R.drawable.love_dialog_box);
		bubbleFour = new TextView(context);
		bubbleFour.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		bubbleFour.setTextColor(getResources().getColor(R.color.desccolor));
		bubbleFour.setBackgroundResource(R.drawable.love_dialog_box);
		bubbleOne.setVisibility(View.GONE);
		bubbleTwo.setVisibility(View.GONE);
		bubbleThree.setVisibility(View.GONE);
		bubbleFour.setVisibility(View.GONE);

		// Enter animations scale from 0 to 1.2 over 300 ms around the centre, and exit animations
		// settle from 1.2 back to 1.0 over 150 ms.
		enterAnimOne = new ScaleAnimation(0.0f, 1.2f, 0.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		enterAnimOne.setDuration(300);
		enterAnimTwo = new ScaleAnimation(0.0f, 1.2f, 0.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		enterAnimTwo.setDuration(300);
		enterAnimThree = new ScaleAnimation(0.0f, 1.2f, 0.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		enterAnimThree.setDuration(300);
		enterAnimFour = new ScaleAnimation(0.0f, 1.2f, 0.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		enterAnimFour.setDuration(300);
		exitAnimOne = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		exitAnimOne.setDuration(150);
		exitAnimTwo = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		exitAnimTwo.setDuration(150);
		exitAnimThree = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		exitAnimThree.setDuration(150);
		exitAnimFour = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		exitAnimFour.setDuration(150);
		// The end listeners chain each bubble's enter animation into its exit animation.
		enterAnimOne.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bubbleOne.startAnimation(exitAnimOne);
			}
		});
		enterAnimTwo.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bubbleTwo.startAnimation(exitAnimTwo);
			}
		});
		enterAnimThree.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bubbleThree.startAnimation(exitAnimThree);
			}
		});
		enterAnimFour.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bubbleFour.startAnimation(exitAnimFour);
			}
		});

		// The load request is always sent here; during the cooldown the handler does not draw the
		// bubbles, and startCooldown shows the timer instead.
		loadLoveContent();
		if (DeviceUtil.canRefresh()) {
			startRefreshing();
		} else {
			startCooldown();
		}

	}

	/**
	 * Ticks every 1000 ms, writing the remaining time as minutes and seconds and switching the
	 * refresh icon at each quarter of the hour.
	 */
	private final class LoveCountdown extends CountDownTimer {

		public LoveCountdown(long millisInFuture) {
			super(millisInFuture, 1000);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Splits the remaining time, for example 2,725,000 ms gives minute 45 and second
			// (2,725,000 - 2,700,000) / 1000 = 25, shown as "45" and "25".
			long minute = (millisUntilFinished / 1000 / 60);
			long second = (millisUntilFinished - minute * 60 * 1000) / 1000;
			String min = String.valueOf(minute);
			min = minute < 10 ? "0" + min : min;
			String sec = String.valueOf(second);
			sec = second < 10 ? "0" + sec : sec;

			contentText.setText(getString(R.string.aftersendmsg, min + "分" + sec + "秒"));

			// The whole remaining seconds divided by 3600 give the fraction of the hour left; 2725
			// / 3600 ≈ 0.757, which falls in the top quarter and gives stage 4.
			float percent = Float.valueOf(millisUntilFinished / 1000) / Float.valueOf(60 * 60);
			int progress = 0;

			// A fraction of 1 or more, such as a cooldown that starts just after sending, falls to
			// the else branch and uses stage 1.
			if (0 <= percent && percent < 0.25) {
				progress = 1;
			} else if (0.25 <= percent && percent < 0.5) {
				progress = 2;
			} else if (0.5 <= percent && percent < 0.75) {
				progress = 3;
			} else if (0.75 <= percent && percent < 1) {
				progress = 4;
			} else {
				progress = 1;
			}
			// The icon is only replaced when the stage changes, not on every tick.
			if (progress != progressLevel) {
				progressLevel = progress;
				switch (progressLevel) {
				case 1:
					refreshImage.setImageResource(R.drawable.refresh_45m);
					break;
				case 2:
					refreshImage.setImageResource(R.drawable.refresh_30m);
					break;
				case 3:
					refreshImage.setImageResource(R.drawable.refresh_15m);
					break;
				case 4:
					refreshImage.setImageResource(R.drawable.refresh_0m);
					break;
				default:
					refreshImage.setImageResource(R.drawable.refresh_30m);
					break;
				}
			}
		}

		@Override
		public void onFinish() {
			stopRefreshing();

		}

	}

	@Override
	protected void onStart() {
		// Marks the time the screen became visible and sends an "enter" tracking event; onStart
		// runs again after each return to the screen.
		enterTime = System.currentTimeMillis();
		application.trackEvent("ShowLove", "enter", "other", null);
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// enterTime is reused to hold the elapsed seconds since the last onStart, which are sent
		// with the "exit" event; the countdown is then cancelled so it stops updating the views.
		enterTime = (System.currentTimeMillis() - enterTime) / 1000;
		application.trackEvent("ShowLove", "exit", String.valueOf(enterTime), null);
		if (countdown != null) {
			countdown.cancel();
		}
		super.onDestroy();
	}
}
