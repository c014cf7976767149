/*
 * Shows a diagnosis result page with four status bars (best, good, normal, bad) and a tabbed area
 * holding one fragment per dimension. On create it starts a looping dot animation. When the
 * network is up and a YM test result can be rebuilt from the user, it asks loader 1012 for that
 * score's percent; otherwise, or when the request fails, it goes on with percent 0. ResultLoadTask
 * then summarizes the answers from the "select" extra into a level, a plan date and the dimension
 * fragments. Its success step stops the animation, widens the bar for the level and shows
 * dimension 2. The radio group and onResume switch tabs through showDimension, which acts only
 * once all five fragments exist.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.adapter.YmQuestionAdapter;
import com.telvenor.ylyh.base.cache.StatusCache;
import com.telvenor.ylyh.base.cache.MCNewsCache;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.dialog.PregnantDimensionFragment;
import com.telvenor.ylyh.base.dialog.PregnantEnvironmentFragment;
import com.telvenor.ylyh.base.model.BundleResultContent;
import com.telvenor.ylyh.base.model.DimensionResult;
import com.telvenor.ylyh.base.model.PregnantResult;
import com.telvenor.ylyh.base.model.PregnantResultContent;
import com.telvenor.ylyh.base.model.ResultPercent;
import com.telvenor.ylyh.base.model.TestResultContent;
import com.telvenor.ylyh.base.model.YMResult;
import com.telvenor.ylyh.base.model.YMTestResult;
import com.telvenor.ylyh.base.net.NetworkUtil;
import com.telvenor.ylyh.base.net.RESTLoader;
import com.telvenor.ylyh.base.pregnant.util.PregnantResultManager;
import com.telvenor.ylyh.base.pregnant.util.PregnantSummary;
import com.telvenor.ylyh.base.pregnant.util.ResultLevel;
import com.telvenor.ylyh.base.pregnant.util.ResultLevelCalculator;
import com.telvenor.ylyh.base.task.BaseAsyncTask;
import com.telvenor.ylyh.base.util.ActivityUtil;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.YMResultUtil;
import com.telvenor.ylyh.base.view.FixedListView;
import com.telvenor.ylyh.base.view.ScrollViewExtend;
import com.telvenor.ylyh.base.view.ShowResultStatusView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class MyDiagnosisPageActivity extends BaseActivity2 implements
		LoaderManager.LoaderCallbacks<RESTLoader.RESTResponse>, View.OnClickListener, BaseDialogFragment.OnActionListener {

	private static final String TAG = LogUtil.getTag(MyDiagnosisPageActivity.class);

	/**
	 * Holds the onStart wall-clock time in milliseconds; onDestroy overwrites it with the elapsed
	 * time in whole seconds before reporting it.
	 */
	long startTime = 0;

	// 动画
	int dotAnimationStep = 1;
	// 滑动的坐标保存
	int savedScrollX = 0; 
	int savedScrollY = 0;

	/**
	 * Static, so its value outlives a single activity instance; onCreate resets it to 2. Codes: 1
	 * habit, 2 pregnant, 3 other, 5 pressure, 6 weight.
	 */
	private static int currentDimension = 2;

	Context context;
	
	View loadingView;
	View contentView;

	ShowResultStatusView bestStatus;
	ShowResultStatusView goodStatus;
	ShowResultStatusView normalStatus;
	ShowResultStatusView badStatus;

	// 选择器
	RadioGroup classificationRadioGroup;

	LinearLayout backHomeButton;

	ScrollViewExtend scrollView;

	TextView backHomeOrUserButton;

	/**
	 * The five dimension fragments stay null until ResultLoadTask.buildResult creates them, so
	 * showDimension is a no-op before then.
	 */
	Fragment pregnantFragment;
	Fragment weightFragment;
	Fragment habitFragment;
	Fragment pressureFragment;
	Fragment otherFragment;

	LinearLayout progressBar;

	/**
	 * Rebuilt from the user's stored test in onCreate; buildResult loads it again if it is still
	 * null.
	 */
	YMTestResult ymTestResult;

	// 传递到备孕计划
	String planDate;

	LoaderManager loaderManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		loaderManager = getSupportLoaderManager();
		currentDimension = 2;
		setContentView(R.layout.activity_mydiagnosispage);
		TextView headerTitle = (TextView) findViewById(R.id.header_title);
		TextView headerTime = (TextView) findViewById(R.id.header_title_time);
		headerTitle.setText(R.string.pregnantedbasicresult);
		headerTime.setText(AppConstants.TITLE_DATE_FORMAT.format(new Date()));
		ImageView headerImagePart = (ImageView) findViewById(R.id.headerImageViewPart);
		TextView userName = (TextView) findViewById(R.id.userName);
		userName.setVisibility(View.GONE);
		// Three header modes: "isStart" and "isTestDiseaseStart" each show the intro header with
		// its own step image, and any other launch shows the normal header with the user's
		// nickname or an unregistered label.
		if (getIntent().getBooleanExtra("isStart", false)) {
			findViewById(R.id.normal_header).setVisibility(View.GONE);
			findViewById(R.id.commonHeaderPart).setVisibility(View.VISIBLE);
			ActivityUtil.setupIntroHeader(this, 3, false);
			headerImagePart.setImageResource(R.drawable.intro_header_3);
			headerImagePart.setVisibility(View.VISIBLE);
		}else if(getIntent().getBooleanExtra("isTestDiseaseStart", false)){

			findViewById(R.id.normal_header).setVisibility(View.GONE);
			findViewById(R.id.commonHeaderPart).setVisibility(View.VISIBLE);
			ActivityUtil.setupIntroHeader(this, 2, true);
			headerImagePart.setImageResource(R.drawable.intro_header_3_2);
			headerImagePart.setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.commonHeaderPart).setVisibility(View.GONE);
			findViewById(R.id.normal_header).setVisibility(View.VISIBLE);
			headerImagePart.setVisibility(View.GONE);
			userName.setVisibility(View.VISIBLE);
			if (application.user != null
					&& !TextUtils.isEmpty(application.user.nickname)) {
				userName.setText(application.user.nickname);
			} else {
				userName.setText(R.string.unregisteruser);
			}
		}
		loadingView = findViewById(R.id.loadingView);
		contentView = findViewById(R.id.showContent);
		backHomeButton = (LinearLayout) findViewById(R.id.back_home);
		bestStatus = (ShowResultStatusView) findViewById(R.id.bestStatus);
		goodStatus = (ShowResultStatusView) findViewById(R.id.goodStatus);
		normalStatus = (ShowResultStatusView) findViewById(R.id.normalStatus);
		badStatus = (ShowResultStatusView) findViewById(R.id.badStatus);
		classificationRadioGroup = (RadioGroup) findViewById(R.id.classificationRadioGroup);
		scrollView = (ScrollViewExtend) findViewById(R.id.myScrollView);
		RadioButton btnPregnant = (RadioButton) findViewById(R.id.pregnantButton);
		backHomeOrUserButton = (TextView) findViewById(R.id.backhomeoruserbutton);
		progressBar = (LinearLayout) findViewById(R.id.showprogressbar);
		btnPregnant.setChecked(true);
		classificationRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps each tab to its dimension code. The codes are not in tab order, so
						// they must match the switch cases in showDimension and buildResult.
						if (checkedId == R.id.pregnantButton) {
							showDimension(2);
						} else if (checkedId == R.id.weightButton) {
							showDimension(6);
						} else if (checkedId == R.id.habitButton) {
							showDimension(1);
						} else if (checkedId == R.id.pressureButton) {
							showDimension(5);
						} else if (checkedId == R.id.otherButton) {
							showDimension(3);
						}
					}

				});
		backHomeOrUserButton.setText(R.string.backupplanpregnancy);
		progressBar.setVisibility(View.GONE);
		// The "viewresults" extra swaps the back-home button for the retest row.
		if(getIntent().getBooleanExtra("viewresults", false)){
			findViewById(R.id.resultRetest).setVisibility(View.VISIBLE);
			backHomeButton.setVisibility(View.GONE);
		}else{
			findViewById(R.id.resultRetest).setVisibility(View.GONE);
			backHomeButton.setVisibility(View.VISIBLE);
		}

		if (loadingView != null)
			loadingView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		// Starts the waiting animation on the four status bars. It keeps reposting itself until
		// the result task ends or the page is destroyed.
		dotAnimationRunnable.run();
		// Every branch ends in exactly one startResultTask call: directly with 0 when offline or
		// without a stored test, or from onLoadFinished after the percent request.
		if (NetworkUtil.isNetworkAvailable(context)) {
			ymTestResult = loadYmTestResult();
			if (ymTestResult == null) {
				startResultTask(0);
				return;
			}
			Bundle params = new Bundle();
			params.putString("test_score", String.valueOf(ymTestResult.score));
			Bundle args = new Bundle();
			args.putParcelable("ARGS_URI",
					Uri.parse("http://api.diagnosis.example/dym/record/percent"));
			args.putParcelable("ARGS_PARAMS", params);
			// 1012: 获取测试结果百分比
			loaderManager.restartLoader(1012,
					args, this);
		} else {
			startResultTask(0);
		}

	}

	@Override
	public Loader<RESTLoader.RESTResponse> onCreateLoader(int loaderId, Bundle args) {
		Loader<RESTLoader.RESTResponse> loader = null;
		if (args != null) {
			Uri uri = args.getParcelable("ARGS_URI");
			Bundle params = args.getParcelable("ARGS_PARAMS");
			switch (loaderId) {
			case 1012:
				loader = new RESTLoader(this, RESTLoader.HTTPVerb.GET, uri, params, true);
				break;
			default:
				break;
			}
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<RESTLoader.RESTResponse> loader, RESTLoader.RESTResponse response) {
		if (loader != null) {
			String data = response.getData();
			switch (loader.getId()) {
			case 1012:
				if (NetworkUtil.isSuccess(response)) {
					ResultPercent r = JsonUtil.getInstance().fromJson(data,
							ResultPercent.class);
					// The server percent is turned into its complement, e.g. "30" gives 70. Any
					// failed response falls back to 0.
					float f = 100
							- Float.parseFloat(r.percent);
					startResultTask(f);
				}else {
					startResultTask(0);
				}
				break;
			default:
				break;
			}
			// The loader is destroyed once handled, so a later start of the loader manager does
			// not deliver this result again and start a second task.
			loaderManager.destroyLoader(loader.getId());
		}

	}

	@Override
	public void onLoaderReset(Loader<RESTLoader.RESTResponse> loader) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 10000 is the plan page started from onClick. When it returns OK, this page
		// passes OK up to its own caller and closes.
		if ((requestCode == 10000) && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		startTime = System.currentTimeMillis();
		application.trackEvent("MyDiagnosisPage", "enter", null, null);
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Converts the start timestamp into elapsed seconds, e.g. 125400 ms later gives 125, which
		// is sent as the exit event's value.
		startTime = (System.currentTimeMillis() - startTime) / 1000;
		application.trackEvent("MyDiagnosisPage", "exit", String.valueOf(startTime),
				null);
		// Both steps are needed to stop the animation: the step of 0 stops a run already in
		// progress from reposting, and removeCallbacks drops the one that is queued.
		dotAnimationStep = 0;
		uiHandler.removeCallbacks(dotAnimationRunnable);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Restores the tab the user last chose. Dimension 2 is skipped because the task's success
		// step already shows it.
		if (currentDimension != 2)
			showDimension(currentDimension);
		super.onResume();
	}

	/**
	 * Carries no messages of its own. It exists to post the animation runnable on the thread that
	 * created the activity.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	};

	/**
	 * Each step shifts the dot values 10, 40, 70 and 100 one bar along, so the highest value moves
	 * from best to bad, then normal, then good. It reposts itself every 500 ms until the step
	 * becomes 0.
	 */
	Runnable dotAnimationRunnable = new Runnable() {

		@Override
		public void run() {
			switch (dotAnimationStep) {
			case 0:

				break;
			case 1:
				badStatus.setProgressDotAnimation(10);
				normalStatus.setProgressDotAnimation(40);
				goodStatus.setProgressDotAnimation(70);
				bestStatus.setProgressDotAnimation(100);
				break;
			case 2:
				badStatus.setProgressDotAnimation(100);
				normalStatus.setProgressDotAnimation(10);
				goodStatus.setProgressDotAnimation(40);
				bestStatus.setProgressDotAnimation(70);
				break;
			case 3:
				badStatus.setProgressDotAnimation(70);
				normalStatus.setProgressDotAnimation(100);
				goodStatus.setProgressDotAnimation(10);
				bestStatus.setProgressDotAnimation(40);
				break;
			case 4:
				badStatus.setProgressDotAnimation(40);
				normalStatus.setProgressDotAnimation(70);
				goodStatus.setProgressDotAnimation(100);
				bestStatus.setProgressDotAnimation(10);
				break;

			default:
				break;
			}
			if (dotAnimationStep != 0) {
				// Wraps 4 back to 1, so the cycle is 1, 2, 3, 4, 1, and the switch cases above
				// cover every value it takes.
				if (dotAnimationStep >= 4) {
					dotAnimationStep = 1;
				} else {
					dotAnimationStep++;
				}
				uiHandler.postDelayed(this, 500);
			}

		}
	};

	/**
	 * The percent is stored in the task and used only in onSuccess, where it is shown as an int on
	 * the bar for the level.
	 */
	private void startResultTask(float percent) {
		ResultLoadTask resultLoadTask = new ResultLoadTask(percent);
		resultLoadTask.attach(MyDiagnosisPageActivity.this);
		resultLoadTask.execute(new MyDiagnosisPageActivity[]{MyDiagnosisPageActivity.this});
	}
	
	/**
	 * Runs the result summary through BaseAsyncTask. The back-home button stays disabled from
	 * onPrepare until onSuccess, so planDate is set before the button can pass it on.
	 */
	private final class ResultLoadTask extends BaseAsyncTask {

		float percent;

		ResultLoadTask(float percent) {
			this.percent = percent;
		}

		@Override
		public boolean onPrepare() {
			backHomeButton.setEnabled(false);
			return true;
		}

		@Override
		public Object buildResult(Object[] params) throws Exception {
			TestResultContent result = new TestResultContent();
			// The "select" extra carries the answer ids that PregnantSummary turns into the level,
			// the prepare months and the per-dimension results.
			ArrayList<Integer> list = getIntent().getIntegerArrayListExtra(
					"select");
			PregnantResult pregnantResult = PregnantSummary.getInstance()
					.summarize(list);

			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.MONTH, pregnantResult.prepareMonth);
			planDate = AppConstants.PLAN_DATE_FORMAT.format(calendar.getTime());

			ResultLevel score = ResultLevelCalculator
					.getResultLevel(pregnantResult);
			result.resultLevel = score;

			if (ymTestResult == null)
				ymTestResult = loadYmTestResult();
			result.ymTestResult = ymTestResult;
			YMResult ymResult = YMResultUtil.getResult(ymTestResult.tizhiCode);
			result.ymResult = ymResult;
			result.ymQuestionList = MCNewsCache.getInstance()
					.getMcExplainList();

			// 按维度创建结果页面
			YMTestResult ymCheck = ymTestResult;
			// Only dimensions with a result get a fragment. If any of the five codes is missing,
			// its fragment stays null and showDimension ignores every tab.
			if (pregnantResult != null && pregnantResult.dimensionArray != null
					&& pregnantResult.dimensionArray.size() > 0) {
				int length = pregnantResult.dimensionArray.size();
				for (int i = 0; i < length; i++) {
					DimensionResult dr = pregnantResult.dimensionArray
							.valueAt(i);
					if (dr != null) {
						List<PregnantResultContent> filterSymtom = PregnantResultManager
								.getInstance().getResultContents(dr, context);
						switch (dr.dimension) {
						// Dimension 2 uses the environment fragment and is the only one also given
						// the YM test and its derived result.
						case 2:
							pregnantFragment = new PregnantEnvironmentFragment();
							Bundle pregnantbundle = new Bundle();
							BundleResultContent pregentBundleResult = new BundleResultContent();
							pregentBundleResult.ymTestResult = ymCheck;
							pregentBundleResult.pregnantResultContents = filterSymtom;
							pregentBundleResult.dimensionResult = dr;
							pregentBundleResult.ymResult = ymResult;
							pregnantbundle.putSerializable("key_bundleResult",
									pregentBundleResult);
							pregnantFragment.setArguments(pregnantbundle);
							break;
						case 1:
							habitFragment = new PregnantDimensionFragment();
							Bundle habitBundle = new Bundle();
							BundleResultContent habitBundleResult = new BundleResultContent();
							habitBundleResult.pregnantResultContents = filterSymtom;
							habitBundleResult.dimensionResult = dr;
							habitBundle.putSerializable("key_bundleResult",
									habitBundleResult);
							habitFragment.setArguments(habitBundle);
							break;
						case 6:
							weightFragment = new PregnantDimensionFragment();
							Bundle weightBundle = new Bundle();
							BundleResultContent weightBundleResult = new BundleResultContent();
							weightBundleResult.pregnantResultContents = filterSymtom;
							weightBundleResult.dimensionResult = dr;
							weightBundle.putSerializable("key_bundleResult",
									weightBundleResult);
							weightFragment.setArguments(weightBundle);
							break;
						case 5:
							pressureFragment = new PregnantDimensionFragment();
							Bundle pressureBundle = new Bundle();
							BundleResultContent pressureBundleResult = new BundleResultContent();
							pressureBundleResult.pregnantResultContents = filterSymtom;
							pressureBundleResult.dimensionResult = dr;
							pressureBundle.putSerializable("key_bundleResult",
									pressureBundleResult);
							pressureFragment.setArguments(pressureBundle);
							break;
						case 3:
							otherFragment = new PregnantDimensionFragment();
							Bundle otherBundle = new Bundle();
							BundleResultContent otherBundleResult = new BundleResultContent();
							otherBundleResult.pregnantResultContents = filterSymtom;
							otherBundleResult.dimensionResult = dr;
							otherBundle.putSerializable("key_bundleResult",
									otherBundleResult);
							otherFragment.setArguments(otherBundle);
							break;
						default:
							break;
						}
					}
				}
			}

			return result;
		}

		@Override
		public boolean onError(Context context, Exception error) {

			// Stopping the animation here freezes the bars at their last phase, because no level
			// is shown on the error path.
			dotAnimationStep = 0;
			return super.onError((MyDiagnosisPageActivity) context, error);
		}

		@Override
		public boolean onSuccess(Context context, Object result) {
			MyDiagnosisPageActivity activity = (MyDiagnosisPageActivity) context;

			TestResultContent testResult = (TestResultContent) result;
			backHomeButton.setEnabled(true);
			if (testResult != null) {
				// Setting the step to 0 ends the runnable loop before the bars switch to showing
				// the result.
				dotAnimationStep = 0;
				float per = this.percent;
				ResultLevel mResultLevel = testResult.resultLevel;
				// The bar for the level gets layout weight 3 and the other three get weight 1, so
				// it takes half the row. Best always has a zero right margin and the others keep
				// 10.
				switch (mResultLevel) {
				case BEST:
					bestStatus.showCurrentStatus = true;
					bestStatus.showResult(mResultLevel, new Float(per).intValue());
					LinearLayout.LayoutParams bestParams = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
					bestParams.setMargins(0, 0, 0, 0);
					bestStatus.setLayoutParams(bestParams);
					goodStatus.showStatusText();
					LinearLayout.LayoutParams goodParams = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					goodParams.setMargins(0, 0, 10, 0);
					goodStatus.setLayoutParams(goodParams);
					normalStatus.showStatusText();
					LinearLayout.LayoutParams normalParams = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					normalParams.setMargins(0, 0, 10, 0);
					normalStatus.setLayoutParams(normalParams);
					badStatus.showStatusText();
					LinearLayout.LayoutParams badParams = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					badParams.setMargins(0, 0, 10, 0);
					badStatus.setLayoutParams(badParams);
					break;
				case GOOD:
					goodStatus.showCurrentStatus = true;
					goodStatus.showResult(mResultLevel, new Float(per).intValue());
					LinearLayout.LayoutParams goodImmediParams = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
					goodImmediParams.setMargins(0, 0, 10, 0);
					goodStatus.setLayoutParams(goodImmediParams);
					bestStatus.showStatusText();
					LinearLayout.LayoutParams bestImmediate = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					bestImmediate.setMargins(0, 0, 0, 0);
					bestStatus.setLayoutParams(bestImmediate);
					normalStatus.showStatusText();
					LinearLayout.LayoutParams normalImmediate = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					normalImmediate.setMargins(0, 0, 10, 0);
					normalStatus.setLayoutParams(normalImmediate);
					badStatus.showStatusText();
					LinearLayout.LayoutParams badImmediate = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					badImmediate.setMargins(0, 0, 10, 0);
					badStatus.setLayoutParams(badImmediate);
					break;
				case NORMAL:
					normalStatus.showCurrentStatus = true;
					normalStatus.showResult(mResultLevel,
							new Float(per).intValue());
					LinearLayout.LayoutParams normalImmediate1 = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
					normalImmediate1.setMargins(0, 0, 10, 0);
					normalStatus.setLayoutParams(normalImmediate1);
					bestStatus.showStatusText();
					LinearLayout.LayoutParams bestImmediate1 = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					bestImmediate1.setMargins(0, 0, 0, 0);
					bestStatus.setLayoutParams(bestImmediate1);
					goodStatus.showStatusText();
					LinearLayout.LayoutParams goodImmediate1 = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					goodImmediate1.setMargins(0, 0, 10, 0);
					goodStatus.setLayoutParams(goodImmediate1);
					badStatus.showStatusText();
					LinearLayout.LayoutParams badImmediate1 = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					badImmediate1.setMargins(0, 0, 10, 0);
					badStatus.setLayoutParams(badImmediate1);
					break;
				case BAD:
					badStatus.showCurrentStatus = true;
					badStatus.showResult(mResultLevel, new Float(per).intValue());
					LinearLayout.LayoutParams badImmediate2 = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT, 3);
					badImmediate2.setMargins(0, 0, 10, 0);
					badStatus.setLayoutParams(badImmediate2);
					bestStatus.showStatusText();
					LinearLayout.LayoutParams bestImmediate2 = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					bestImmediate2.setMargins(0, 0, 0, 0);
					bestStatus.setLayoutParams(bestImmediate2);
					goodStatus.showStatusText();
					LinearLayout.LayoutParams goodImmediate2 = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					goodImmediate2.setMargins(0, 0, 10, 0);
					goodStatus.setLayoutParams(goodImmediate2);
					normalStatus.showStatusText();
					LinearLayout.LayoutParams normalImmediate2 = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
					normalImmediate2.setMargins(0, 0, 10, 0);
					normalStatus.setLayoutParams(normalImmediate2);
					break;
				}
				FixedListView ymQuestionListview = (FixedListView) findViewById(R.id.ymQuestionList);
				LayoutInflater inflate = LayoutInflater.from(MyDiagnosisPageActivity.this.context);
				View headerView = inflate.inflate(
						R.layout.header_ymquestion_list, null);
				// The header is freshly inflated, so it is added only when the YM result's
				// tizhiCode is not "Z".
				ymQuestionListview.removeHeaderView(headerView);
				if(!TextUtils.equals(ymTestResult.tizhiCode, "Z")){
					ymQuestionListview.addHeaderView(headerView);
				}
				ymQuestionListview.setAdapter(new YmQuestionAdapter(
						testResult.ymQuestionList, MyDiagnosisPageActivity.this.context));

			}
			// Called even when the result is null. It shows the pregnant fragment only if the task
			// built all five fragments.
			showDimension(2);
			return super.onSuccess(activity, result);
		}
	}

	@Override
	public void OnActionTaken(Bundle args, String action) {
	}

	/**
	 * Parses the user's ymTest JSON as a map from string keys to integers, turns each key into an
	 * int with parseInt, and analyses the map with YMResultUtil. Returns null when there is no
	 * user or the map is null or empty. A non-numeric key makes parseInt throw.
	 */
	private YMTestResult loadYmTestResult() {
		Set<Entry<String, Integer>> set = null;
		Map<String, Integer> tempMap = application.user == null ? null : JsonUtil.getInstance().fromJson(
				application.user.ymTest, Map.class);
		Map<Integer, Integer> result = null;
		YMTestResult ymResult = null;
		if (tempMap != null && tempMap.size() > 0) {
			result = new HashMap<Integer, Integer>(tempMap.size());
			set = tempMap.entrySet();
			for (Iterator<Entry<String, Integer>> iter = set.iterator(); iter
					.hasNext();) {
				Entry<String, Integer> entry = iter.next();
				String key = entry.getKey();
				int value = entry.getValue();
				result.put(Integer.parseInt(key), value);
			}
			YMResultUtil ymResultUtil = new YMResultUtil();
			ymResult = ymResultUtil.analyse(result);
		}
		return ymResult;
	}

	/**
	 * Codes other than 1, 2, 3, 5 or 6 still update currentDimension and commit an empty
	 * transaction, leaving the current fragment in place.
	 */
	private void showDimension(int position) {
		if (pregnantFragment != null && weightFragment != null
				&& habitFragment != null && pressureFragment != null
				&& otherFragment != null) {
			currentDimension = position;
			// Read before the replace and reapplied after commit, because a fragment of a
			// different height can change where the scroll view ends up.
			savedScrollX = scrollView.getScrollX();
			savedScrollY = scrollView.getScrollY();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			switch (position) {
			case 1:
				ft.replace(R.id.fragmentContent, habitFragment);
				break;
			case 2:
				ft.replace(R.id.fragmentContent, pregnantFragment);
				break;
			case 3:
				ft.replace(R.id.fragmentContent, otherFragment);
				break;
			case 5:
				ft.replace(R.id.fragmentContent, pressureFragment);
				break;
			case 6:
				ft.replace(R.id.fragmentContent, weightFragment);
				break;
			default:
				break;

			}
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
			scrollView.smoothScrollTo(savedScrollX, savedScrollY);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.header_btn_left_bg || id == R.id.header_btn_left) {
			finish();
		} else if (id == R.id.back_home) {
			// The analytics event id depends on whether the page was opened with the "isStart"
			// flag, and nothing is sent while stats are disabled on the device.
			if (DeviceUtil.isStatEnabled(context)){
				if(getIntent().getBooleanExtra("isStart", false))
					MobclickAgent.onEvent(this, "NEWX006-105");
				else
					MobclickAgent.onEvent(this, "X006-105");
			}
			// 同步备孕计划时间
			StatusCache.getInstance().setExpectTime(planDate);
			Intent intent = new Intent();
			intent.setClass(context, PreparationPlanActivity.class);
			intent.putExtra("fromMyDiagnosis", true);
			intent.putExtra("isTestDiseaseStart", getIntent().getBooleanExtra("isTestDiseaseStart", false));
			intent.putExtra("isStart", getIntent().getBooleanExtra("isStart", false));
			// Both intro flags are passed on, and request code 10000 lets onActivityResult close
			// this page when the plan page finishes with OK.
			startActivityForResult(intent, 10000);
		} else if(id ==R.id.layout_restest){
			// Overwrites the saved test selection with an empty string, then returns OK to the
			// caller and closes.
			application.preferences.saveTestSelection("");
			setResult(RESULT_OK);
			finish();
		}
	}

}
