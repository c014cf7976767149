/*
 * Runs a menstrual questionnaire plus a basic-info form, then turns the answers into a stored
 * result and a period prediction. Questions with testType 0 are loaded from the local database and
 * split by type into four groups, which are shown in a pinned-header expandable list one question
 * at a time. The fourth group appears only once some earlier question has a non-zero answer.
 * Birthday, last period start, cycle and menses days come from picker dialogs that report back
 * through OnActionTaken. On submit the answers are analysed, the user and period data are saved, a
 * test record is inserted and alarms are rescheduled. The activity then either opens the next
 * screen or returns the result to its caller. The adapter and the activity share answerPairs,
 * selectedValues, groupOffsets and answeredCount, all indexed by a question's flat position in
 * query order.
 */
package com.telvenor.ylyh.base.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.cache.AppEventBus;
import com.telvenor.ylyh.base.datamodel.MyTestRecord;
import com.telvenor.ylyh.base.datamodel.User;
import com.telvenor.ylyh.base.datamodel.YMQuestion;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.dialog.BirthdayPickerDialog;
import com.telvenor.ylyh.base.dialog.BirthdayPickerDialog2;
import com.telvenor.ylyh.base.dialog.CyclePickerDialog;
import com.telvenor.ylyh.base.dialog.CycleRangeDialog;
import com.telvenor.ylyh.base.dialog.LoadingDialog;
import com.telvenor.ylyh.base.dialog.TestResultDialog;
import com.telvenor.ylyh.base.dialog.TipDialog;
import com.telvenor.ylyh.base.model.YMPeriod;
import com.telvenor.ylyh.base.model.YMTestResult;
import com.telvenor.ylyh.base.test.TestItemViewHolder;
import com.telvenor.ylyh.base.util.AlarmScheduler;
import com.telvenor.ylyh.base.util.AvatarUtil;
import com.telvenor.ylyh.base.util.DateUtil;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.PeriodCalculator;
import com.telvenor.ylyh.base.util.TizhiNameUtil;
import com.telvenor.ylyh.base.util.ActivityUtil;
import com.telvenor.ylyh.base.util.YMResultUtil;
import com.telvenor.ylyh.base.util.YMStateUtil;
import com.telvenor.ylyh.base.view.PinnedHeaderListView;
import com.telvenor.ylyh.base.view.TipPopupWindow;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener and as the receiver of every picker dialog's result, so each
 * input change and each submit passes through this one class.
 */
