/*
 * Shows the user's pregnancy-preparation plan: a count of preparation days, a planned date, date
 * and constellation projections, and a treatment plan that is either fetched from the server or
 * restored from JSON cached in preferences. onCreate picks a header style from intent extras,
 * shows the loading state, and then renders the cached treatment, requests it through loader 1058,
 * or, for the "t1001" suid, first runs a Volley trial login whose success chains syncYimaInfo,
 * then syncTestRecords, then requestTreatment. onLoadFinished dispatches each REST result by
 * loader id; a fresh server treatment, when fromMyDiagnosis is set, rebuilds ThingsManager,
 * reschedules alarms and starts detail loader 1035, which may in turn start statistics loader
 * 1030. The plus and minus buttons move the expected date by up to 30 days through StatusCache,
 * and refreshPlan then rebuilds the date views.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.cache.AppEventBus;
import com.telvenor.ylyh.base.cache.MatterCache;
import com.telvenor.ylyh.base.cache.PregnantQuestionCache;
import com.telvenor.ylyh.base.cache.StatusCache;
import com.telvenor.ylyh.base.datamodel.MyTestRecord;
import com.telvenor.ylyh.base.datamodel.Things;
import com.telvenor.ylyh.base.datamodel.Userybinfo;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment.OnActionListener;
import com.telvenor.ylyh.base.dialog.CommonNoteFragment;
import com.telvenor.ylyh.base.dialog.InfoDialogFragment;
import com.telvenor.ylyh.base.model.Constellation;
import com.telvenor.ylyh.base.model.NoteShowContent;
import com.telvenor.ylyh.base.model.Request_ThingsParam;
import com.telvenor.ylyh.base.model.ResultContent;
import com.telvenor.ylyh.base.model.ThingsDetailRoot;
import com.telvenor.ylyh.base.model.ThingsExtend;
import com.telvenor.ylyh.base.model.TreatmentResponse;
import com.telvenor.ylyh.base.net.NetworkUtil;
import com.telvenor.ylyh.base.net.RESTLoader;
import com.telvenor.ylyh.base.net.RESTLoader.HTTPVerb;
import com.telvenor.ylyh.base.net.RESTLoader.RESTResponse;
import com.telvenor.ylyh.base.service.UploadService;
import com.telvenor.ylyh.base.util.ActivityUtil;
import com.telvenor.ylyh.base.util.AlarmScheduler;
import com.telvenor.ylyh.base.util.DateUtil;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.LogbookStore;
import com.telvenor.ylyh.base.util.CryptoUtil;
import com.telvenor.ylyh.base.util.PeriodCalculator;
import com.telvenor.ylyh.base.util.ResUtils;
import com.telvenor.ylyh.base.util.ReviewTypeRegistry;
import com.telvenor.ylyh.base.util.ThingsDetailSaver;
import com.telvenor.ylyh.base.util.ThingsManager;
import com.telvenor.ylyh.base.util.TizhiNameUtil;
import com.telvenor.ylyh.base.util.ToastUtil;
import com.telvenor.ylyh.base.view.ConstellationView;
import com.telvenor.ylyh.base.view.TreatmentItemView;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreparationPlanActivity extends BaseActivity2
		implements
			LoaderCallbacks<RESTResponse>,
			OnClickListener,
			OnActionListener {

	/**
	 * 创建宝宝天数
	 */
	TextView createChildDaysText;
	/**
	 * 计划创建宝宝日期
	 */
	TextView plannedDateText;
	/**
	 * 用户信息
	 */
	Userybinfo userInfo;
	/**
	 * Receives a clickable, coloured phrase in onCreate; tapping it opens InfoDialogFragment.
	 */
	TextView questionText;
	/**
	 * zodiacLayout is cleared and refilled on every refreshPlan. constellationLayout is only
	 * appended to by showConstellations, so callers must clear it before refreshing.
	 */
	LinearLayout zodiacLayout, constellationLayout;
	/**
	 * Set to this activity in onCreate and used for views, toasts and loaders, including inside
	 * the Volley callbacks.
	 */
	Context context;

	LayoutInflater inflater;

	/**
	 * 获取服务器治疗数据加载view
	 */
	RelativeLayout loadingView;
	/**
	 * 服务器获取数据加载中、加载失败view
	 */
	LinearLayout loadingLayout, reloadLayout;

	/**
	 * Holds the plan content; it is hidden by showLoading and showError and shown again only by a
	 * successful handleTreatmentResult.
	 */
	ScrollView scrollView;

	/**
	 * 是否为侧栏进入
	 */
	boolean fromSidebar;
	/**
	 * Three date strings from DeviceUtil.computeDates in DATE_FORMAT. refreshPlan and
	 * showConstellations read indices 0 to 2, so the array must hold at least three entries.
	 */
	String[] dates;
	/**
	 * Computed once in onCreate from today's date and the user's ymPeriod, and sent with the
	 * treatment request under the key "peroid".
	 */
	int period = 0;
	/**
	 * 是否需要跳转到主页面
	 */
	boolean fromIntoHome;
	/**
	 * 是否从我的诊断过来的
	 */
	boolean fromMyDiagnosis;
	/**
	 * Hidden when the screen is entered from the sidebar. Tapping it leaves the screen, either to
	 * HomeActivity or back to the caller with RESULT_OK.
	 */
	LinearLayout hisLifeButton;
	/**
	 * 推荐时间
	 */
	LinearLayout recommendLayout;
	/**
	 * 生肖星座
	 */
	LinearLayout zodiacConstellationLayout;
	/**
	 * While the screen is being left, this label is swapped for hisLifeProgress; onResume swaps
	 * them back.
	 */
	TextView hisLifeButtonText;
	/**
	 * title
	 */
	TextView planTitleText;
	/**
	 * 进度条
	 */
	ProgressBar smallProgress;
	ProgressBar hisLifeProgress;

	/**
	 * 进入页面的时间，退出时换算为停留秒数
	 */
	long startTime = 0;

	private static final String TAG = LogUtil
			.getTag(PreparationPlanActivity.class);

	/**
	 * Sets up the views and header from intent extras, then starts loading the treatment.
	 * refreshPlan runs last and fills the date section from StatusCache without waiting for any
	 * network result.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preparationplan);
		context = this;
		inflater = getLayoutInflater();
		// Today's date in DATE_FORMAT, combined with the user's ymPeriod, gives the period value
		// that requestTreatment sends.
		String ymDate = AppConstants.DATE_FORMAT.format(new Date());
		period = PeriodCalculator.calculateCurrentPeriod(ymDate, application.user.ymPeriod);
		fromSidebar = getIntent().getBooleanExtra("sidebar", false);
		fromIntoHome = getIntent().getBooleanExtra("intohome", false);
		fromMyDiagnosis = getIntent().getBooleanExtra("fromMyDiagnosis", false);
		ImageView mHeaderImage = (ImageView) findViewById(R.id.headerImage);
		boolean isStart = getIntent().getBooleanExtra("isStart", false);
		// isStart selects intro header step 4. Otherwise isTestDiseaseStart selects the step 3
		// variant with a different image. Neither flag gives the normal header with the header
		// image hidden.
		if (isStart) {
			findViewById(R.id.normal_header).setVisibility(View.GONE);
			findViewById(R.id.commonHeaderPart).setVisibility(View.VISIBLE);
			ActivityUtil.setupIntroHeader(this, 4, false);
			mHeaderImage.setImageResource(R.drawable.intro_header_4);
		} else {
			boolean fromTestDisease = getIntent().getBooleanExtra("isTestDiseaseStart", false);
			if (fromTestDisease) {
				findViewById(R.id.normal_header).setVisibility(View.GONE);
				findViewById(R.id.commonHeaderPart).setVisibility(View.VISIBLE);
				ActivityUtil.setupIntroHeader(this, 3, true);
				mHeaderImage.setImageResource(R.drawable.intro_header_4_3);
			} else {
				findViewById(R.id.commonHeaderPart).setVisibility(View.GONE);
				findViewById(R.id.normal_header).setVisibility(View.VISIBLE);
				mHeaderImage.setVisibility(View.GONE);
			}
		}
		TextView headerTitle = ((TextView) findViewById(R.id.header_title));
		headerTitle.setText("我的备孕计划");

		createChildDaysText = (TextView) findViewById(R.id.createchildays);
		plannedDateText = (TextView) findViewById(R.id.plancreatchilddate);
		constellationLayout = (LinearLayout) findViewById(R.id.constellationLinear);

		loadingView = (RelativeLayout) findViewById(R.id.loadingView);
		loadingLayout = (LinearLayout) findViewById(R.id.loading);
		reloadLayout = (LinearLayout) findViewById(R.id.reload);
		scrollView = (ScrollView) findViewById(R.id.myscorllview);
		hisLifeButton = (LinearLayout) findViewById(R.id.hislifebutton);
		hisLifeButtonText = (TextView) findViewById(R.id.hislifebuttonTextview);
		hisLifeProgress = (ProgressBar) findViewById(R.id.progress_smallhislife);
		smallProgress = (ProgressBar) findViewById(R.id.progress_small);

		recommendLayout = (LinearLayout) findViewById(R.id.tjbytimelong);
		zodiacConstellationLayout = (LinearLayout) findViewById(R.id.zodiac_constellationlinear);
		planTitleText = (TextView) findViewById(R.id.plancreatchiltitle);
		if (fromSidebar) {
			hisLifeButton.setVisibility(View.GONE);
		} else {
			hisLifeButton.setVisibility(View.VISIBLE);
		}
		zodiacLayout = (LinearLayout) findViewById(R.id.shuxiang);
		questionText = (TextView) findViewById(R.id.questionOnClick);
		// The whole phrase becomes one tappable span. The click span uses INCLUSIVE_EXCLUSIVE and
		// the colour span uses EXCLUSIVE_EXCLUSIVE, both covering indices 0 to length.
		String whypartner = "根据你身体的情况";
		SpannableString spanString = new SpannableString(whypartner);
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				InfoDialogFragment infoDialogFragment = new InfoDialogFragment();
				infoDialogFragment.show(getSupportFragmentManager(),
						InfoDialogFragment.TAG);
			}
		};
		ClickSpan clickSpan = new ClickSpan(listener);
		spanString.setSpan(clickSpan, 0, whypartner.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
				0xff7abafe);
		spanString.setSpan(foregroundColorSpan, 0, whypartner.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		questionText.append(spanString);
		// LinkMovementMethod routes touches on the text to its spans, which the appended click
		// span depends on to open the dialog.
		questionText.setMovementMethod(new LinkMovementMethod());

		// The loading state is shown before any branch; handleTreatmentResult or showError later
		// replaces it.
		showLoading();

		if (fromSidebar) {
			// The cached JSON exists only when a server result was stored by handleTreatmentResult
			// with fromMyDiagnosis set. Back navigation and the header's left button clear it.
			String json = application.preferences.getTreatmentJson();
			if (!TextUtils.isEmpty(json)) {
				handleTreatmentResult(json, false);
			} else {
				requestTreatment();
			}
		} else {
			// For the "t1001" suid the access token is cleared before the trial login; the
			// treatment is requested only later, at the end of the sync chain that a successful
			// login starts.
			if ("t1001".equals(application.user.suid)) {
				application.preferences.setAccessToken("");
				requestTrialLogin();
			} else {
				String json = application.preferences.getTreatmentJson();
				if (!TextUtils.isEmpty(json)) {
					handleTreatmentResult(json, false);
				} else {
					requestTreatment();
				}
			}
		}
		// Runs on every path, independent of the network requests started above.
		refreshPlan();
	}

	/**
	 * Restores the his-life button to its clickable text state, since a tap on it disables the
	 * button and shows a progress bar.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		hisLifeButtonText.setVisibility(View.VISIBLE);
		hisLifeProgress.setVisibility(View.GONE);
		hisLifeButton.setClickable(true);
	}

	/**
	 * Reloads Userybinfo from StatusCache on every call, so changes written by increaseExpectDays
	 * or decreaseExpectDays are picked up before the views are rebuilt.
	 */
	private void refreshPlan() {
		userInfo = StatusCache.getInstance().getUserYbInfo();
		// When the day count between expect_time and start_time is no more than readyDays,
		// expect_time is reset to start_time plus readyDays and written back to StatusCache. For
		// example, readyDays 90 gives a date 90 days after the start.
		if (userInfo.expect_time != null) {
			int daysBetween = DateUtil.daysBetween(userInfo.expect_time,
					userInfo.start_time, AppConstants.DATE_FORMAT);
			if (daysBetween <= userInfo.readyDays) {
				try {
					Date startDate = AppConstants.DATE_FORMAT
							.parse(userInfo.start_time);
					Calendar cal = Calendar.getInstance();
					cal.setTime(startDate);
					cal.add(Calendar.DATE, userInfo.readyDays);
					String expectDate = AppConstants.DATE_FORMAT.format(cal
							.getTime());
					userInfo.expect_time = expectDate;
					StatusCache.getInstance().setExpectTime(expectDate);
				} catch (ParseException e) {
					// A parse failure is swallowed and expect_time is kept as it was.
					e.getLocalizedMessage();
				}
			}
		}
		// In the isBozhong branch the recommendation block is hidden and the dates are computed
		// from today. The preparation-day count is not updated here.
		if (DeviceUtil.isBozhong(application)) {//是播种
			recommendLayout.setVisibility(View.GONE);
			zodiacConstellationLayout.setBackgroundResource(R.drawable.zodiac_constellation_projections_bgbz);
			planTitleText.setText("进入播种时间");
			String currDate = DateUtil.getTodayDate();
			dates = DeviceUtil.computeDates(currDate);
		} else {
			recommendLayout.setVisibility(View.VISIBLE);
			zodiacConstellationLayout.setBackgroundResource(R.drawable.zodiac_constellation_projections_bg);
			// With readyDays 0, the day count comes from daysBetween and is clamped to no less
			// than 0. A positive readyDays is shown directly, so 60 shows "60". A negative
			// readyDays leaves 0.
			int day = 0;
			if (userInfo.readyDays == 0) {
				if (userInfo.expect_time != null) {
					day = DateUtil.daysBetween(userInfo.expect_time,
							userInfo.start_time, AppConstants.DATE_FORMAT);
				}
				if (day < 0) {
					day = 0;
				}
			} else if (userInfo.readyDays > 0) {
				day = userInfo.readyDays;
			}
			createChildDaysText.setText(String.valueOf(day));
			createChildDaysText.setTypeface(application.typefaceFlag);
			planTitleText.setText("推荐播种起点");
			// Without an expected date, the projections are computed from today plus 90 days.
			if (!TextUtils.isEmpty(userInfo.expect_time)) {
				dates = DeviceUtil.computeDates(userInfo.expect_time);
			} else {
				Date nowDate = new Date();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(nowDate);
				calendar.add(Calendar.DATE, 90);
				String expectDate = AppConstants.DATE_FORMAT.format(calendar
						.getTime());
				dates = DeviceUtil.computeDates(expectDate);
			}
		}

		// The planned-date text shows expect_time converted from DATE_FORMAT to DISPLAY_FORMAT,
		// falling back to start_time when no expected date is set.
		if (!TextUtils.isEmpty(userInfo.expect_time)) {
			try {
				String date = AppConstants.DISPLAY_FORMAT
						.format(AppConstants.DATE_FORMAT
								.parse(userInfo.expect_time));
				plannedDateText.setText(date);
			} catch (ParseException e) {
				e.getLocalizedMessage();
			}
		} else {
			try {
				String string = AppConstants.DISPLAY_FORMAT
						.format(AppConstants.DATE_FORMAT
								.parse(userInfo.start_time));
				plannedDateText.setText(string);
			} catch (ParseException e) {
				e.getLocalizedMessage();
			}
		}

		// Clearing zodiacLayout keeps repeated refreshes from stacking views. constellationLayout
		// is cleared by the callers instead.
		zodiacLayout.removeAllViews();
		String date1 = DeviceUtil.formatShortDate(dates[0]);
		String date2 = DeviceUtil.formatShortDate(dates[1]);
		String date3 = DeviceUtil.formatShortDate(dates[2]);
		// If the first two short dates match, one view is shown, enlarged to 16dip when it also
		// matches the third. Otherwise two 16dip views are shown, and the one equal to dates[2]
		// grows to 18dip. For example, "A", "B", "B" makes " / B" 18dip.
		if (date1.equals(date2)) {
			TextView textView = new TextView(context);
			textView.setText(date1);
			if (date1.equals(date3)) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			}
			textView.setTextColor(getResources().getColor(R.color.white));
			zodiacLayout.addView(textView);
		} else {
			TextView textView1 = new TextView(context);
			textView1.setText(date1);
			TextView textView2 = new TextView(context);
			textView2.setText(" / " + date2);
			textView1.setTextColor(getResources().getColor(R.color.white));
			textView2.setTextColor(getResources().getColor(R.color.white));
			textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			if (date1.equals(date3)) {
				textView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			} else if (date2.equals(date3)) {
				textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			}
			zodiacLayout.addView(textView1);
			zodiacLayout.addView(textView2);
		}
		showConstellations();
	}

	/**
	 * 星座
	 */
	private void showConstellations() {
		// Splits each of the three dates into a month and a day (six ints) for getConstellations.
		// Any parse or index exception is swallowed, leaving whatever views were already added.
		try {
			List<Constellation> maleConstellations = DeviceUtil
					.getConstellations(
							Integer.valueOf(AppConstants.MONTH_FORMAT
									.format(AppConstants.DATE_FORMAT
											.parse(dates[0]))),
							Integer.valueOf(AppConstants.DAY_FORMAT
									.format(AppConstants.DATE_FORMAT
											.parse(dates[0]))),
							Integer.valueOf(AppConstants.MONTH_FORMAT
									.format(AppConstants.DATE_FORMAT
											.parse(dates[1]))),
							Integer.valueOf(AppConstants.DAY_FORMAT
									.format(AppConstants.DATE_FORMAT
											.parse(dates[1]))),
							Integer.valueOf(AppConstants.MONTH_FORMAT
									.format(AppConstants.DATE_FORMAT
											.parse(dates[2]))),
							Integer.valueOf(AppConstants.DAY_FORMAT
									.format(AppConstants.DATE_FORMAT
											.parse(dates[2]))));
			// Each constellation gets its own view; an entry flagged mostLikely is enlarged to
			// 20dip for the name and 12dip for the time.
			for (Constellation constellation : maleConstellations) {
				ConstellationView consView = new ConstellationView(context);
				consView.constellationText
						.setText(constellation.constellation);
				consView.timeText.setText(constellation.time);
				if (constellation.mostLikely) {
					consView.constellationText.setTextSize(
							TypedValue.COMPLEX_UNIT_DIP, 20);
					consView.timeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
							12);
				}
				constellationLayout.addView(consView);
			}
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
	}

	/**
	 * Every finish, including the one triggered by back navigation, starts UploadService with
	 * upload=uploaduserybinfo before the activity closes.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent(context, UploadService.class);
		intent.putExtra("upload", "uploaduserybinfo");
		startService(intent);
		super.finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Leaving through the header also clears the cached treatment JSON, so the next entry
		// reloads the treatment.
		if (id == R.id.header_btn_left_bg || id == R.id.header_btn_left) {
			application.preferences.setTreatmentJson("");
			finish();
		} else if (id == R.id.createchildaysMinus) {
			application.trackEvent("PreparationPlan", "createchildays",
					"minus", "minus");
			// Only while the changed flag is false, the first tap shows a confirmation dialog and
			// OnActionTaken applies the change. The flag is set before the user answers, so later
			// taps apply directly whatever the answer was.
			if (!application.preferences.isChanged()) {
				showModifyDialog("actionMinus");
				application.preferences.setChanged(true);
			} else {
				decreaseExpectDays();
			}
		} else if (id == R.id.createchildaysPlus) {
			application.trackEvent("PreparationPlan", "createchildays",
					"plus", "plus");
			if (!application.preferences.isChanged()) {
				showModifyDialog("actionPlus");
				application.preferences.setChanged(true);
			} else {
				increaseExpectDays();
			}
		} else if (id == R.id.hislifebutton) {
			hisLifeButtonText.setVisibility(View.GONE);
			hisLifeProgress.setVisibility(View.VISIBLE);
			hisLifeButton.setClickable(false);

			boolean isStart = getIntent().getBooleanExtra("isStart", false);
			if (isStart) {
				MobclickAgent.onEvent(context, "NEWX007-105");
			} else {
				MobclickAgent.onEvent(context, "X007-105");
			}

			// When the screen was opened to lead into the home screen, four intent flags are
			// forwarded unchanged to HomeActivity. Otherwise the caller receives RESULT_OK.
			if (fromIntoHome) {
				Intent intent = new Intent();
				boolean fromNotification = getIntent().getBooleanExtra(
						"notification", false);
				boolean isGetTreatment = getIntent().getBooleanExtra(
						"isGetTreatment", false);
				boolean startNotification = getIntent().getBooleanExtra(
						"startNotification", false);
				boolean stratMethod = getIntent().getBooleanExtra(
						"startMethod", false);
				intent.putExtra("notification", fromNotification);
				intent.putExtra("isGetTreatment", isGetTreatment);
				intent.putExtra("startNotification", startNotification);
				intent.putExtra("startMethod", stratMethod);
				intent.setClass(context, HomeActivity.class);
				startActivity(intent);
				finish();
			} else {
				setResult(RESULT_OK);
				finish();
			}
		} else if (id == R.id.reload) {
			showLoading();
			if ("t1001".equals(application.user.suid)) {
				application.preferences.setAccessToken("");
				requestTrialLogin();
			} else {
				requestTreatment();
			}
		}
	}

	/**
	 * 修改提示对话框
	 */
	private void showModifyDialog(String action) {
		// The actionType string travels in the dialog arguments; OnActionTaken reads "actionType"
		// from the bundle it receives to choose the direction.
		CommonNoteFragment editTextDialog = CommonNoteFragment.newInstance();
		NoteShowContent noteShowContent = new NoteShowContent();
		noteShowContent.showContent = getString(R.string.makesuremodify);
		noteShowContent.showTextColor = R.color.gray;
		noteShowContent.okButtonContent = getString(R.string.ok);
		noteShowContent.cancelButtonContent = getString(R.string.cancel);
		noteShowContent.showTitle = getString(R.string.pleasenote);
		Bundle bundle = new Bundle();
		bundle.putSerializable("key_params", noteShowContent);
		bundle.putString("actionType", action);
		editTextDialog.setArguments(bundle);
		editTextDialog.show(getSupportFragmentManager(),
				CommonNoteFragment.TAG);
	}

	/**
	 * 请求治疗方案
	 */
	private void requestTreatment() {
		// Sends the question matter counts, custom symptom ids, period and matter dimension text
		// through loader 1058, which onCreateLoader turns into a POST with these params. When
		// offline, it shows a toast and the reload view instead.
		if (NetworkUtil.isNetworkAvailable(context)) {
			Bundle params = new Bundle();
			if (DeviceUtil.isBozhong(application)) {
				// The stage parameter is sent only in the isBozhong case.
				params.putString("stage", "bozhong");
			}
			String matters = "";
			if (TextUtils.isEmpty("")) {
				matters = JsonUtil.getInstance().toJson(
						PregnantQuestionCache.getInstance().getMatterCounts());
			}
			params.putString("matters", matters);
			String symptomIdsString = JsonUtil.getInstance().toJson(
					ReviewTypeRegistry.getInstance().getCustomSymptomIds());
			params.putString("symptomIds", symptomIdsString);
			params.putString("types", null);
			params.putInt("peroid", period);
			params.putString("matters_dimension",
					AppEventBus.getInstance().getDimensionText());
			params.putBoolean("isFirstUse", true);
			Uri uri = Uri.parse("http://api.example/dym/treatment/preparePregnancy");
			Bundle bundle = new Bundle();
			bundle.putParcelable("ARGS_URI", uri);
			bundle.putParcelable("ARGS_PARAMS", params);
			// restartLoader replaces any running loader 1058, so a reload discards the result of
			// an earlier request.
			loaderManager.restartLoader(1058, bundle, this);
		} else {
			ToastUtil.show(context, getString(R.string.net_error));
			showError();
		}
	}

	/**
	 * super.onBackPressed already finishes the activity; the cached treatment JSON is cleared
	 * afterwards.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		application.preferences.setTreatmentJson("");
	}

	/**
	 * 游客登录
	 */
	private void requestTrialLogin() {
		// Posts the encrypted device id through Volley. When the suid is still "t1001" and the
		// code is "1000", it stores the token and uid, rewrites the user record id, updates
		// AppEventBus, reloads LogbookStore and starts syncYimaInfo, which eventually requests the
		// treatment.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.net_error, Toast.LENGTH_LONG)
					.show();
			showError();
			return;
		}
		StringRequest request = new StringRequest(Request.Method.POST, "http://api.example/dym/user/trial",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						if (!TextUtils.isEmpty(result)) {
							ResultContent resultContent = JsonUtil.getInstance()
									.fromJson(result, ResultContent.class);
							// An unparsable response gives only a server-failure toast.
							if (resultContent == null) {
								Toast.makeText(context, R.string.serverfail,
										Toast.LENGTH_SHORT).show();
								return;
							}
							if (TextUtils
									.equals(
											application.user.suid,
											"t1001")) {
								if ("1000".equals(resultContent.code)) {
									String uid = resultContent.uid;
									application.preferences
											.setAccessToken(resultContent.accesstoken);
									application.preferences.setUid(uid);
									// With an empty uid, the token and uid are stored but no sync
									// is started.
									if (!TextUtils.isEmpty(uid)) {
										try {
											application.dbHelper
													.getUserDao()
													.updateId(
															application.user,
															uid);
											AppEventBus
													.getInstance()
													.setUid(uid);
											LogbookStore.getInstance().reload();

											syncYimaInfo();
										} catch (SQLException e) {
											e.getLocalizedMessage();
										}
									}
								} else {
									Toast.makeText(context,
											resultContent.message,
											Toast.LENGTH_SHORT).show();
								}
							}

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.toString();
						Toast.makeText(context, R.string.net_error,
								Toast.LENGTH_SHORT).show();
						showError();
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				return NetworkUtil.getHeaders(context, false);
			}

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("deviceid",
						CryptoUtil.encrypt(DeviceUtil.getDeviceId(context)));
				return params;
			}

		};
		// Uses a 5000 ms timeout, with Volley's default retry count and backoff multiplier.
		request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		application.addRequest(request);
	}

	/**
	 * 显示治疗方案
	 */
	private void showTreatment(TreatmentResponse treatmentResponse) {
		// All four containers are cleared first, so re-rendering after a reload does not duplicate
		// entries.
		LinearLayout requiredGoal = (LinearLayout) findViewById(R.id.requiredgoal);
		LinearLayout requiredMethod = (LinearLayout) findViewById(R.id.requiredMethod);
		LinearLayout personalityMethod = (LinearLayout) findViewById(R.id.personalityMethod);
		LinearLayout personalityMethiting = (LinearLayout) findViewById(R.id.personalitygoal);
		requiredGoal.removeAllViews();
		requiredMethod.removeAllViews();
		personalityMethod.removeAllViews();
		personalityMethiting.removeAllViews();

		// Two fixed goals are always shown; the second has a 60 top margin.
		requiredGoal.addView(createTextView("测排卵", 0));
		requiredGoal.addView(createTextView("预防胎儿神经管疾病", 60));

		if (treatmentResponse.items != null && treatmentResponse.items.size() > 0) {
			// Items with autoAdd set go to the required-method list and all others go to the
			// personalised list.
			for (ThingsExtend thing : treatmentResponse.items) {
				boolean autoAdd = thing.autoAdd;
				if (autoAdd) {
					requiredMethod.addView(createThingsView(thing));
				} else {
					personalityMethod.addView(createThingsView(thing));
				}
			}
		}
		if (treatmentResponse.select_matters_dimension != null
				&& treatmentResponse.select_matters_dimension.length > 0) {
			// Each dimension entry must be a decimal integer string, because parseInt throws
			// otherwise and nothing in this method catches it. MatterCache then maps the ids to
			// display names.
			int[] matterIds = new int[treatmentResponse.select_matters_dimension.length];
			for (int i = 0; i < treatmentResponse.select_matters_dimension.length; i++) {
				matterIds[i] = Integer
						.parseInt(treatmentResponse.select_matters_dimension[i]);
			}
			for (String string : MatterCache.getInstance().getMatterNames(
					matterIds)) {
				personalityMethiting.addView(createTextView(string, 0));
			}
		}
	}

	/**
	 * Margins are in pixels: the caller's top margin and a fixed bottom margin of 15.
	 */
	private TextView createTextView(String name, int marginTop) {
		TextView textView = new TextView(context);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		textView.setTextColor(getResources().getColor(R.color.themetextcolor));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, marginTop, 0, 15);
		textView.setLayoutParams(layoutParams);
		textView.setText(name);
		return textView;
	}

	/**
	 * Only the first category picks the icon and title colour, for example category 3 looks up
	 * drawable and colour "treatment_category_3". Any lookup failure is swallowed and the view is
	 * returned without styling or title.
	 */
	private TreatmentItemView createThingsView(ThingsExtend thing) {
		TreatmentItemView treatmentItemView = new TreatmentItemView(context);
		try {
			if (thing != null) {
				if (thing.category != null && thing.category.length > 0) {
					int category = thing.category[0];
					String resourceName = "treatment_category_" + category;
					int iconId = ResUtils.getDrawableId(context, resourceName);
					treatmentItemView.iconView.setBackgroundResource(iconId);
					treatmentItemView.titleText.setTextColor(context
							.getResources().getColor(
									ResUtils.getColorId(context, resourceName)));
				}
				treatmentItemView.titleText.setText(thing.title);
			}
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
		return treatmentItemView;
	}

	/**
	 * showError and showLoading differ only in which of the reload and loading children is
	 * visible; both hide the content and the his-life button.
	 */
	private void showError() {
		loadingView.setVisibility(View.VISIBLE);
		reloadLayout.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.GONE);
		hisLifeButton.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
	}

	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		reloadLayout.setVisibility(View.GONE);
		scrollView.setVisibility(View.GONE);
		hisLifeButton.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Maps each loader id to an HTTP verb. Ids without a case, such as 1058, 1035, 1007 and 1008,
	 * become POSTs with the params bundle. Null args give a null loader.
	 */
	@Override
	public Loader<RESTResponse> onCreateLoader(int id, Bundle args) {
		Loader<RESTResponse> loader = null;
		if (args != null) {
			Uri uri = args.getParcelable("ARGS_URI");
			Bundle bundle = args.getParcelable("ARGS_PARAMS");
			switch (id) {
				case 1000 :
					loader = new RESTLoader(this, HTTPVerb.GET, uri, bundle);
					break;
				case 1005 :
				case 1046 :
					loader = new RESTLoader(this, HTTPVerb.GET, uri, null);
					break;
				case 1006 :
					loader = new RESTLoader(this, HTTPVerb.POST, uri, bundle, true);
					break;
				case 1013 :
				case 1030 :
				case 1034 :
				case 1035 :
				case 1040 :
					loader = new RESTLoader(this, HTTPVerb.POST, uri, bundle, false);
					break;
				default :
					loader = new RESTLoader(this, HTTPVerb.POST, uri, bundle);
					break;
			}
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<RESTResponse> loader, RESTResponse response) {
		// A null response or a non-200 code shows the reload view, except for 1030 and 1035, which
		// run in the background. For example, a 500 on 1035 leaves the rendered plan visible.
		if (loader == null || response == null
				|| response.getCode() != 200) {
			if (loader == null
					|| (loader.getId() != 1030 && loader.getId() != 1035)) {
				showError();
			}
			return;
		}
		String result = response.getData();
		switch (loader.getId()) {
			case 1058 : {
				NetworkUtil.isSuccess(response);
				if (!TextUtils.isEmpty(result)) {
					// A result from the server is treated as fresh, so it may be cached and reset
					// the reminders.
					handleTreatmentResult(result, true);
				} else {
					showError();
					Toast.makeText(context, "出错啦", Toast.LENGTH_SHORT).show();
				}
			}
				break;
			case 1030 : {
				if (!TextUtils.isEmpty(result)) {
					// Statistics results are only applied when there is data.
					ThingsManager.getInstance().applyUseStatistics(result);
				}
			}
				break;
			case 1006 : {
				// Handled the same way as a successful trial login in requestTrialLogin.
				ResultContent resultContent = JsonUtil.getInstance().fromJson(
						result, ResultContent.class);
				if (resultContent == null) {
					Toast.makeText(context, R.string.serverfail,
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (TextUtils.equals(application.user.suid,
						"t1001")) {
					if ("1000".equals(resultContent.code)) {
						String uid = resultContent.uid;
						application.preferences
								.setAccessToken(resultContent.accesstoken);
						application.preferences.setUid(uid);
						if (!TextUtils.isEmpty(uid)) {
							try {
								application.dbHelper.getUserDao()
										.updateId(application.user, uid);
								AppEventBus.getInstance().setUid(uid);
								LogbookStore.getInstance().reload();

								syncYimaInfo();
							} catch (SQLException e) {
								e.getLocalizedMessage();
							}
						}
					} else {
						Toast.makeText(this, resultContent.message,
								Toast.LENGTH_SHORT).show();
					}
				}

			}
				break;
			case 1035 :
				// Saves the treatment details, then, when online and ThingsManager reports
				// unrecorded type ids, posts them, with the typed map when present, through loader
				// 1030.
				if (!TextUtils.isEmpty(result)) {
					ThingsDetailRoot thingsDetailRoot = JsonUtil.getInstance()
							.fromJson(result, ThingsDetailRoot.class);
					ThingsDetailSaver.saveDetail(application, thingsDetailRoot);
					if (NetworkUtil.isNetworkAvailable(context)) {
						String map = ThingsManager.getInstance()
								.getUnrecordedTypeIdsJson();
						if (!TextUtils.isEmpty(map)) {
							Bundle params = new Bundle();
							params.putString("treatmentids", map);
							String mapWithType = ThingsManager.getInstance()
									.getUnrecordedTypeMapJson();
							if (!TextUtils.isEmpty(mapWithType)) {
								params.putString("treatmentidswithtype",
										mapWithType);
							}
							Uri uri = Uri.parse("http://api.example/dym/statistics/treatmentStat");
							Bundle bundle = new Bundle();
							bundle.putParcelable("ARGS_URI", uri);
							bundle.putParcelable("ARGS_PARAMS", params);
							loaderManager.restartLoader(
									1030, bundle,
									this);
						}
					}
				}
				break;
			case 1007 : {
				// On code "1000", the menstrual info is marked synced and saved. If
				// syncTestRecords started no upload, the treatment is requested here; otherwise
				// the 1008 handler requests it.
				if (!TextUtils.isEmpty(result)) {
					ResultContent resultContent = JsonUtil.getInstance()
							.fromJson(result, ResultContent.class);
					if (resultContent != null && "1000".equals(resultContent.code)) {
						application.user.hasLocalChange = 0;
						application.saveUser();
						if (!syncTestRecords()) {
							requestTreatment();
						}
					}
				}
			}
				break;
			case 1008 : {
				if (!TextUtils.isEmpty(result)) {
					ResultContent resultContent = JsonUtil.getInstance()
							.fromJson(result, ResultContent.class);
					if (resultContent != null && "1000".equals(resultContent.code)) {
						// Clears has_local_change on this user's testType 0 records, then requests
						// the treatment. A database failure is swallowed before the request is
						// made.
						try {
							UpdateBuilder<MyTestRecord, Integer> updateBuilder = application.dbHelper
									.getMyTestRecordDao().updateBuilder();
							updateBuilder
									.where()
									.eq("uid", application.user.suid)
									.and()
									.eq("testType", 0)
									.and()
									.eq("has_local_change", 1);
							updateBuilder.updateColumnValue("has_local_change",
									0);
							updateBuilder.update();
							requestTreatment();
						} catch (SQLException e) {
							e.getLocalizedMessage();
						}
					}
				}
			}
				break;

			default :
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<RESTResponse> loader) {
	}

	/**
	 * 刷新成功同步姨妈信息
	 */
	private void syncYimaInfo() {
		// Uploads the menstrual info through loader 1007 only when the user has local changes.
		// Otherwise it goes straight to the test records, or to the treatment when no upload was
		// needed. Offline, nothing is sent.
		if (NetworkUtil.isNetworkAvailable(this)) {
			if (application.user.hasLocalChange == 1) {
				Bundle params = new Bundle();
				params.putString("lastYimaDay",
						application.user.lastYMDateStr);
				params.putInt("yimaCycle", application.user.ymCycle);
				params.putInt("yimaDays", application.user.mensesDays);
				params.putString("birthday", application.user.birthday);
				// The period lengths are sent only when ymPeriod exists, and type and test only
				// when ymType is non-empty.
				if (application.user.ymPeriod != null) {
					params.putInt("longPeriodDays",
							application.user.ymPeriod.longPeriodDays);
					params.putInt("shortPeriodDays",
							application.user.ymPeriod.shortPeriodDays);
				}
				if (!TextUtils.isEmpty(application.user.ymType)) {
					params.putString("yimaType", application.user.ymType);
					params.putString("yimaTest", application.user.ymTest);
				}
				params.putString("pregnantedDate",
						application.user.pregnantedDate);
				params.putDouble("averageMensDay",
						application.user.averageMensDay);
				params.putDouble("averageYmCycle",
						application.user.averageYmCycle);
				Uri uri = Uri.parse("http://api.example/dym/record/yminfo");
				Bundle bundle = new Bundle();
				bundle.putParcelable("ARGS_URI", uri);
				bundle.putParcelable("ARGS_PARAMS", params);
				loaderManager.restartLoader(1007,
						bundle, this);
			} else if (!syncTestRecords()) {
				requestTreatment();
			}
		}
	}

	/**
	 * 同步测试记录
	 */
	private boolean syncTestRecords() {
		// Returns true only when it started loader 1008, whose handler then requests the
		// treatment. False tells the caller to request the treatment itself. The "t1001" suid
		// never syncs.
		boolean isSyncTestRecords = false;
		if (!"t1001".equals(application.user.suid)) {
			try {
				QueryBuilder<MyTestRecord, Integer> queryBuilder = application.dbHelper
						.getMyTestRecordDao().queryBuilder();
				List<MyTestRecord> list = new ArrayList<MyTestRecord>();
				// The first query checks whether any testType 0 record exists for this user; the
				// second query, built with a new where() on the same builder, selects only those
				// with local changes.
				queryBuilder.where().eq("uid", application.user.suid).and()
						.eq("testType", 0);
				list = queryBuilder.query();
				if (list != null && list.size() > 0) {
					queryBuilder.where().eq("uid", application.user.suid)
							.and().eq("has_local_change", 1).and()
							.eq("testType", 0);
					List<MyTestRecord> rList = queryBuilder.query();
					if (rList != null && rList.size() > 0) {
						Bundle bundle = new Bundle();
						bundle.putString("data",
								JsonUtil.getInstance().toJson(rList));
						Uri uri = Uri.parse("http://api.example/dym/record/ymtest");
						Bundle params = new Bundle();
						params.putParcelable("ARGS_URI", uri);
						params.putParcelable("ARGS_PARAMS", bundle);
						loaderManager.restartLoader(
								1008, params, this);
						isSyncTestRecords = true;
					}
				} else {
					// With no stored record, one is built from the user's ymTest and ymType, with
					// score "50", a timestamp in seconds and a pending-change flag. It is saved
					// and uploaded as a one-element list.
					String mYimaTestString = application.user.ymTest;
					if (!TextUtils.isEmpty(mYimaTestString)) {
						MyTestRecord myTestRecord = new MyTestRecord();
						myTestRecord.detail = mYimaTestString;
						myTestRecord.uid = application.user.suid;
						myTestRecord.testAnswer = mYimaTestString;
						String mYimaTypeString = application.user.ymType;
						myTestRecord.tizhiName = TizhiNameUtil.getTizhiName(
								mYimaTypeString, context);
						myTestRecord.tizhiCode = mYimaTypeString;
						myTestRecord.totalScore = 50 + "";
						myTestRecord.testTime = new Date().getTime() / 1000;
						myTestRecord.has_local_change = 1;
						application.dbHelper.getMyTestRecordDao()
								.createIfNotExists(myTestRecord);
						list.add(myTestRecord);
						Bundle bundle = new Bundle();
						bundle.putString("data",
								JsonUtil.getInstance().toJson(list));
						Uri uri = Uri.parse("http://api.example/dym/record/ymtest");
						Bundle params = new Bundle();
						params.putParcelable("ARGS_URI", uri);
						params.putParcelable("ARGS_PARAMS", bundle);
						loaderManager.restartLoader(
								1008, params,
								this);
						isSyncTestRecords = true;
					}
				}
			} catch (SQLException e) {
				e.getLocalizedMessage();
			}
		}
		return isSyncTestRecords;
	}

	/**
	 * Parses the JSON twice: as ResultContent for the "1000" code check and as TreatmentResponse
	 * for the items. Results restored from the cache (isServer false) are only rendered.
	 */
	private void handleTreatmentResult(String result, boolean isServer) {
		ResultContent resultContent = JsonUtil.getInstance().fromJson(result,
				ResultContent.class);
		if (resultContent != null && "1000".equals(resultContent.code)) {
			TreatmentResponse treatmentResponse = JsonUtil.getInstance()
					.fromJson(result, TreatmentResponse.class);
			// Only a fresh server result with items, on a screen opened from my diagnosis,
			// replaces the stored reminders. The JSON is cached first, so later entries render it
			// without a request.
			if (treatmentResponse != null && treatmentResponse.items != null
					&& treatmentResponse.items.size() > 0
					&& isServer && fromMyDiagnosis) {
				application.preferences.setTreatmentJson(result);

				ThingsManager.getInstance().resetAllThings();
				for (ThingsExtend item : treatmentResponse.items) {
					// Items of type "jiankangrenwu" get no reminder; every other item gets one.
					if (TextUtils.equals("jiankangrenwu", item.type)) {
						item.is_remind = false;
					} else {
						item.is_remind = true;
					}
					ThingsManager.getInstance().addThings(item);
				}
				// After the alarms are rescheduled, the type_id and type of each remind thing are
				// sent to fetch details through loader 1035.
				AlarmScheduler.rescheduleAlarms(context, application);
				Bundle params = new Bundle();
				List<Things> remindThings = ThingsManager.getInstance()
						.getRemindThings();
				if (remindThings != null && remindThings.size() > 0) {
					List<Request_ThingsParam> paramsList = new ArrayList<Request_ThingsParam>();
					for (Things things : remindThings) {
						Request_ThingsParam requestThingsParam = new Request_ThingsParam();
						requestThingsParam._id = things.type_id;
						requestThingsParam.type = things.type;
						paramsList.add(requestThingsParam);
					}
					params.putString("treatment_type_id", JsonUtil
							.getInstance().toJson(paramsList));
				}
				Uri uri = Uri.parse("http://api.example/dym/treatment/getinfo");
				Bundle bundle = new Bundle();
				bundle.putParcelable("ARGS_URI", uri);
				bundle.putParcelable("ARGS_PARAMS", params);
				loaderManager.restartLoader(1035, bundle,
						PreparationPlanActivity.this);
			}
			showTreatment(treatmentResponse);
			// The sidebar entry never shows the leave button; the content replaces the loading
			// view.
			hisLifeButton.setVisibility(fromSidebar ? View.GONE : View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			reloadLayout.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		} else {
			showError();
			Toast.makeText(context, "请求错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 增加备孕天数
	 */
	private void increaseExpectDays() {
		// Adds 30 to the displayed count and 30 days to expect_time, or to start_time when there
		// is no expected date. For example, a displayed 60 becomes 90. The displayed text must be
		// an integer, because parseInt's exception is not caught.
		try {
			int expectDays = Integer.parseInt(createChildDaysText.getText()
					.toString())
					+ 30;
			Date endDate = AppConstants.DATE_FORMAT
					.parse(TextUtils.isEmpty(userInfo.expect_time)
							? userInfo.start_time
							: userInfo.expect_time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(endDate);
			calendar.add(Calendar.DATE, 30);
			String expectTime = AppConstants.DATE_FORMAT.format(calendar
					.getTime());
			StatusCache.getInstance().setExpectDate(expectTime, expectDays);
		} catch (ParseException e) {
			e.getLocalizedMessage();
		}
		// A parse failure stores nothing, but the constellations are still cleared and rebuilt.
		constellationLayout.removeAllViews();
		refreshPlan();
	}

	/**
	 * 减少备孕天数
	 */
	private void decreaseExpectDays() {
		// Subtracts 30 days, or only the remaining count when fewer than 30 are left. For example,
		// a displayed 20 moves expect_time back 20 days and stores 0. A displayed 0 changes
		// nothing. Only expect_time is used, with no start_time fallback.
		try {
			int modifyDays = 30;
			String currentDays = createChildDaysText.getText().toString();
			if (Integer.parseInt(currentDays) > 0) {
				if (Integer.parseInt(createChildDaysText.getText().toString()) < 30) {
					if (Integer.parseInt(createChildDaysText.getText()
							.toString()) > 0) {
						modifyDays = Integer.parseInt(createChildDaysText
								.getText().toString());
					} else {
						modifyDays = 0;
					}
				}
				int expectDays = Integer.parseInt(currentDays) - modifyDays;
				Date endDate = AppConstants.DATE_FORMAT
						.parse(userInfo.expect_time);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(endDate);
				calendar.add(Calendar.DATE, -modifyDays);
				String expectTime = AppConstants.DATE_FORMAT.format(calendar
						.getTime());
				StatusCache.getInstance().setExpectDate(expectTime, expectDays);
				constellationLayout.removeAllViews();
				refreshPlan();
			}
		} catch (ParseException e) {
			e.getLocalizedMessage();
		}
	}

	@Override
	public void OnActionTaken(Bundle bundle, String tag) {
		if (TextUtils.equals(tag, CommonNoteFragment.TAG)) {
			if (bundle != null) {
				String action = bundle.getString("actionType");
				if (TextUtils.equals(action, "actionMinus")) {
					decreaseExpectDays();
				} else {
					increaseExpectDays();
				}
			}
		}
	}

	@Override
	protected void onStart() {
		// Reset on every onStart, so onDestroy measures from the last time the screen became
		// visible.
		startTime = System.currentTimeMillis();
		application.trackEvent("PreparationPlan", "enter", null, null);
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Elapsed milliseconds are converted to whole seconds by integer division, for example
		// 95,400 ms reports "95".
		startTime = System.currentTimeMillis() - startTime;
		startTime = startTime / 1000;
		application.trackEvent("PreparationPlan", "exit",
				startTime + "", null);
		super.onDestroy();
	}
}
