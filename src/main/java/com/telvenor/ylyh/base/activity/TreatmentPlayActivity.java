/*
 * Plays a treatment as a paged sequence of timed steps, each page showing an image and a
 * description. loadSteps reads the steps for treatmentId from the local database; when none exist,
 * it POSTs to the server through loader 1035. onLoadFinished saves the reply and posts message
 * 1002, which runs loadSteps again. showStep starts a StepTimer for the shown step, and the
 * timer's onFinish moves the pager to the next page, which calls showStep again. After the last
 * step it finishes the screen, and for notification launches it also records the completion. The
 * countdown state lives in activity fields shared by every StepTimer, so only one timer may run at
 * a time.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.cache.EventTracker;
import com.telvenor.ylyh.base.datamodel.MyTreatmentRecord;
import com.telvenor.ylyh.base.datamodel.Things;
import com.telvenor.ylyh.base.datamodel.Treatment;
import com.telvenor.ylyh.base.datamodel.TreatmentStep;
import com.telvenor.ylyh.base.model.Request_ThingsParam;
import com.telvenor.ylyh.base.model.ThingsDetailRoot;
import com.telvenor.ylyh.base.net.NetworkUtil;
import com.telvenor.ylyh.base.net.RESTLoader;
import com.telvenor.ylyh.base.util.CacheUtil;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.MattersAndTagReviewHelper;
import com.telvenor.ylyh.base.util.PeriodCalculator;
import com.telvenor.ylyh.base.util.ThingsDetailSaver;
import com.telvenor.ylyh.base.util.ThingsManager;
import com.telvenor.ylyh.base.view.RemoteImageView;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TreatmentPlayActivity extends BaseActivity2 implements
		LoaderManager.LoaderCallbacks<RESTLoader.RESTResponse>, ViewPager.OnPageChangeListener,
		View.OnClickListener {
	private static final String TAG = LogUtil.getTag(TreatmentPlayActivity.class);

	/**
	 * Format strings loaded in onCreate and filled by StepTimer: minuteFormat takes minutes,
	 * minuteSecondFormat minutes then seconds, secondFormat and lastFormat seconds, repeatFormat
	 * repeats left then seconds, and titleFormat the step number then the step count.
	 */
	String minuteFormat;
	String minuteSecondFormat;

	String secondFormat;
	String lastFormat;
	String repeatFormat;
	String titleFormat;

	private TextView headerTitle = null;

	private TextView detailText = null;
	private TextView timeText = null;
	private ViewGroup indicatorContainer = null;
	private ViewPager viewPager = null;

	Context activityContext;
	Animation slideInAnim;
	Animation fadeInAnim;

	Animation fadeOutAnim;

	/**
	 * fromNotification is set by handleIntent, sosMode turns off step timing, fromScan keeps the
	 * screen open after the last step, and noteVisible mirrors the stored note-shown preference.
	 */
	boolean fromNotification = false;
	boolean sosMode = false;
	boolean descVisible = true;
	boolean fromScan = false;
	boolean noteVisible = true;

	private String treatmentId;

	/**
	 * One dot per step, rebuilt by each loadSteps; indicatorView only holds the most recently
	 * created dot.
	 */
	private ImageView[] indicatorViews;
	private ImageView indicatorView;

	/**
	 * Filled by loadSteps with one URL per step, in step order, so a page index is also a step
	 * index.
	 */
	ArrayList<String> imageUrls = new ArrayList<String>();

	List<TreatmentStep> steps;

	StepTimer stepTimer;
	/**
	 * Countdown state written by the StepTimer constructor and advanced by onTick:
	 * secondsPerRepeat is 0 when no repeats are counted, repeatsLeft counts the repeats after the
	 * current one, and remainingSeconds is what remains of the current repeat.
	 */
	private int secondsPerRepeat = 0;

	private int repeatsLeft = 1;

	private int remainingSeconds = 100;

	/**
	 * Holds the millisecond time from onResume, which onPause then overwrites with the elapsed
	 * seconds; the next onResume resets it before the next onPause reads it.
	 */
	Long startTime;

	/**
	 * Message 1002 comes from onLoadFinished after the downloaded detail is saved, and it reloads
	 * the steps from the database.
	 */
	Handler messageHandler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {

			switch (msg.what) {
			case 1002:
				loadSteps();
				break;
			default:
				break;
			}
		}

	};

	SoundPool soundPool;

	FrameLayout loadingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_treatmentplay);
		activityContext = this;
		// onFinish plays sample ID 1, which is this first and only sample loaded here.
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		soundPool.load(this, R.raw.ok, 1);
		Intent intent = getIntent();
		if (null != intent) {
			if (intent.getBooleanExtra("notification", false)) {
				EventTracker.getInstance().trackEvent("openappfromremind");
			}
		}
		loadingLayout = (FrameLayout) findViewById(R.id.loading_layout);
		// Once the note has been marked shown, it stays hidden on later visits.
		if (application.preferences.isTreatmentNoteShown()) {
			findViewById(R.id.noteusertextdes).setVisibility(View.GONE);
		}

		fromScan = getIntent()
				.getBooleanExtra("scanTreatment", false);
		sosMode = getIntent().getBooleanExtra("sosMethod", false);

		headerTitle = (TextView) findViewById(R.id.header_title);
		detailText = (TextView) findViewById(R.id.text_detail);
		timeText = (TextView) findViewById(R.id.text_time);
		indicatorContainer = (ViewGroup) findViewById(R.id.viewGroup);

		fadeInAnim = AnimationUtils.loadAnimation(activityContext,
				R.anim.alphain);
		slideInAnim = AnimationUtils.loadAnimation(activityContext,
				R.anim.push_bottom_in_shadow);
		fadeOutAnim = AnimationUtils.loadAnimation(activityContext,
				R.anim.alphaout);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(this);

		noteVisible = application.preferences
				.isTreatmentNoteShown();

		titleFormat = getString(R.string.stepplay_title);

		repeatFormat = getString(R.string.stepplay_timecountrepeat);
		lastFormat = getString(R.string.stepplay_timecountlast);
		minuteSecondFormat = getString(R.string.stepplay_timecountsinglefenmiao);
		minuteFormat = getString(R.string.stepplay_timecountsinglefen);
		secondFormat = getString(R.string.stepplay_timecountsinglemiao);
		// handleIntent must run first because it sets treatmentId; loadSteps does nothing while
		// that id is empty.
		handleIntent(getIntent());
		loadSteps();
	}

	/** 页面加载时处理 */
	private void handleIntent(Intent intent) {
		// fromNotification is read from getIntent() rather than from the parameter, so onNewIntent
		// calls setIntent before calling this.
		treatmentId = intent.getStringExtra("treatmentID");

		fromNotification = getIntent().getBooleanExtra("notification", false);

		/** 来自通知的点击 */
		if (fromNotification) {
			application.setOpenedFromPush(true);
			this.application.setLaunchSource("ByLocalPush");
			// 来自本地通知的点击，检查是否设置了密码保护
			if (!TextUtils.isEmpty(this.application.preferences.getPrivacyPassword())) {
				// 有密码保护，跳转到密码输入页面
				if (System.currentTimeMillis() - YlyhApplication.lastUnlockTime >= 30000L) {
					Intent i = new Intent(this, PrivacyPasswordActivity.class);
					startActivityForResult(i, 1001);
				}
			}
		}
	}

	private void loadSteps() {
		if (!TextUtils.isEmpty(treatmentId)) {
			try {
				// Steps are matched on the ZTREATMENTID column, and their order is restored by the
				// sort below.
				steps = application.dbHelper.getTreatmentStepDao().queryForEq(
						"ZTREATMENTID", treatmentId);
				// With no local steps, a fetch is started and this call ends early; the steps
				// appear only after the reply is saved and message 1002 calls loadSteps again.
				if (null == steps || steps.size() == 0) {// load from web
					if (NetworkUtil.isNetworkAvailable(activityContext)) {
						List<Request_ThingsParam> things = new ArrayList<Request_ThingsParam>();
						Request_ThingsParam param = new Request_ThingsParam();
						param._id = treatmentId;
						param.type = "treatment";
						things.add(param);
						Bundle params = new Bundle();
						params.putString("treatment_type_id",
								JsonUtil.getInstance().toJson(things));
						Bundle bundle = new Bundle();
						bundle.putParcelable("ARGS_URI",
								Uri.parse("http://hi.treatment-app.example/dym/treatment/getinfo"));
						bundle.putParcelable("ARGS_PARAMS", params);
						loaderManager.restartLoader(1035,
								bundle, this);
					} else {
						Toast.makeText(activityContext, R.string.net_error,
								Toast.LENGTH_SHORT).show();
					}
					return;
				}
				// The sort is ascending by order, so steps with orders 3, 1, 2 are shown as 1, 2,
				// 3.
				Collections.sort(steps, new Comparator<Object>() {
					@Override
					public int compare(Object lhs, Object rhs) {
						TreatmentStep first = (TreatmentStep) lhs;
						TreatmentStep second = (TreatmentStep) rhs;
						return first.order - second.order;

					}

				});
			} catch (SQLException e) {

				// If the query throws, steps keeps its earlier value, and the display below
				// rebuilds from that value when it is not null.
				String error = e.getLocalizedMessage();
				Toast.makeText(activityContext, error, Toast.LENGTH_SHORT).show();
				error=null;
			}

			if (null != steps) {
				imageUrls.clear();
				indicatorContainer.removeAllViews();
				// Dots are 12 by 12 with a 10 left margin; the first one is focused because
				// showStep(0) runs after the adapter is set.
				indicatorViews = new ImageView[steps.size()];
				for (int i = 0; i < steps.size(); i++) {
					indicatorView = new ImageView(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							12, 12);
					params.setMargins(10, 0, 0, 0);
					indicatorView.setLayoutParams(params);
					indicatorViews[i] = indicatorView;
					if (i == 0) {
						indicatorViews[i]
								.setBackgroundResource(R.drawable.page_indicator_focused);
					} else {
						indicatorViews[i]
								.setBackgroundResource(R.drawable.page_indicator);
					}
					indicatorContainer.addView(indicatorViews[i]);
				}
				// Image source priority is xuewei, then meridian, then img. For example, xuewei
				// "abc" gives the path ending in xuewei/abc_4.gif.
				for (TreatmentStep step : steps) {
					String imageUrl = null;
					// 指定穴位，则从穴位图片库获取图片
					if (!TextUtils.isEmpty(step.xuewei)) {
						imageUrl = String.format("http://img.treatment-app.example/data/xuewei/%s_4.gif",
								step.xuewei);
					}

					else if (!TextUtils.isEmpty(step.meridian)) {
						imageUrl = String.format("http://img.treatment-app.example/data/xuewei/%s.gif",

								step.meridian);
					}

					else {// 不指定穴位，从疗法图片库获取图片
						imageUrl = String.format("http://img.treatment-app.example/data/jiankangrenwu/%s",
								step.img);
					}

					// Each format has fixed text, so the URL is never empty and every step adds
					// exactly one entry; getCount and the last-step test in onFinish depend on
					// this.
					if (!TextUtils.isEmpty(imageUrl)) {
						imageUrls.add(imageUrl);
					}
				}
				ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
				// A new adapter is set on each load, and showStep(0) starts the timer for the
				// first step.
				pager.setAdapter(new StepPagerAdapter());
				showStep(0);
			}

		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The left header button leaves the screen; a notification launch opens HomeActivity first
		// when that screen is not visible.
		if (id == R.id.header_btn_left) {

			if (null != viewPager) {
				viewPager = null;
			}

			// 来自本地通知，并且应用并没有显示
			if (fromNotification && !HomeActivity.isVisible) {
				// 跳转到应用的主页
				Intent intent = new Intent(this, HomeActivity.class);
				intent.putExtra("notification", true);
				startActivity(intent);
			}
			finish();
		} else if (id == R.id.text_time) {

			Intent intent = new Intent(this, MethodDetailActivity.class);

			startActivity(intent);

		} else if (id == R.id.goneTextDesc) {

			// Only fade animations toggle the description. The first hide also permanently marks
			// the usage note as shown.
			if (descVisible) {
				descVisible = false;
				if (!noteVisible) {
					noteVisible = true;
					application.preferences
							.markTreatmentNoteShown();
					findViewById(R.id.noteusertextdes).setVisibility(View.GONE);
				}

				detailText.startAnimation(fadeOutAnim);
			} else {
				descVisible = true;

				detailText.startAnimation(fadeInAnim);

			}

		}

	}

	@Override
	public void onBackPressed() {
		// Notification launches return to HomeActivity with ACTION_MAIN before the default back
		// handling finishes this screen.
		if (null != viewPager) {
			viewPager = null;
		}
		
		// 来自本地通知，跳转到home页
		if (fromNotification) {
			Intent intent = new Intent(this, HomeActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.putExtra("notification", true);
			startActivity(intent);
		}
		
		super.onBackPressed();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int pos) {
		// This runs for swipes and for the page moves made by onFinish, so each selected page
		// restarts the timer.
		showStep(pos);

		// 设置虚拟点的切换效果
		updateIndicators(pos);

	}

	@Override
	protected void onDestroy() {

		// The timer is cancelled so no tick or finish callback touches views after destroy.
		if (null != stepTimer) {
			stepTimer.cancel();
		}
		if (null != soundPool) {
			soundPool.release();
		}

		super.onDestroy();
	}

	private void showStep(int position) {
		TreatmentStep step = steps.get(position);

		detailText.setText(step.content);
		descVisible = true;
		detailText.startAnimation(fadeInAnim);

		// Position 0 out of 5 steps fills the title with 1 and 5.
		headerTitle.setText(String.format(titleFormat, position + 1,
				steps.size()));
		/** SOS 方式不计时 */
		if (!sosMode) {
			// The previous timer is cancelled first because every timer writes the same activity
			// countdown fields.
			if (null != stepTimer) {
				stepTimer.cancel();
			}
			if (step.times == 0) {
				stepTimer = new StepTimer(0, step.duration);
			} else {
				stepTimer = new StepTimer(step.times, step.duration);
			}
			stepTimer.start();
		}
	}

	/**
	 * Counts down one step: it runs (totalduration + 1) seconds with one-second ticks, so a
	 * duration of 10 gives 11000 ms.
	 */
	private final class StepTimer extends CountDownTimer {

		public StepTimer(int times, int totalduration) {
			super((totalduration + 1) * 1000, 1000);
			// Without repeats, the whole duration is counted as one block; the text is set here
			// only for durations above 60.
			if (times == 0) {
				secondsPerRepeat = 0;
				remainingSeconds = totalduration;

				if (remainingSeconds > 60) {
					int minutes = remainingSeconds / 60;
					int seconds = remainingSeconds % 60;
					if (seconds == 0) {
						timeText.setText(String.format(minuteFormat, minutes));
					} else {
						timeText.setText(String.format(minuteSecondFormat,
								minutes, seconds));
					}
				}
			} else {
				/** 如果存在重复次数，则总时间应该为 单次操作时间(取整) * 次数 */
				repeatsLeft = times - 1;

				// With times 3 and duration 31, each repeat is 10 s, repeatsLeft starts at 2, and
				// the leftover 1 s is not part of any repeat. When times exceeds the duration,
				// secondsPerRepeat is 0 and plain counting is used.
				secondsPerRepeat = totalduration / times;

				remainingSeconds = secondsPerRepeat > 0 ? secondsPerRepeat : totalduration;
			}
		}

		@Override
		public final void onTick(long millisUntilFinished) {
			/** 如果有重复次数，多余一秒，则 按重复次数显示 */
			if (secondsPerRepeat > 0) {
				// repeatsLeft 0 marks the last repeat and selects lastFormat; otherwise
				// repeatFormat shows how many repeats remain.
				if (repeatsLeft == 0) {
					timeText.setText(String.format(lastFormat,
							remainingSeconds));
				} else {
					timeText.setText(String.format(repeatFormat, repeatsLeft,
							remainingSeconds));
				}
			} else {

				// Above 60 seconds the time is split: 125 shows 2 and 5 with minuteSecondFormat,
				// and 120 shows 2 with minuteFormat.
				if (remainingSeconds > 60) {
					int minutes = remainingSeconds / 60;
					int seconds = remainingSeconds % 60;
					if (seconds == 0) {
						timeText.setText(String.format(minuteFormat, minutes));
					} else {
						timeText.setText(String.format(minuteSecondFormat,
								minutes, seconds));
					}
				} else {
					timeText.setText(String
							.format(secondFormat, remainingSeconds));
				}
			}

			if (remainingSeconds > 0) {
				remainingSeconds--;
			}

			// When a repeat reaches 0 and more remain, the next repeat begins: with 10 s repeats
			// and repeatsLeft 2, the count goes from 0 back to 10 and repeatsLeft becomes 1.
			if (remainingSeconds <= 0 && repeatsLeft > 0) {
				repeatsLeft--;
				remainingSeconds = secondsPerRepeat;
			}

		}

		@Override
		public final void onFinish() {
			// Plays the finish sound, then either moves to the next page or handles completion of
			// the whole treatment.
			soundPool.play(1, 1, 1, 0, 0, 1);

			timeText.setText(R.string.finish);

			int pos = viewPager.getCurrentItem() + 1;

			// 未完成时，跳到下一步
			if (pos < imageUrls.size()) {
				viewPager.setCurrentItem(pos, true);
				updateIndicators(pos);

			} else {
				/** 扫码器不进主页 */
				if (!fromScan) {

					if (null != viewPager) {
						viewPager = null;
					}
					setResult(RESULT_OK);

					// 来自本地通知，跳转到home页
					if (fromNotification) {

						// The completion record is stamped with today's date as yyyyMMdd, and its
						// period is element 0 of the period state computed from the user's
						// ymPeriod.
						String currentDate = new SimpleDateFormat(
								"yyyyMMdd", Locale.ENGLISH).format(new Date())
								.toString();
						try {
							int[] periodArr = PeriodCalculator
									.getPeriodState(currentDate,
											application.user.ymPeriod);
							MyTreatmentRecord record = new MyTreatmentRecord();
							record.finishTime = currentDate;
							record.peroid = periodArr[0];
							record.treatmentID = treatmentId;
							record.treatmentType = "treatment";
							// The Things id is the user's suid plus "treatment" plus treatmentId;
							// a missing row leaves methodName, and a missing treatment leaves
							// methodTagID, as null.
							Things things = application.dbHelper.getThingsDao().queryForId(application.user.suid + "treatment" + treatmentId);
							Treatment treatment = application.dbHelper.getTreatmentDao().queryForId(treatmentId);
							record.methodName = things == null ? null : things.title;
							record.methodTagID = treatment == null ? null : treatment.tagID;
							record.uid = application.user.suid;
							application.dbHelper.getMyTreatmentRecordDao()
									.createOrUpdate(record);


							application.trackEvent("TreatmentPlayActivity",
									"triggerFinishAction", null, "treatment|" + treatmentId);
							ThingsManager.getInstance().recordThingsLog(treatmentId, "treatment");
							MattersAndTagReviewHelper.recordThingsReview(application, things);
						} catch (SQLException e) {
						}

						// HomeActivity is opened even when the database work above threw an
						// SQLException, because the catch block is empty.
						Intent intent = new Intent(TreatmentPlayActivity.this, HomeActivity.class);
						intent.putExtra("notification", true);
						startActivity(intent);
					}

					finish();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();


		MobclickAgent.onResume(this);

		// Pairs with onPause, which reports the seconds spent on the screen as the exit event's
		// value.
		startTime = System.currentTimeMillis();
		application.trackEvent("TreatmentPlayActivity", "enter", null, null);
	}

	@Override
	protected void onPause() {
		super.onPause();


		MobclickAgent.onPause(this);
		startTime = (System.currentTimeMillis() - startTime) / 1000;

		application.trackEvent("TreatmentPlayActivity", "exit", String.valueOf(startTime), null);
	}
	
	/**
	 * One page per URL: instantiateItem adds its view to the container and returns that view as
	 * the page key, so isViewFromObject compares by identity.
	 */
	private final class StepPagerAdapter extends PagerAdapter {

		@Override
		public final int getCount() {
			return imageUrls.size();
		}

		@Override
		public final boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (View) arg1;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position,
									  Object object) {
			View pagerView = (View) object;
			container.removeView(pagerView);
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			View pagerView = null;
			String imageUrl = imageUrls.get(position);
			// Only URLs ending in gif, jpg or png, in all lowercase or all uppercase, are loaded.
			// A URL ending in "Png", or an img value with no extension, gets the no-network
			// layout.
			if (imageUrl.endsWith("gif") || imageUrl.endsWith("GIF")
					|| imageUrl.endsWith("jpg") || imageUrl.endsWith("JPG")
					|| imageUrl.endsWith("png") || imageUrl.endsWith("PNG")) {
				// A remote image is used when the URL is cached or the network is up; otherwise
				// the no-network layout is shown.
				if (CacheUtil.isCached(imageUrl)
						|| NetworkUtil
								.isNetworkAvailable(activityContext)) {
					pagerView = new RemoteImageView(activityContext);
					((RemoteImageView) pagerView).setImageUrl(imageUrl, true);
					container.addView(pagerView);
				} else {
					pagerView = getLayoutInflater()
							.inflate(R.layout.nonetwork, null);
					container.addView(pagerView);
				}
			} else {
				pagerView = getLayoutInflater().inflate(R.layout.nonetwork,
						null);
				container.addView(pagerView);
			}
			return pagerView;
		}
	}

	private void updateIndicators(int pos) {
		// Focuses the dot at pos and resets all others; pos must be below the number of dots.
		for (int i = 0; i < indicatorViews.length; i++) {
			indicatorViews[pos]
					.setBackgroundResource(R.drawable.page_indicator_focused);
			if (pos != i) {
				indicatorViews[i]
						.setBackgroundResource(R.drawable.page_indicator);
			}
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 1001 comes from the password screen. RESULT_OK with no data, or with
		// passwordright false, closes this screen; any other result code leaves it open.
		switch (requestCode) {
			case 1001:
				if (resultCode == RESULT_OK) {
					if (null == data) {
						finish();
						return;
					}
					boolean isPasswordRight = data.getBooleanExtra(
							"passwordright", false);
					if (!isPasswordRight) {
						finish();
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public Loader<RESTLoader.RESTResponse> onCreateLoader(int loaderId, Bundle args) {
		Loader<RESTLoader.RESTResponse> loader = null;
		if (null != args) {
			Uri uri = (Uri) args.getParcelable("ARGS_URI");

			Bundle params = (Bundle) args.getParcelable("ARGS_PARAMS");
			switch (loaderId) {
				case 1035:
					loader = new RESTLoader(this, RESTLoader.HTTPVerb.POST, uri, params);
					break;
				default:
					break;
			}
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<RESTLoader.RESTResponse> loader, RESTLoader.RESTResponse resp) {
		if (null != loader) {
			// Only HTTP 200 replies are handled. The loader is destroyed afterwards so the next
			// restartLoader sends a new request, while any other reply leaves the steps unloaded.
			if (null != resp && 200 == resp.getCode()) {
				String content = resp.getData();
				int loaderId = loader.getId();
				switch (loaderId) {
					case 1035:
						if (!TextUtils.isEmpty(content)) {
							ThingsDetailRoot root = JsonUtil.getInstance().fromJson(content,
									ThingsDetailRoot.class);
							ThingsDetailSaver.saveDetail(application, root);
							messageHandler.sendEmptyMessage(1002);
						}
						break;
					default:
						break;
				}
				loaderManager.destroyLoader(loader.getId());

			}
		}
	}

	@Override
	public void onLoaderReset(Loader<RESTLoader.RESTResponse> arg0) {

	}

	/** 页面加载时处理 */
	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// setIntent runs before handleIntent because handleIntent reads the notification flag from
		// getIntent(); the steps are then reloaded for the new treatmentId.
		setIntent(newIntent);
		if (null != newIntent) {

			// 根据传入的 IntentExtra 处理
			handleIntent(newIntent);
			loadSteps();
		}
	}

}