@SuppressLint("HandlerLeak")
public class YMFirstTestListActivity extends BaseActivity2 implements
		View.OnClickListener, BaseDialogFragment.OnActionListener {

	private static final String TAG = LogUtil.getTag(YMFirstTestListActivity.class);

	Context context;
	/**
	 * Fetched in loadQuestions and used only on submit, to insert one MyTestRecord per completed
	 * questionnaire.
	 */
	private Dao<MyTestRecord, Integer> testRecordDao;
	/**
	 * One map handed to every TestItemViewHolder the adapter creates; this class never reads or
	 * writes it itself.
	 */
	private HashMap<String, Integer> tagValueMap;

	// 所有的调查问题
	private List<YMQuestion> questions;

	RelativeLayout submitButton;
	/**
	 * One entry per question in query order: the question's tagID and the chosen option index 0 to
	 * 3, or -1 while unanswered.
	 */
	ArrayList<Pair<Integer, Integer>> answerPairs;
	TipPopupWindow tipPopup;
	private TextView submitStatusText;
	
	// 提交前的等待条
	LoadingDialog loadingDialog;
	private LayoutInflater inflater;
	int colorSelected;
	int colorHeader;
	int colorUnselected;
	/**
	 * Created once and reused for every menses-day pick, unlike the other pickers, which are built
	 * anew on each click.
	 */
	CyclePickerDialog mensesDayDialog;
	Calendar calendar;

	/**
	 * Kept across back presses; its counts and completeness flag are rewritten before each show.
	 */
	TestResultDialog resultDialog;

	// 基本信息输入框
	private TextView birthdayText;
	private TextView lastMenarcheText;
	private TextView menstrualCycleText;
	private TextView mensesDayText;
	/**
	 * Re-read from their text views on every isFormComplete call, so they reflect the last value
	 * the dialogs wrote.
	 */
	private String birthday;
	private String lastMenarche;
	/**
	 * Set only by the cycle-range dialog and left at 0 when the single cycle picker is used
	 * instead; both feed the period prediction on submit.
	 */
	private int shortCycle;
	private int longCycle;

	/**
	 * Filled on submit and passed back to the caller as intent extras.
	 */
	private String tizhiCode;
	private double score;
	/**
	 * When true, onBackPressed does nothing.
	 */
	private boolean fromUserInfo = false;

	// 问卷调查主界面
	PinnedHeaderListView listView = null;
	/**
	 * Flat index of the question currently offered; every question before it has been answered.
	 * The result dialog also shows it as the answered count.
	 */
	int answeredCount = 0;
	/**
	 * Cumulative end positions of the four groups. For example, group sizes 10, 8, 9 and 3 give
	 * 10, 18, 27 and 30. Entry 2 is where the organ-disease group starts, and entry 3 is the total
	 * question count.
	 */
	int[] groupOffsets = new int[4];
	// 问卷调查的分类标题
	private static final String[] questionTitles = new String[] {
			"根据你一年的月经情况回答以下问题", "你的经期或前后是否容易伴随以下问题",
			"根据一年来的感受回答是否有如下症状", "是否被诊断有如下器质性疾病" };
	// 各选项的说明
	private static final String[] explanationTexts = { "从未发生过",
			"发生过，次数不多，我并不担心", "这个问题经常出现，有些担心", "基本上每次都是这样，很困扰我" };
	/**
	 * Four lists in group order, built from the same query, so group g's child c sits at flat
	 * position groupOffsets[g-1] + c.
	 */
	private List<List<YMQuestion>> groupQuestions = new ArrayList<List<YMQuestion>>();
	// 记录和检查选择的数值
	private List<Integer> selectedValues;
	// 记录当前年份
	private int currentYear = 0;
	/**
	 * onCheckedChanged ignores all events unless the list has stopped scrolling.
	 */
	private boolean listIdle = true;
	/**
	 * Only onCheckedChanged updates it; submit also needs it true.
	 */
	private boolean allAnswered = false;
	// 记录周期和经期
	private int cycleDays = 0;
	private int mensesDays = 0;
	/**
	 * Copied into the saved user on submit, along with isChildren.
	 */
	private boolean isHealth = false;
	// 是否为备孕版
	private boolean isChildren = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller sets this extra to disable the back button for this screen.
		fromUserInfo = getIntent().getBooleanExtra("addUserInfo", false);
		context = this;
		application.preferences.setGuideStep(-1);
		setContentView(R.layout.activity_test_yima);
		// The partner channel shows its own layout section and intro header and relabels the
		// submit button.
		if (DeviceUtil.isPartnerChannel(context)) {
			findViewById(R.id.showpartlayout).setVisibility(View.VISIBLE);
			findViewById(R.id.showcommlayout).setVisibility(View.GONE);
			ActivityUtil.setupIntroHeader(this, 1, false);
			((TextView) findViewById(R.id.btn_status))
					.setText(R.string.nextlookymresut);
		} else {
			findViewById(R.id.showpartlayout).setVisibility(View.GONE);
			findViewById(R.id.showcommlayout).setVisibility(View.VISIBLE);
		}
		mensesDayDialog = new CyclePickerDialog();
		tagValueMap = new HashMap<String, Integer>();
		inflater = getLayoutInflater();
		calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		// Only the wish screen passes a choice; any other start keeps the user's current wishes.
		isHealth = getIntent().getBooleanExtra("isHealth", application.user != null && application.user.isHealth);
		// Defaults to the application's pregnancy-preparation mode, which also adds a suffix to
		// the title.
		isChildren = getIntent().getBooleanExtra("isChildren", application.preparePregnancyMode);
		TextView titleTextView = (TextView) findViewById(R.id.header_title);
		String bm = getString(R.string.ymtest);
		if (isChildren) {
			titleTextView.setText(bm + "-备孕版");
		} else {
			titleTextView.setText(bm);
		}

		findViewById(R.id.header_btn_right).setVisibility(View.INVISIBLE);
		submitButton = (RelativeLayout) findViewById(R.id.btn_submit);
		// Stays disabled until setSubmitEnabled sees a complete form and a finished questionnaire.
		submitButton.setEnabled(false);
		submitButton.setOnClickListener(this);
		submitStatusText = (TextView) submitButton.findViewById(R.id.btn_status);
		// 初始化条目
		loadQuestions();
	}

	/**
	 * Builds the question groups and the shared answer state, then wires up the list: popup,
	 * header, footer with the basic-info fields, adapter and scroll handling. It must run before
	 * any adapter callback, because the adapter reads everything it sets.
	 */
	private void loadQuestions() {
		try {
			testRecordDao = application.dbHelper.getMyTestRecordDao();
			QueryBuilder<YMQuestion, Integer> qb = application.dbHelper.getYMQuestionDao()
					.queryBuilder();
			// Ordering by type first keeps each group contiguous. That lets the flat index used in
			// answerPairs and selectedValues line up with groupOffsets.
			qb.where().eq("testType", 0);
			qb.orderByRaw("type, orderId asc");
			questions = qb.query();
			List<YMQuestion> group0Questions = new ArrayList<YMQuestion>();
			List<YMQuestion> group1Questions = new ArrayList<YMQuestion>();
			List<YMQuestion> group2Questions = new ArrayList<YMQuestion>();
			List<YMQuestion> group3Questions = new ArrayList<YMQuestion>();
			answerPairs = new ArrayList<Pair<Integer, Integer>>(
					questions.size());
			// 按照条目的类型不同，将调查条目分为几个组
			for (YMQuestion question : questions) {
				// Every question starts unanswered at -1, whatever group it falls in.
				answerPairs
						.add(new Pair<Integer, Integer>(question.tagID, -1));
				// Types 1, 2, 3 and 5 map to groups 0 to 3. Any other type still gets an
				// answerPairs entry but appears in no group.
				switch (question.type) {
				case 1:
					group0Questions.add(question);
					break;
				case 2:
					group1Questions.add(question);
					break;
				case 3:
					group2Questions.add(question);
					break;
				case 5:
					group3Questions.add(question);
					break;
				default:
					break;
				}
			}
			// 构建界面所需的分组信息
			groupQuestions.add(group0Questions);
			// Running totals: with group sizes 10, 8 and 9 the first three entries become 10, 18
			// and 27.
			groupOffsets[0] = group0Questions.size();
			groupQuestions.add(group1Questions);
			groupOffsets[1] = groupOffsets[0] + group1Questions.size();
			groupQuestions.add(group2Questions);
			groupOffsets[2] = groupOffsets[1] + group2Questions.size();
			groupQuestions.add(group3Questions);
			groupOffsets[3] = questions.size();
			// One 0 flag per question, so no group-3 row is shown until an answer sets a flag.
			selectedValues = new ArrayList<Integer>(groupOffsets[3]);
			for (int i = 0; i < groupOffsets[3]; i++) {
				selectedValues.add(0);
			}
		} catch (SQLException e) {
			e.getLocalizedMessage();
		}
		// Measures the popup at its fixed width and puts it on whichever side of the anchor has
		// more room, overlapping the anchor by 8 px. For example, with anchor top 900, bottom 960
		// and screen height 1280, there are 900 px above and 320 below, so it opens on top at 900
		// - height + 8.
		tipPopup = new TipPopupWindow(context) {
			@Override
			protected final void measurePosition(Rect anchorRect, View contentView) {
				contentView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				contentView.measure(
						View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY),
						ViewGroup.LayoutParams.WRAP_CONTENT);
				int height = contentView.getMeasuredHeight();
				// 上方空间更大时显示在锚点上方
				boolean onTop = anchorRect.top > screenHeight - anchorRect.bottom;
				int yOff = onTop ? anchorRect.top - height
						+ 8 : anchorRect.bottom - 8;
				setOffset(yOff, onTop);
			}
		};
		tipPopup.setContentLayout(R.layout.explain_popupview);

		Resources res = context.getResources();
		colorSelected = res.getColor(R.color.test_text_selected);
		colorHeader = res.getColor(R.color.ix_h4_header);
		colorUnselected = res.getColor(R.color.test_text_noselect);

		listView = (PinnedHeaderListView) findViewById(R.id.list_test);
		// headView is the pinned header that stays at the top while scrolling; headerView is the
		// intro block that scrolls with the list.
		View headView = inflater.inflate(R.layout.list_header_test_ym_pinned,
				listView, false);
		View headerView = inflater.inflate(R.layout.test_lead, null);
		if (DeviceUtil.isPartnerChannel(context)) {
			headerView.findViewById(R.id.showheaderforxiaohusheng)
					.setVisibility(View.VISIBLE);
		} else {
			headerView.findViewById(R.id.showheaderforxiaohusheng)
					.setVisibility(View.GONE);
		}
		TextView explanationTextView = (TextView) headerView
				.findViewById(R.id.explanation);
		String explanation = AvatarUtil.buildLegendHtml(context, explanationTexts);
		// The legend is applied only when buildLegendHtml returns text; otherwise the layout's own
		// text stays.
		if (!TextUtils.isEmpty(explanation)) {
			explanationTextView.setText(Html.fromHtml(explanation));
		}
		listView.addHeaderView(headerView);

		// 基本信息输入框
		View footerView = inflater.inflate(R.layout.activity_ymtest_basicinfo,
				null);
		birthdayText = (TextView) footerView.findViewById(R.id.text_birthday);
		lastMenarcheText = (TextView) footerView
				.findViewById(R.id.text_last_menarche);
		menstrualCycleText = (TextView) footerView
				.findViewById(R.id.text_menstrual_cycle);
		mensesDayText = (TextView) footerView.findViewById(R.id.text_mensesday);

		listView.setPinnedHeaderView(headView);
		listView.addFooterView(footerView, null, false);
		listView.setGroupIndicator(null);

		// Returning true consumes group taps, so the four groups, expanded just below, can never
		// be collapsed.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public final boolean onGroupClick(ExpandableListView parent,
					View v, int groupPosition, long id) {
				return true;
			}
		});
		listView.setAdapter(new QuestionListAdapter());
		// Expand all groups
		listView.expandGroup(0);
		listView.expandGroup(1);
		listView.expandGroup(2);
		listView.expandGroup(3);

		// Tracks whether scrolling has stopped for onCheckedChanged. It also turns the first
		// visible flat row into a group/child pair so the pinned header shows the right title.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public final void onScrollStateChanged(AbsListView view,
					int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					listIdle = true;
					break;
				default:
					listIdle = false;
					break;
				}
			}

			public final void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				long flatPos = listView
						.getExpandableListPosition(firstVisibleItem);
				int groupPos = ExpandableListView.getPackedPositionGroup(flatPos);
				int childPos = ExpandableListView.getPackedPositionChild(flatPos);
				listView.updateHeader(groupPos, childPos);
			}
		});
	}

	/**
	 * Refreshes birthday and lastMenarche from the text views as a side effect. It is true only
	 * when both are non-empty and both day counts are non-zero.
	 */
	private boolean isFormComplete() {
		birthday = birthdayText.getText().toString();
		lastMenarche = lastMenarcheText.getText().toString();
		return !TextUtils.isEmpty(birthday)
				&& !TextUtils.isEmpty(lastMenarche) && cycleDays != 0
				&& mensesDays != 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and shows the progress dialog instead of leaving directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showResultDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Replaces any result dialog already showing within the same transaction and adds it to the
	 * back stack. The dialog reports 30 questions while the organ group is visible and 27
	 * otherwise.
	 */
	private void showResultDialog() {
		Fragment prev = getSupportFragmentManager().findFragmentByTag(
				TestResultDialog.TAG);
		FragmentTransaction fragTrans = getSupportFragmentManager()
				.beginTransaction();
		if (prev != null) {
			fragTrans.remove(prev);
		}

		fragTrans.addToBackStack(null);
		fragTrans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

		if (null == resultDialog) {
			resultDialog = new TestResultDialog();
		}
		resultDialog.questionCount = selectedValues.contains(1) ? 30 : 27;
		resultDialog.answeredCount = answeredCount;
		resultDialog.infoComplete = isFormComplete();
		resultDialog.show(fragTrans, TestResultDialog.TAG);
	}

	@Override
	public void onClick(View view) {
		Bundle bundle = new Bundle();
		int id = view.getId();
		if (id == R.id.btn_submit) {// 完成问卷
			if (DeviceUtil.isPartnerChannel(context)) {
				MobclickAgent.onEvent(this, "NEWX004-105");
			} else {
				MobclickAgent.onEvent(this, "003");
			}
			// Submit is enabled only after isFormComplete has filled lastMenarche. If the days
			// between now and the last period start exceed cycleDays + 7, a tip is shown and
			// nothing is saved. For example, a 28-day cycle with a last period 40 days back gives
			// 40 > 35.
			if (DateUtil.daysBetween(new Date(), lastMenarche.replace("-", ""),
					AppConstants.DATE_FORMAT) > (cycleDays + 7)) {
				TipDialog tipDialog = new TipDialog();
				bundle.putString("content", "你的上次月经距离现在已经很久了吧，已经超过你填写的最长周期啦，快看看哪里填错了。");
				tipDialog.setArguments(bundle);
				tipDialog.show(getSupportFragmentManager(), TipDialog.TAG);
			} else {
				loadingDialog = new LoadingDialog();
				loadingDialog.message = getResources().getString(
						R.string.loadingTestString);
				loadingDialog.show(getSupportFragmentManager(),
						LoadingDialog.TAG);
				// Walks answers in flat order, building the map handed to the analyser, up to
				// three symptom names per cycle phase, and the tag ids of serious answers.
				int questionNum = questions.size();
				Map<Integer, Integer> checkList = new HashMap<Integer, Integer>(
						questionNum);
				ArrayList<String> p0Tags = new ArrayList<String>();
				ArrayList<String> p1Tags = new ArrayList<String>();
				ArrayList<String> p2Tags = new ArrayList<String>();
				ArrayList<String> p3Tags = new ArrayList<String>();
				ArrayList<Integer> seriousList = new ArrayList<Integer>();

				for (int i = 0; i < questionNum; i++) {
					Pair<Integer, Integer> p = answerPairs.get(i);
					Integer tagId = p.first;
					Integer value = p.second;
					// 跟脏器病相关的选项，选过的值都记为2
					if (i >= groupOffsets[2]) { // Organ diseases
						// Organ-disease answers become 2 for any chosen option and 0 when
						// unanswered. For example, option index 1 becomes 2 and -1 becomes 0, so
						// every chosen organ answer also counts as serious.
						value = value > 0 ? 2 : 0;
					}
					checkList.put(tagId, value);
					if (value > 0) {
						// 只获得非0的选项
						String tagName = application.tagNames.get(tagId
								.intValue());
						// One tag can land in several phase lists when it appears in more than one
						// id list.
						addIfTagged(p0Tags, AppConstants.MENSES_TAG_IDS, tagId, tagName);
						addIfTagged(p1Tags, AppConstants.AFTER_MENSES_TAG_IDS, tagId, tagName);
						addIfTagged(p2Tags, AppConstants.OVULATION_TAG_IDS, tagId, tagName);
						addIfTagged(p3Tags, AppConstants.BEFORE_MENSES_TAG_IDS, tagId, tagName);
						// 值为2以上的严重情况
						if (value > 1) {
							seriousList.add(tagId);
						}
					}
				}

				YMTestResult testResult = new YMResultUtil()
						.analyse(checkList);
				// When analyse returns null, a fixed code and score are used instead.
				if (testResult != null) {
					tizhiCode = testResult.tizhiCode;
					score = testResult.score;
				} else {
					tizhiCode = "Z";
					score = 98;
				}

				// 如果本地化数据库有该用户信息直接使用 并且登陆用户ID不为空 不需要做第二次数据处理
				try {
					// With no stored uid or no user object, a placeholder user with a fixed uid is
					// created and that uid is also written to preferences.
					if (TextUtils.isEmpty(application.preferences.getUid())
							|| application.user == null) {
						application.user = new User();
						application.user.suid = "t1001";
						application.preferences.setUid("t1001");
					}
					application.user.birthday = birthday;
					application.user.lastYMDateStr = lastMenarche.replace("-", "");
					application.user.ymCycle = cycleDays;
					application.user.mensesDays = mensesDays;
					application.user.isHealth = isHealth;
					application.user.isPregnant = isChildren;
					YMPeriod inputPeriod = new YMPeriod();
					inputPeriod.lastYMStartDate = application.user.lastYMDateStr;
					inputPeriod.mensesDays = application.user.mensesDays;
					// The end date is the start plus mensesDays - 1 whole days; for example, 5
					// menses days adds 4 × 86400000 ms. The picker caps mensesDays at 14, so the
					// int product is at most 13 × 86400000 = 1,123,200,000 and stays in range.
					Date date = new Date(
							AppConstants.DATE_FORMAT.parse(
									inputPeriod.lastYMStartDate).getTime()
									+ (inputPeriod.mensesDays - 1) * 86400000);
					inputPeriod.lastYMEndDate = AppConstants.DATE_FORMAT.format(date);
					// The average cycle drives the prediction, and the short and long bounds come
					// from the range dialog, or 0 if it was never used.
					inputPeriod.periodDays = application.user.ymCycle;
					inputPeriod.longPeriodDays = longCycle;
					inputPeriod.shortPeriodDays = shortCycle;
					// 计算经期预测
					YMPeriod ymPeriod = PeriodCalculator
							.calculatePeriod(inputPeriod, inputPeriod.periodDays);
					application.user.ymPeriod = ymPeriod;
					application.user.hasLocalChange = 1;
					application.preferences.setLastPeriodDate(application.user.lastYMDateStr);
					application.user.ymType = tizhiCode;
					// The serious list is copied into a plain int array, or set to null when
					// empty.
					int seriousCount = seriousList.size();
					if (seriousCount > 0) {
						application.user.seriousTagIDs = new int[seriousCount];
						for (int i = 0; i < seriousCount; i++) {
							application.user.seriousTagIDs[i] = seriousList
									.get(i);
						}
					} else {
						application.user.seriousTagIDs = null;
					}
					// 提取非0值的调查条目
					application.user.periodTag0 = firstThree(p0Tags);
					application.user.periodTag1 = firstThree(p1Tags);
					application.user.periodTag2 = firstThree(p2Tags);
					application.user.periodTag3 = firstThree(p3Tags);
					application.user.ymTest = JsonUtil.getInstance().toJson(checkList);
					// One seconds-based timestamp is shared by the user and the record, so the two
					// can be matched.
					long timestamp = System.currentTimeMillis() / 1000;
					application.user.ymTestTime = timestamp;
					application.saveUser();// Save User

					// Save TestRecord
					MyTestRecord testRecord = new MyTestRecord();
					testRecord.uid = application.user.suid;
					testRecord.testAnswer = application.user.ymTest;
					testRecord.testTime = timestamp;
					testRecord.tizhiCode = tizhiCode;
					testRecord.tizhiName = TizhiNameUtil.getTizhiName(tizhiCode,
							context);
					testRecord.has_local_change = 1;
					testRecord.detail = application.user.ymTest;
					testRecord.testType = 0;
					testRecord.totalScore = "" + score;
					// The record repeats the answer JSON in two fields and stores the score as
					// text.
					testRecordDao.create(testRecord);

					// Update the life data
					String startDate = application.user.ymPeriod.lastYMStartDate;
					// A one-day period is marked as a single day; longer ones get separate start
					// and end marks from the computed prediction.
					if (application.user.mensesDays == 1) {
						YMStateUtil.markSingleDayPeriod(startDate, application);
					} else {
						YMStateUtil.markPeriodStart(startDate, application);
						String endDate = application.user.ymPeriod.lastYMEndDate;
						YMStateUtil.markPeriodEnd(endDate, application);
					}
					AlarmScheduler.rescheduleAlarms(context, application);
				} catch (Exception e) {
					e.getLocalizedMessage();
				}
				// After one second the loading dialog closes. The partner channel opens the next
				// test with request 1003, which onActivityResult answers by finishing with
				// RESULT_OK. Otherwise the type code and score are returned right away.
				new Handler().postDelayed(new Runnable() {
					public final void run() {
						loadingDialog.dismiss();
						if (DeviceUtil.isPartnerChannel(context)) {
							Intent intent = new Intent(context,
									PregnantTestActivity.class);
							intent.putExtra("isStart", true);
							startActivityForResult(intent, 1003);
						} else {
							Intent startMain = new Intent();
							startMain.putExtra("tizhicode", tizhiCode);
							startMain.putExtra("score", score);
							setResult(RESULT_OK, startMain);
							finish();
						}
					}
				}, 1000);
			}
		} else if (id == R.id.header_btn_left) {// 关闭拿个中间调查界面
			showResultDialog();
		} else if (id == R.id.layout_birthday) {// 生日选择
			// Offers birth years from 55 to 12 years before the current year, preselecting
			// whatever the field shows.
			BirthdayPickerDialog2 dialog = new BirthdayPickerDialog2();
			bundle.putString("title", getString(R.string.selectbirth));
			bundle.putInt("min", currentYear - 55);
			bundle.putInt("max", currentYear - 12);
			bundle.putString("date", birthdayText.getText().toString());
			bundle.putString("tag", "birthday");
			dialog.setArguments(bundle);
			dialog.show(getSupportFragmentManager(), CycleRangeDialog.TAG);
		} else if (id == R.id.nosure_button) {// 选择月经周期
			// Lets the user give a shortest and longest cycle instead of one number; OnActionTaken
			// averages them.
			CycleRangeDialog crDialog = new CycleRangeDialog();
			bundle.putString("title", getString(R.string.menstrualcycle));
			bundle.putInt("short", shortCycle);
			bundle.putInt("long", longCycle);
			bundle.putString("tag", "menstrualcycle");
			crDialog.setArguments(bundle);
			crDialog.show(getSupportFragmentManager(), CycleRangeDialog.TAG);
		} else if (id == R.id.layout_last_menarche) {
			// Allows any day from 99 days ago up to today. The field's display-format text is
			// converted to the dialog's format, or today is used when the field is empty.
			String today = AppConstants.DATE_FORMAT.format(new Date());
			String earliestDay = AppConstants.DATE_FORMAT
					.format(new Date(new Date().getTime() - 99L * AppConstants.DAY_MILLIS));
			String selectedDay = "";
			String inputString = lastMenarcheText.getText().toString();
			if (!TextUtils.isEmpty(inputString)) {
				try {
					Date inputDate = AppConstants.DISPLAY_DATE_FORMAT.parse(inputString);
					selectedDay = AppConstants.DATE_FORMAT.format(inputDate);
				} catch (ParseException e) {
					e.getLocalizedMessage();
				}
			} else {
				selectedDay = today;
			}
			BirthdayPickerDialog bDialog = new BirthdayPickerDialog();
			bundle.putString("title", getString(R.string.last_menarche));
			bundle.putString("min", earliestDay);
			bundle.putString("max", today);
			bundle.putString("date", selectedDay);
			bundle.putString("tag", "menarcheday");
			bDialog.setArguments(bundle);
			bDialog.show(getSupportFragmentManager(), BirthdayPickerDialog.TAG);
		} else if (id == R.id.layout_menstrual_cycle) {// 月经周期天数选择
			// Cycle length 22 to 99 days, default 28, preselecting the current value when one is
			// set.
			CyclePickerDialog cDialog = new CyclePickerDialog();
			bundle.putString("title", getString(R.string.menstrualcycle));
			bundle.putString("desc", getString(R.string.howlongymcomeon));
			bundle.putInt("min", 22);
			bundle.putInt("max", 99);
			bundle.putInt("default", 28);
			bundle.putInt("current", cycleDays);
			bundle.putString("tag", "mensesday_cycle");
			cDialog.setArguments(bundle);
			cDialog.show(getSupportFragmentManager(), CyclePickerDialog.TAG);
		} else if (id == R.id.layout_mensesday) {// 月经天数选择
			// Menses length 1 to 14 days, default 5, shown through the single reused dialog.
			bundle.putString("title", getString(R.string.mensesday));
			bundle.putInt("min", 1);
			bundle.putInt("max", 14);
			bundle.putInt("default", 5);
			bundle.putInt("current", mensesDays);
			bundle.putString("tag", "mensesday");
			mensesDayDialog.setArguments(bundle);
			mensesDayDialog.show(getSupportFragmentManager(),
					CyclePickerDialog.TAG);
		}
	}

	/**
	 * Sizes the array to at most three entries; addIfTagged never lets a list grow past three, so
	 * toArray fills it exactly.
	 */
	private static String[] firstThree(ArrayList<String> tags) {
		int size = Math.min(tags.size(), 3);
		return size > 0 ? tags.toArray(new String[size]) : null;
	}

	/**
	 * Adds a name only while the list holds fewer than three and the tag is in the given id list,
	 * inserting at the front. So matches A, B, C and D in question order leave [C, B, A].
	 */
	private static void addIfTagged(ArrayList<String> container,
			List<Integer> tags, Integer tagId, String tagName) {
		if (container.size() < 3 && tags.contains(tagId)) {
			container.add(0, tagName);
		}
	}

	/**
	 * Acts only when the state actually changes. Enabling sets the finished background, plus a
	 * check icon outside the partner channel; disabling restores the disabled background.
	 */
	private void setSubmitEnabled(boolean enabled) {
		if (submitButton.isEnabled() != enabled) {
			if (enabled) {
				if (!DeviceUtil.isPartnerChannel(context)) {
					submitStatusText.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.icon_check_white, 0, 0, 0);
				}
				submitButton.setBackgroundResource(R.drawable.finish_bg);
			} else {
				submitButton.setBackgroundResource(R.drawable.button_disabled);
			}
			submitButton.setEnabled(enabled);
		}
	}

	/**
	 * Serves the four question groups from groupQuestions, writes each radio choice into the
	 * activity's shared answer state, and moves the current question forward. It also drives the
	 * pinned header: getChildrenCount, getGroupView and configureHeader all hide the organ-disease
	 * group while selectedValues holds no 1. Rows are styled by comparing their flat position with
	 * answeredCount, and only the current row shows its options unless an answer is stored.
	 */
	public final class QuestionListAdapter extends BaseExpandableListAdapter
			implements RadioGroup.OnCheckedChangeListener,
			PinnedHeaderListView.PinnedHeaderAdapter {

		/**
		 * Rows never take selection; answers arrive only through their radio groups.
		 */
		public final boolean isChildSelectable(int groupPosition,
				int childPosition) {
			return false;
		}

		/**
		 * Records one radio choice, may reset the organ-disease answers, advances and scrolls to
		 * the next question when the current one was answered, then recomputes allAnswered and the
		 * submit state.
		 */
		public final void onCheckedChanged(RadioGroup group, int checkedId) {
			// Skips events during scrolling and the NO_ID event that clearCheck fires.
			if (!listIdle || checkedId == View.NO_ID) {
				return;
			}

			// 修改前是否有非器质性问题被选中
			boolean hadOneOrAbove = selectedValues.contains(1);
			// 是否需要刷新列表
			boolean needRefresh = hadOneOrAbove;
			// The tag is the row's flat position, set in getChildView.
			Integer pos = (Integer) group.getTag();
			// 这是条目的id，需要用于存储调查的选项值
			int tagId = answerPairs.get(pos).first;
			// Choices on rows past the current question are ignored, so questions must be answered
			// in order.
			if (pos == null || pos > answeredCount) {
				return;
			}
			// answerPairs keeps the option index 0 to 3. selectedValues gets 1 for the second and
			// third options anywhere, and for the fourth option only outside the organ group.
			if (checkedId == R.id.radio1) {
				answerPairs.set(pos, new Pair<Integer, Integer>(tagId, 0));
				selectedValues.set(pos, 0);
			} else if (checkedId == R.id.radio2) {
				answerPairs.set(pos, new Pair<Integer, Integer>(tagId, 1));
				selectedValues.set(pos, 1);
			} else if (checkedId == R.id.radio3) {
				answerPairs.set(pos, new Pair<Integer, Integer>(tagId, 2));
				selectedValues.set(pos, 1);
			} else if (checkedId == R.id.radio4) {
				answerPairs.set(pos, new Pair<Integer, Integer>(tagId, 3));
				if (pos < groupOffsets[2]) { // < Organ diseases
					selectedValues.set(pos, 1);
				}
			}

			// 当选择无器质性条目的选项有变化时，重置脏器病的选项值
			if (hadOneOrAbove != selectedValues.contains(1)) {
				needRefresh = true;
				int startPos = groupOffsets[2]; // Organ diseases
				int endPos = groupOffsets[3];
				for (int i = startPos; i < endPos; i++) {
					Pair<Integer, Integer> p = answerPairs.get(i);
					answerPairs.set(i, new Pair<Integer, Integer>(p.first, -1));
					selectedValues.set(i, 0);
				}
			}
			// 回答的是当前进度的问题时，前进到下一个问题
			if (pos == answeredCount && answeredCount < questions.size()) {
				answeredCount += 1;
				int groupPos = 0;
				if (answeredCount < groupOffsets[0]) { // < Group0
					groupPos = 0;
					pos = answeredCount;
				} else if (answeredCount < groupOffsets[1]) { // < Group1
					groupPos = 1;
					pos = answeredCount - groupOffsets[0];
				} else if (answeredCount < groupOffsets[2]) { // < Group2
					groupPos = 2;
					pos = answeredCount - groupOffsets[1];
				} else { // Organ diseases
					groupPos = 3;
					pos = answeredCount - groupOffsets[2];
				}
				notifyDataSetChanged();
				if (groupPos == 0) {
					// 第一大类的第一个问题不滚动
					if (pos > 0) {
						listView.setSelectedChild(groupPos, pos - 2, true);
						needRefresh = false;
					} else {
						needRefresh = false;
					}
				} else {
					listView.setSelectedChild(groupPos, pos - 2, true);
					needRefresh = false;
				}
			}

			// With any flag set, the form is done only when every question is answered. With no
			// flag and progress still before the organ group, allAnswered keeps its value. With no
			// flag past that point, the hidden organ group is skipped: allAnswered becomes true
			// and progress is held at its start.
			if (needRefresh) {
				notifyDataSetChanged();
				if (selectedValues.contains(1)) {
					allAnswered = answeredCount == questions.size();
				}
			} else if (selectedValues.contains(1)) {
				allAnswered = answeredCount == questions.size();
			} else if (answeredCount < groupOffsets[2]) {
			} else {
				allAnswered = true;
				answeredCount = groupOffsets[2];
			}

			// Submit needs both the basic-info fields and the questionnaire to be complete.
			setSubmitEnabled(isFormComplete() && allAnswered);
		}

		// 下面将调查条目显示出来
		public final View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// 计算条目在全部问题中的位置
			Integer pos = groupPosition > 0 ? groupOffsets[groupPosition - 1]
					+ childPosition : childPosition;
			// pos is the flat index; for example, with offsets 10 and 18, group 2 child 3 gives
			// 21. A recycled view is kept only when its holder was built for that same position;
			// otherwise a fresh row is inflated.
			TestItemViewHolder holder = null;
			if (convertView != null) {
				holder = (TestItemViewHolder) convertView.getTag();
			}
			if (holder == null || holder.position != pos) {
				convertView = inflater.inflate(R.layout.list_item_test_ym,
						null);
				holder = new TestItemViewHolder(convertView, tagValueMap,
						false);
				holder.radioGroup.setOnCheckedChangeListener(this);
				holder.position = pos;
				convertView.setTag(holder);
			}
			// 每条数据
			YMQuestion question = groupQuestions.get(groupPosition).get(
					childPosition);

			holder.titleText.setText(question.tag);
			holder.setOptionsVisibility(View.GONE);
			// onCheckedChanged reads this tag to find which question changed.
			holder.radioGroup.setTag(pos);
			// Types below 4 cover the first three groups and use the frequency options, while
			// organ questions use the diagnosis options. optionType makes the holder rebind only
			// when the kind changes.
			if (question.type < 4) {
				if (holder.optionType != 1) {
					holder.optionType = 1;
					holder.bindFrequencyOptions(question.tagID);
				}
			} else {
				if (holder.optionType != 2) {
					holder.optionType = 2;
					holder.bindDiagnosisOptions(question.tagID);
				}
			}

			// 是否存在小提示
			if (TextUtils.isEmpty(question.explain)) {
				holder.explainView.setVisibility(View.GONE);
			} else {
				holder.explainView.setVisibility(View.VISIBLE);
			}
			// Each row's click listener captures its own question's text for the shared popup.
			final String explain = question.explain;
			holder.explainView.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					tipPopup.tipText = explain;
					tipPopup.show(v);
				}
			});

			// Every row is reset to the default background first, so only the current question
			// ends up white.
			holder.itemLayout.setBackgroundColor(Color.parseColor("#FCFAF6"));

			if (pos < answeredCount) {
				// 上面的紧跟着就是回答过的内容
				holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				holder.titleText.setTextColor(colorSelected);
			} else if (pos == answeredCount) {
				// 当前正在回答的问题
				holder.setOptionsVisibility(View.VISIBLE);
				holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				holder.titleText.setTextColor(colorHeader);
				holder.itemLayout.setBackgroundColor(Color.WHITE);
			} else { 
				// 下面显示的没有回答过的内容
				holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				holder.titleText.setTextColor(colorUnselected);
			}

			// The stored option index is also the RadioButton's child index, 0 to 3. An unanswered
			// row above the current question, such as an organ row after a reset, has its check
			// cleared.
			Pair<Integer, Integer> p = answerPairs.get(pos);
			int answeredValue = p.second;
			if (answeredValue != -1) {
				holder.setOptionsVisibility(View.VISIBLE);
				((RadioButton) holder.radioGroup.getChildAt(answeredValue)).setChecked(true);
			} else if (pos < answeredCount) {
				holder.radioGroup.clearCheck();
			}
			return convertView;
		}

		/**
		 * The organ group reports no children while no flag is set, so it takes no rows.
		 */
		public final int getChildrenCount(int groupPosition) {
			if (groupPosition == 3 && !selectedValues.contains(1)) {
				return 0;
			}
			return groupQuestions.get(groupPosition).size();
		}

		public final int getGroupCount() {
			return questionTitles.length;
		}

		// 0: 不显示，1: 正常显示，2: 被下一组推上去
		@Override
		public final int getHeaderState(int groupPosition, int childPosition) {
			// Group -1 hides the pinned header. The last child of a group returns 2, so the next
			// group's header pushes this one up.
			if (groupPosition == -1) {
				return 0;
			} else if (childPosition == getChildrenCount(groupPosition) - 1) {
				return 2;
			}
			return 1;
		}

		@Override
		public final void configureHeader(View header, int groupPosition) {
			// Mirrors getGroupView: the organ group's title is hidden under the same condition.
			TextView text = (TextView) header.findViewById(R.id.text_title);
			text.setText(questionTitles[groupPosition]);
			if (groupPosition == 3 && !selectedValues.contains(1)) {
				text.setVisibility(View.GONE);
			} else {
				text.setVisibility(View.VISIBLE);
			}
		}

		public final long getChildId(int groupPosition, int childPosition) {
			return getCombinedChildId(groupPosition, childPosition);
		}

		/**
		 * Returns null; row data is read straight from groupQuestions in getChildView.
		 */
		public final Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		public final long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public final View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Group rows are made non-focusable and non-clickable, so taps on them do nothing.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_header_test_ym,
						null);
				convertView.setFocusable(false);
				convertView.setClickable(false);
				convertView.setFocusableInTouchMode(false);
			}
			TextView text = (TextView) convertView.findViewById(R.id.text_title);
			text.setText(questionTitles[groupPosition]);
			// Both the title and the whole row are hidden, so an empty organ group leaves no
			// visible header.
			if (groupPosition == 3 && !selectedValues.contains(1)) {
				text.setVisibility(View.GONE);
				convertView.setVisibility(View.GONE);
			} else {
				text.setVisibility(View.VISIBLE);
				convertView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		public final Object getGroup(int groupPosition) {
			return null;
		}

		public final boolean hasStableIds() {
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports session start and end to the analytics SDK together with onPause.
		MobclickAgent.onResume(YMFirstTestListActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(YMFirstTestListActivity.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All three request codes finish this screen; 1003 is the partner flow started on submit,
		// and 1001 finishes without setting a result.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1002:
				setResult(RESULT_OK);
				finish();
				break;
			case 1001:
				finish();
				break;
			case 1003:
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void OnActionTaken(Bundle bundle, String fragmentTag) {
		if ("birthday".equals(fragmentTag)) {
			birthday = bundle.getString("date");
			birthdayText.setText(birthday);
		}
		if ("menarcheday".equals(fragmentTag)) {
			lastMenarche = bundle.getString("date");
			lastMenarcheText.setText(lastMenarche);
		}
		if ("menstrualcycle".equals(fragmentTag)) {
			shortCycle = bundle.getInt("short");
			longCycle = bundle.getInt("long");
			// Rounds the mean of the two bounds up. For example, 26 and 31 give 56 / 2 + 1 = 29,
			// while 26 and 30 give 55 / 2 + 1 = 28.
			cycleDays = (shortCycle + longCycle - 1) / 2 + 1;
			menstrualCycleText.setText(cycleDays + "天");
		}
		if ("mensesday".equals(fragmentTag)) {
			// Both single-value pickers report through setcurrent; without it the value is left
			// unchanged.
			boolean setCurrent = bundle.getBoolean("setcurrent", false);
			if (setCurrent == true) {
				mensesDays = bundle.getInt("current");
				mensesDayText.setText(mensesDays + "天");
			}
		}
		if ("mensesday_cycle".equals(fragmentTag)) {
			boolean setCurrent = bundle.getBoolean("setcurrent", false);
			if (setCurrent == true) {
				cycleDays = bundle.getInt("current");
				menstrualCycleText.setText(cycleDays + "天");
			}
		}
		if (TestResultDialog.TAG.equals(fragmentTag)) {
			AppEventBus.getInstance().refresh();
			finish();
		} else {
			setSubmitEnabled(isFormComplete() && allAnswered);
		}
	}

	@Override
	public void onBackPressed() {
		// Opened from the user-info flow, the back button does nothing here.
		if (!fromUserInfo)
			super.onBackPressed();
	}
}
