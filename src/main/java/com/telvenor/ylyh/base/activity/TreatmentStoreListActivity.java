/*
 * Shows a paged, filterable list of treatment methods fetched from a server, and lets the user add
 * methods to or remove them from their reminders. requestThings builds each search and runs it
 * through the LoaderManager as a POST RESTLoader. onLoadFinished parses the reply and posts it to
 * the handler, which merges pages into the shared things list and creates or refreshes
 * ThingsListAdapter. Period check boxes and type chips change cycle and selectedTargets, then
 * restart the search at page 1 with refreshing set, so the list is replaced rather than appended.
 * Dialog results come back through OnActionTaken, which updates ThingsManager, the reminders and
 * the affected row.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.TypeNames;
import com.telvenor.ylyh.base.cache.EventTracker;
import com.telvenor.ylyh.base.cache.PregnantQuestionCache;
import com.telvenor.ylyh.base.datamodel.Things;
import com.telvenor.ylyh.base.dialog.AlarmAction;
import com.telvenor.ylyh.base.dialog.AlarmSetDialog;
import com.telvenor.ylyh.base.dialog.AutoAddMethodFragment;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.dialog.ConfirmDialogFragment;
import com.telvenor.ylyh.base.dialog.OverLimitDialog;
import com.telvenor.ylyh.base.holder.ThingsViewHolder2;
import com.telvenor.ylyh.base.model.AlarmTime;
import com.telvenor.ylyh.base.model.Request_ThingsParam;
import com.telvenor.ylyh.base.model.ResultContent;
import com.telvenor.ylyh.base.model.ThingsDetailRoot;
import com.telvenor.ylyh.base.model.ThingsExtend;
import com.telvenor.ylyh.base.model.TreatmentResponse;
import com.telvenor.ylyh.base.net.NetworkUtil;
import com.telvenor.ylyh.base.net.RESTLoader;
import com.telvenor.ylyh.base.service.UploadService;
import com.telvenor.ylyh.base.util.AlarmScheduler;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.DensityUtil;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.PeriodCalculator;
import com.telvenor.ylyh.base.util.ResUtils;
import com.telvenor.ylyh.base.util.ReviewTypeRegistry;
import com.telvenor.ylyh.base.util.ThingsDetailSaver;
import com.telvenor.ylyh.base.util.ThingsManager;
import com.telvenor.ylyh.base.view.FixedListView;
import com.telvenor.ylyh.base.view.ScrollViewExtend;
import com.telvenor.ylyh.base.widget.FlowLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own loader callback, as the click listener for views declared in the layout, and
 * as the listener that receives dialog results through OnActionTaken.
 */
public class TreatmentStoreListActivity extends BaseActivity2 implements
		LoaderManager.LoaderCallbacks<RESTLoader.RESTResponse>,
		View.OnClickListener, BaseDialogFragment.OnActionListener {
	private static final String TAG = LogUtil
			.getTag(TreatmentStoreListActivity.class);
	TextView recommendTipView;
	LinearLayout headerLayout;
	LinearLayout userMethodLayout;
	TextView useMethodNumber;
	TextView headerTitle;
	RelativeLayout filterMethodLayout;
	RelativeLayout showUserLayout;
	LinearLayout filterLayout;
	RelativeLayout addCustomLayout;
	LinearLayout backHomeFooter;
	ImageView emptyImage;
	FixedListView methodListView;
	FlowLayout filterFlowLayout;
	CheckBox xingjingCheckBox;
	CheckBox jinghouCheckBox;
	CheckBox pailuanCheckBox;
	CheckBox jingqianCheckBox;
	TextView treatmentNumber;
	FlowLayout targetFlowLayout;
	LinearLayout loadingLayout;
	ScrollViewExtend scrollView;
	LinearLayout showViewLayout;
	/**
	 * Period filter sent to the server. Values 0 to 3 belong to the four period check boxes
	 * handled in onClick and applyPeriodFilter. Value 5 means no period filter, and requestThings
	 * then leaves the "cycle" parameter out.
	 */
	private int cycle = 5;  // 期别筛选，5表示全部
	View loadMoreView;
	LayoutInflater inflater;
	LinearLayout loadingMethodLayout;
	Button loadMoreButton;
	/**
	 * Kept as a field so that OnActionTaken can pass a chosen alarm time back into the dialog that
	 * the adapter opened.
	 */
	AlarmSetDialog alarmDialog;
	/** 列表是否为默认来源（未按类别筛选） */
	private boolean defaultSource = true;
	/** 是否已添加加载更多的底部 */
	boolean footerAdded = false;
	/** 是否需要加载默认推荐 */
	boolean needDefault = false;
	/** 是否是点击刷新 */
	boolean refreshing = false;
	/** 是否是点击返回首页 */
	boolean returningHome = false;
	/** 是否是从目标页面进入 */
	boolean fromTarget = false;
	/** 目标名称 */
	String selectTag;
	/** 当前页码 */
	int currentPage = 0;
	/** 可选对象 */
	List<ThingsExtend> things;
	/** 各类别的筛选状态 */
	SparseArray<Boolean> selectionStates;
	/** 本地的事务对象集合 */
	List<String> localNames;
	/** 事务名称映射 */
	Map<Integer, String> typeNames;
	/** 选中的类别列表 */
	List<Integer> selectedTargets;
	/** 每次可以选择的最大数目 */
	private final int maxSelected = 6;
	/**
	 * Stays null until the first non-empty page arrives. reloadAdapter replaces it with a fresh
	 * instance after a delete or after returning from the management screen.
	 */
	ThingsListAdapter adapter;
	/** 当前期别 */
	int currentPeriod = 0;
	/**
	 * Set in onStart to a wall-clock time. onDestroy then overwrites it with the number of seconds
	 * spent on the page.
	 */
	long startTime = 0;
	Context context;
	/**
	 * Runs on the thread that created the activity. Message 10000 carries a parsed
	 * TreatmentResponse from the search loader. Message 10001 is sent after the statistics request
	 * when the user asked to go home.
	 */
	Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				TreatmentResponse treatmentResponse = (TreatmentResponse) msg.obj;
				loadMoreButton.setVisibility(View.VISIBLE);
				loadingMethodLayout.setVisibility(View.GONE);
				// 增加分页处理
				if (treatmentResponse.currentPage < treatmentResponse.allPage) {
					currentPage = treatmentResponse.currentPage;
					if (!footerAdded) {
						methodListView.addFooterView(loadMoreView);
					}
					footerAdded = true;
				} else {
					footerAdded = false;
					methodListView.removeFooterView(loadMoreView);
				}
				// An empty result hides the list. A user whose ymType is "Z" gets a different
				// empty picture from everyone else.
				if (treatmentResponse == null
						|| treatmentResponse.items == null
						|| treatmentResponse.items.size() == 0) {
					loadingLayout.setVisibility(View.GONE);
					methodListView.setVisibility(View.GONE);
					if (application.user.ymType.equals("Z")) {
						emptyImage.setVisibility(View.VISIBLE);
						emptyImage
								.setBackgroundResource(R.drawable.tip_perfectly_healthy);
					} else {
						emptyImage.setVisibility(View.VISIBLE);
						emptyImage
								.setBackgroundResource(R.drawable.tip_no_methods);
					}
				} else {
					emptyImage.setVisibility(View.GONE);
					// A null list means this is the first page since the activity started. Only
					// then can the one-time default recommendation run.
					if (things == null) {
						// Every item flagged autoAdd is stored in ThingsManager with reminders on,
						// except the jiankangrenwu type. The stored items are shown in
						// AutoAddMethodFragment, then a detail request for every stored remind
						// thing goes out under loader id 1035. needDefault is cleared first, so
						// this runs once.
						if (needDefault) {
							needDefault = false;
							treatmentNumber.setText(getString(
									R.string.transfermethod,
									treatmentResponse.treatmentCount));
							List<ThingsExtend> recommThings = new ArrayList<ThingsExtend>();
							for (ThingsExtend tExtend : treatmentResponse.items) {
								if (tExtend.autoAdd) {
									if (TextUtils.equals("jiankangrenwu",tExtend.type)){
										tExtend.is_remind=false;
									}else {
										tExtend.is_remind = true;
									}
									recommThings.add(tExtend);
									ThingsManager.getInstance().addThings(
											tExtend);
								}
							}
							AutoAddMethodFragment autoFragment = new AutoAddMethodFragment();
							autoFragment.methods = recommThings;
							autoFragment.show(getSupportFragmentManager(),
									AutoAddMethodFragment.TAG);

							// 根据已添加的方法获取详情
							Bundle params = new Bundle();
							List<Things> storedThings = ThingsManager
									.getInstance().getRemindThings();
							// With no stored remind things, the detail request still goes out, but
							// with an empty parameter bundle.
							if (storedThings != null && storedThings.size() > 0) {
								List<Request_ThingsParam> requestThingsParams = new ArrayList<Request_ThingsParam>();
								for (Things things : storedThings) {
									Request_ThingsParam thingsParam = new Request_ThingsParam();
									thingsParam._id = things.type_id;
									thingsParam.type = things.type;
									requestThingsParams.add(thingsParam);
								}
								params.putString(
										"treatment_type_id",
										JsonUtil.getInstance().toJson(
												requestThingsParams));
							}
							Bundle args = new Bundle();
							args.putParcelable(
									"ARGS_URI",
									Uri.parse("http://api.example/dym/treatment/getinfo"));
							args.putParcelable("ARGS_PARAMS", params);
							loaderManager.restartLoader(
									1035, args,
									TreatmentStoreListActivity.this);
						}
						things = treatmentResponse.items;
					} else if (refreshing) {//如果是刷新的则重新赋值
						refreshing = false;
						things = treatmentResponse.items;
					} else {
						things.addAll(treatmentResponse.items);
					}
					if (things != null && things.size() > 0) {
						if (adapter == null) {
							// Entering from the target page delays attaching the adapter by 500
							// ms. showViewLayout, hidden in initData, is made visible at the same
							// moment.
							if (fromTarget) {//从目标进入推荐需要展示推荐方法的动画
								methodListView.postDelayed(new Runnable() {
									@Override
									public void run() {
										showViewLayout.setVisibility(View.VISIBLE);
										adapter = new ThingsListAdapter();
										methodListView.setAdapter(adapter);
										scrollView.smoothScrollTo(0, 0);
									}
								}, 500);
							} else {
								adapter = new ThingsListAdapter();
								methodListView.setAdapter(adapter);
								scrollView.smoothScrollTo(0, 0);
							}
						} else {
							adapter.notifyDataSetChanged();
						}
					}
					// requestThings hides the list as INVISIBLE, not GONE, for page-1 loads. This
					// check restores it only in that case.
					if (methodListView.getVisibility() == View.INVISIBLE) {
						methodListView.setVisibility(View.VISIBLE);//将listview显示
						scrollView.smoothScrollTo(0, 0);
					}
					loadingLayout.setVisibility(View.GONE);
				}
				break;
			case 10001:
			    // Starts the detail upload, then closes with RESULT_OK, replacing any result set
			    // earlier by setRefreshResult.
			    Intent i = new Intent(context, UploadService.class);
			    i.putExtra("upload", "getthingsdetail");
			    startService(i);
			    
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Finds the views, shows the stored remind count, and inflates the load-more footer.
		// initData must run last because it reads and changes these views.
		setContentView(R.layout.activity_treatmentstorelist);
		context = this;
		cycle = 5; // 默认期别为全部
		scrollView = (ScrollViewExtend) findViewById(R.id.myscrollview);
		methodListView = (FixedListView) findViewById(R.id.findmethodlist);
		headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText(R.string.findmethod);
		filterLayout = (LinearLayout) findViewById(R.id.filterlayout);
		showUserLayout = (RelativeLayout) findViewById(R.id.icon_showuser);
		filterMethodLayout = (RelativeLayout) findViewById(R.id.filtermethod);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		userMethodLayout = (LinearLayout) findViewById(R.id.usermethodbutton);
		backHomeFooter = (LinearLayout) findViewById(R.id.back_home_footer);
		useMethodNumber = (TextView) findViewById(R.id.usemethodnumber);
		targetFlowLayout = (FlowLayout) findViewById(R.id.showtarget);
		headerLayout = (LinearLayout) findViewById(R.id.treatmentstorelistheader);
		addCustomLayout = (RelativeLayout) findViewById(R.id.addcustom);
		recommendTipView = (TextView) findViewById(R.id.treatmentstore_recommend_by_test_tip);
		if (application.preparePregnancyMode) {
			recommendTipView.setText(R.string.ybtestrefermethod);
		}
		emptyImage = (ImageView) findViewById(R.id.notfindmethodlist);
		treatmentNumber = (TextView) findViewById(R.id.showTreatmentNumber);
		showViewLayout = (LinearLayout) findViewById(R.id.showviewlayout);
		xingjingCheckBox = (CheckBox) findViewById(R.id.xingjingperiodcheckbox);
		jinghouCheckBox = (CheckBox) findViewById(R.id.jinghouperiodcheckbox);
		pailuanCheckBox = (CheckBox) findViewById(R.id.pailuanperiodcheckbox);
		jingqianCheckBox = (CheckBox) findViewById(R.id.jingqianperiodcheckbox);
		useMethodNumber.setText(ThingsManager.getInstance()
				.countRemindThings()
				+ "");
		scrollView.smoothScrollTo(0, 0);
		// Pull-to-refresh on the scroll view starts disabled.
		scrollView.pullEnabled = false;   //初始为不可下拉刷新
		inflater = getLayoutInflater();
		filterFlowLayout = (FlowLayout) findViewById(R.id.treatmentfilterlayout);
		// Inflated without a parent. It joins the list only as a footer, and only while the server
		// reports more pages.
		loadMoreView = inflater.inflate(R.layout.loadingmore_method, null);
		loadingMethodLayout = (LinearLayout) loadMoreView
				.findViewById(R.id.loadingmethod_layout);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadmoreButton);
		initData();
	}

	/**
	 * onClick has already toggled cycle before calling this. The switch unchecks every other
	 * period box, or all four when cycle is 5, then reloads page 1 with the current type filter.
	 * Example: tapping jinghou while cycle is 0 sets cycle to 1, unchecks xingjing, pailuan and
	 * jingqian, and sends cycle 1.
	 */
	private void applyPeriodFilter() {
		// 若选中则将指定checkBox置空
		switch (cycle) {
		case 0:
			jinghouCheckBox.setChecked(false);
			pailuanCheckBox.setChecked(false);
			jingqianCheckBox.setChecked(false);
			break;
		case 1:
			pailuanCheckBox.setChecked(false);
			jingqianCheckBox.setChecked(false);
			xingjingCheckBox.setChecked(false);
			break;
		case 2:
			jinghouCheckBox.setChecked(false);
			xingjingCheckBox.setChecked(false);
			jingqianCheckBox.setChecked(false);
			break;
		case 3:
			xingjingCheckBox.setChecked(false);
			jinghouCheckBox.setChecked(false);
			pailuanCheckBox.setChecked(false);
			break;
		case 5:
			xingjingCheckBox.setChecked(false);
			jinghouCheckBox.setChecked(false);
			pailuanCheckBox.setChecked(false);
			jingqianCheckBox.setChecked(false);
			break;
		default:
			break;
		}
		// An empty string means no type chips are chosen, which requestThings records as the
		// default source.
		String types = (selectedTargets == null || selectedTargets.size() <= 0) ? ""
				: JsonUtil.getInstance().toJson(selectedTargets);
		refreshing = true;
		requestThings(selectTag, types, 1, false, currentPeriod, cycle);
	}

	private void initData() {
		// The current period is computed from today's date, formatted with
		// AppConstants.DATE_FORMAT, and the user's ymPeriod.
		currentPeriod = PeriodCalculator.calculateCurrentPeriod(
				AppConstants.DATE_FORMAT.format(new Date()),
				application.user.ymPeriod);
		// A non-empty selecttag extra switches the page into single-target mode. A true getDefault
		// extra also marks the entry as coming from the target page.
		selectTag = getIntent().getStringExtra("selecttag");
		needDefault = getIntent().getBooleanExtra("getDefault", false);
		fromTarget = needDefault; //需要默认推荐时即为从目标页面进入
		if(needDefault){
			showViewLayout.setVisibility(View.GONE);
		}
		localNames = ThingsManager.getInstance().getThingsTitles();
		// Single-target mode shows the target chips and the back-home footer, hides the
		// custom-method and management entries, and passes needDefault to the first load.
		if (!TextUtils.isEmpty(selectTag)) {//单一治疗
			headerTitle.setText(R.string.selectyoulikemethod);
			backHomeFooter.setVisibility(View.VISIBLE);
			userMethodLayout.setVisibility(View.GONE);
			headerLayout.setVisibility(View.VISIBLE);
			addCustomLayout.setVisibility(View.GONE);
			recommendTipView.setVisibility(View.GONE);
			addTargetChips();
			loadThings(selectTag, null, 1, needDefault, currentPeriod);
		} else{//多目标首页
			loadThings(null, null, 1, false, currentPeriod);
		}
		if (application.preparePregnancyMode) {//孕备期和正常期使用不同的类别
			typeNames = TypeNames.preparePregnancyNames;
		} else {
			typeNames = TypeNames.defaultNames;
		}
		// 初始化
		selectionStates = new SparseArray<Boolean>();
		Iterator<Map.Entry<Integer, String>> iterator = typeNames.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, String> typeName = iterator.next();
			int type = typeName.getKey();
			if (type == 4) {
				selectionStates.put(5, false);
			}
			selectionStates.put(type, false);
		}
		addTypeFilters();
	}

	/**
	 * Builds one checked chip per id in the "target" int array extra. In prepare-pregnancy mode
	 * the names come from ReviewTypeRegistry; otherwise they come from application.targetNames.
	 */
	private void addTargetChips() {
		SparseArray<String> targetNames = new SparseArray<String>();
		int[] ids = getIntent().getIntArrayExtra("target");
		if (application.preparePregnancyMode) { //根据目标id获取本地目标名称
			targetNames = ReviewTypeRegistry.getInstance().getTypeNames(
					DeviceUtil.toIntegerList(ids));
		} else {
			targetNames = application.targetNames; //从登录接口获取目标名称
		}
		for (final int id : ids) {
			final CheckBox checkBox = new CheckBox(this);
			Drawable drawable = getResources().getDrawable(R.drawable.selectcheckbox_button);
			drawable.setBounds(10, 10, 0, 10);
			checkBox.setButtonDrawable(drawable);
			checkBox.setBackgroundResource(R.drawable.categorytag0);
			checkBox.setText(targetNames.get(id));
			checkBox.setTextColor(getResources().getColor(R.color.white));
			checkBox.setChecked(true);
			checkBox.setId(id);
			// Explicit left and right padding in dp is applied only on API level 16 and lower.
			if (Build.VERSION.SDK_INT <= 16) {
				checkBox.setPadding(DensityUtil.dip2px(context, 26), 0,
						DensityUtil.dip2px(context, 11), 0);
			}
			checkBox.setHeight(DensityUtil.dip2px(context, 26));
			checkBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			// 点击后恢复原状态，目标不可取消
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					// The CheckBox has already toggled itself before this listener runs. Toggling
					// again restores the checked state, so targets cannot be cleared.
					checkBox.toggle();
				}
			});
			targetFlowLayout.addView(checkBox);
		}
	}

	/**
	 * Rebuilds the type chips from typeNames. Each chip's background drawable is looked up by the
	 * name "categorytag" plus the type id.
	 */
	private void addTypeFilters() {
		CheckBox checkBox;
		filterFlowLayout.removeAllViews();
		Iterator<Map.Entry<Integer, String>> iterator = typeNames.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			final Map.Entry<Integer, String> entry = iterator.next();
			final int typeId = entry.getKey();
			final String typeName = entry.getValue();
			checkBox = new CheckBox(context);
			checkBox.setButtonDrawable(getResources().getDrawable(R.drawable.selectcheckbox_button));
			checkBox.setTextColor(getResources().getColor(R.color.white));
			checkBox.setBackgroundResource(ResUtils.getDrawableId(context,
					"categorytag" + typeId));
			if (Build.VERSION.SDK_INT <= 16) {
				checkBox.setPadding(DensityUtil.dip2px(context, 30), 0,
						DensityUtil.dip2px(context, 15), 0);
			}
			checkBox.setText(typeName);
			checkBox.setTextColor(getResources().getColor(R.color.white));
			checkBox.setChecked(selectionStates.get(typeId));
			checkBox.setHeight(DensityUtil.dip2px(context, 26));
			checkBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					// A click flips this type's state, and type 4 flips key 5 too. It then
					// collects every true key in ascending SparseArray key order and reloads page
					// 1. Example: selecting 2 and then 4 gives keys 2, 4 and 5, which are sent as
					// the JSON of [2, 4, 5].
					if (typeId == 4) {
						// 类别4与类别5同步切换
						selectionStates.put(5,
								!selectionStates.get(5));

					}
					selectionStates.put(typeId, !selectionStates.get(typeId));
					application.trackEvent("TreatmentStoreListPage",
							"typeFilterAddType", typeId + "", null);
					MobclickAgent.onEvent(context, "011", typeName); // 方法--方法筛选页面点击
					// Set so that the reply replaces the current list instead of being appended to
					// it.
					refreshing = true;
					selectedTargets = new ArrayList<Integer>();
					int total = selectionStates.size();
					for (int i = 0; i < total; i++) {
						int key = selectionStates.keyAt(i);
						if (selectionStates.get(key)) {
							selectedTargets.add(key);
						}
					}
					loadThings(TreatmentStoreListActivity.this.selectTag,
							JsonUtil.getInstance().toJson(selectedTargets), 1,
							false, currentPeriod);
				}
			});
			filterFlowLayout.addView(checkBox);
		}
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// Handles clicks from the header, the filter toggles, the custom and management entries,
		// back-home, load-more and the four period boxes.
		if (viewId == R.id.header_btn_left) {
			finish();
		} else if (viewId == R.id.icon_showuser) { // 关闭事务筛选
			MobclickAgent.onEvent(this, "002"); // 方法列表页面点击
			application.trackEvent("TreatmentStoreListPage",
					"closeTypeFilter", null, null);
			filterMethodLayout.setVisibility(View.VISIBLE);
			filterLayout.setVisibility(View.GONE);
		} else if (viewId == R.id.filtermethod) { // 开启事务筛选
			application.trackEvent("TreatmentStoreListPage",
					"openTypeFilter", null, null);
			filterMethodLayout.setVisibility(View.GONE);
			filterLayout.setVisibility(View.VISIBLE);
			MobclickAgent.onEvent(context, "010"); // 方法--开启方法筛选页面
		} else if (viewId == R.id.addcustom) {
			startActivityForResult(new Intent(this,
					TreatmentAddcustomActivity.class),
					10004);
		} else if (viewId == R.id.usermethodbutton) {
			application.trackEvent("TreatmentStoreListPage",
					"enterTreatmentManagementPage", null, null);
			openManagement(false);
		} else if (viewId == R.id.back_home) { // 返回首页
			returningHome = true;
			MobclickAgent.onEvent(this, "007"); // 方法列表页面点击
			application.trackEvent("TreatmentStoreListPage",
					"enterHomePage", null, null);
			if (NetworkUtil.isNetworkAvailable(context)) {
				// 做状态显示
				findViewById(R.id.icon_check_white).setVisibility(View.INVISIBLE);
				findViewById(R.id.myprogressbar)
						.setVisibility(View.VISIBLE);
				String unRecordTypeIds = ThingsManager.getInstance()
						.getUnrecordedTypeIdsJson();
				if (!TextUtils.isEmpty(unRecordTypeIds)) {
					Bundle params = new Bundle();
					params.putString("treatmentids", unRecordTypeIds);
					String unRecordedTypeMap = ThingsManager.getInstance()
							.getUnrecordedTypeMapJson();
					if (!TextUtils.isEmpty(unRecordedTypeMap)) {
						params.putString("treatmentidswithtype",
								unRecordedTypeMap);
					}
					Bundle args = new Bundle();
					args.putParcelable(
							"ARGS_URI",
							Uri.parse("http://api.example/dym/statistics/treatmentStat"));
					args.putParcelable("ARGS_PARAMS", params);
					loaderManager.restartLoader(
							1030, args, this);
				} else {
					startActivity(new Intent(context, HomeActivity.class));
					setResult(RESULT_OK);
					finish();
				}

			} else {
				startActivity(new Intent(context, HomeActivity.class));
				setResult(RESULT_OK);
				finish();
			}
		} else if (viewId == R.id.loadmoreButton) {
			// treatmentstorelist加载更多的按钮
			application.trackEvent("TreatmentStoreListPage", "loadMore",
					(currentPage + 1) + "", null);
			loadMoreButton.setVisibility(View.GONE);
			loadingMethodLayout.setVisibility(View.VISIBLE);
			loadThings(selectTag, JsonUtil.getInstance().toJson(selectedTargets), currentPage + 1,
					fromTarget, currentPeriod);
		} else if (viewId == R.id.xingjingperiodcheckbox) {
			// Each period box switches cycle between its own value and 5, so a second tap on the
			// same box clears the period filter.
			if (cycle == 0) {
				cycle = 5;
			} else {
				cycle = 0;
			}
			MobclickAgent.onEvent(context, "012", getString(R.string.xingjingqi)); // 方法--阶段切换
			applyPeriodFilter();
		} else if (viewId == R.id.jinghouperiodcheckbox) {
			if (cycle == 1) {
				cycle = 5; //恢复默认值
			} else {
				cycle = 1; //记录选中的期别
			}
			MobclickAgent.onEvent(context, "012", getString(R.string.jinghouqi)); // 方法--阶段切换
			applyPeriodFilter();
		} else if (viewId == R.id.pailuanperiodcheckbox) {
			if (cycle == 2) {
				cycle = 5; //恢复默认值
			} else {
				cycle = 2; //记录选中的期别
			}
			MobclickAgent.onEvent(context, "012", getString(R.string.pailuanqi)); // 方法--阶段切换
			applyPeriodFilter();
		} else if (viewId == R.id.jingqianperiodcheckbox) {
			if (cycle == 3) {
				cycle = 5; //恢复默认值
			} else {
				cycle = 3; //记录选中的期别
			}
			MobclickAgent.onEvent(context, "012", getString(R.string.jingqianqi)); // 方法--阶段切换
			applyPeriodFilter();
		}
	}

	/**
	 * Uses the cycle field, so every load keeps the current period filter.
	 */
	private void loadThings(String targets, String types, int page,
			boolean getDefault, int currentPeriod) {
		requestThings(targets, types, page, getDefault, currentPeriod, cycle);
	}

	/**
	 * Only page-1 loads show the full loading view. Prepare-pregnancy mode always sends matters,
	 * defaulting to the JSON of PregnantQuestionCache matter counts, plus the custom symptom ids.
	 * Normal mode sends matters only when targets are given. A non-empty types value clears
	 * defaultSource, which the adapter uses as an analytics label.
	 */
	private void requestThings(String targets, String types, int page,
			boolean getDefault, int currentPeriod, int cycle) {
		if (NetworkUtil.isNetworkAvailable(this)) {
			if (page <= 1) {
				loadingLayout.setVisibility(View.VISIBLE);
				methodListView.setVisibility(View.INVISIBLE);
			}
			Bundle params = new Bundle();
			if (application.preparePregnancyMode) {
				if (DeviceUtil.isBozhong(application)) {
					params.putString("stage", "bozhong");
				}
				// 用户症状
				if (TextUtils.isEmpty(targets)) {
					targets = JsonUtil.getInstance().toJson(
							PregnantQuestionCache.getInstance()
									.getMatterCounts());
				}
				params.putString("matters", targets);
				params.putString("symptomIds", JsonUtil.getInstance().toJson(
						ReviewTypeRegistry.getInstance().getCustomSymptomIds()));
			} else {
				// 用户目标
				if (!TextUtils.isEmpty(targets)) {
					params.putString("matters", targets);
				}
			}
			// 筛选的类别
			if (!TextUtils.isEmpty(types)) {
				defaultSource = false;
				params.putString("types", types);
			} else {
				defaultSource = true;
			}
			params.putInt("currentPeriod", currentPeriod);
			if (cycle != 5) {
				params.putInt("cycle", cycle);
			}
			params.putInt("page", page);
			params.putBoolean("isFirstUse", getDefault);
			Bundle args = new Bundle();
			if (application.preparePregnancyMode) {
				args.putParcelable(
						"ARGS_URI",
						Uri.parse("http://api.example/dym/treatment/preparePregnancy"));
			} else {
				args.putParcelable(
						"ARGS_URI",
						Uri.parse("http://api.example/dym/treatment/search"));
			}
			args.putParcelable("ARGS_PARAMS", params);
			// Restarting under the same id replaces any earlier search loader, so only the latest
			// query's reply is delivered.
			loaderManager.restartLoader(1034, args,
					this);
		} else {
			// When offline, only a toast is shown; no fields or views change.
			Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void OnActionTaken(Bundle args, String action) {
		// 添加或取消事务后刷新列表
		if (AlarmSetDialog.ACTION.equals(action)) {
			if (args != null) {
				ThingsExtend things = (ThingsExtend) args.getSerializable("things");
				int updatePosition = args.getInt("position"); //更新位置
				if (things != null) {
					application.trackEvent("TreatmentStoreListPage",
							"addTreatmentSuccess", things.type + ":"
									+ things.type_id, null);

					setRefreshResult();
					ThingsManager.getInstance().addThings(things);
					// 释放重新设置定时器
					AlarmScheduler.cancelAllReminders(context);
					AlarmScheduler.scheduleRepeatingReminders(context,application);
					// 添加事务上传
					if (NetworkUtil.isNetworkAvailable(context)) {
					    Intent i = new Intent(context, UploadService.class);
					    i.putExtra("upload", "getthingsdetail");
					    startService(i);
					}
					adapter.updateItem(updatePosition, things);
				}
			}
		}
		// The chosen alarm time is passed to the dialog kept in alarmDialog when the adapter
		// opened it.
		if (AlarmAction.ACTION_TAG.equals(action)) {
			// 铃铛设置
			AlarmTime alarmTime = (AlarmTime) args.getSerializable("alarmTime");
			alarmDialog.setAlarm(alarmTime);
		}
		// Reached when the user accepts the over-limit dialog. The management screen opens with
		// the custom-method entry hidden.
		if (OverLimitDialog.ACTION.equals(action)) {
			// 超过选填个数 进入管理页面
			openManagement(true);
		}
		if (ConfirmDialogFragment.TAG.equals(action)) {
			// 对事务进行删除
			Things things = (Things) args.getSerializable("things");
			// The key "postion" must match the key the adapter puts into the confirm dialog's
			// bundle.
			int updatePositin = args.getInt("postion");
			if (things != null) {
				application.trackEvent("TreatmentStoreListPage",
						"cancelAddTreatment", things.type + ":"
								+ things.type_id, null);
				ThingsManager.getInstance().deleteThings(context, things);
				// The whole adapter is rebuilt, so the deleted item's check box and the remind
				// count are shown afresh.
				reloadAdapter(updatePositin);
				Toast.makeText(context, "已取消", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void setRefreshResult() {
		// Reports RESULT_OK with refreshFeed set. A later setResult, such as the one in handler
		// message 10001, replaces this result.
		Intent data = new Intent();
		data.putExtra("refreshFeed", true);
		setResult(RESULT_OK, data);
	}

	/** noShowLayout是否关闭自定义方法页面的入口 */
	private void openManagement(boolean noShowLayout) {
		Intent intent = new Intent();
		intent.putExtra("noShowCustomLayout", noShowLayout);
		intent.setClass(context, TreatmentManagementActivity.class);
		// onActivityResult handles request code 10002 by rebuilding the adapter at position 0.
		startActivityForResult(intent, 10002);
	}

	private void reloadAdapter(int position) {
		// Re-reads the stored titles and remind count, attaches a new adapter over the same things
		// list, and scrolls back to the given position.
		localNames = ThingsManager.getInstance().getThingsTitles();
		useMethodNumber.setText(ThingsManager.getInstance()
				.countRemindThings() + "");
		adapter = new ThingsListAdapter();
		methodListView.setAdapter(adapter);
		methodListView.setSelection(position);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public Loader<RESTLoader.RESTResponse> onCreateLoader(int id, Bundle args) {
		// All three loader ids build the same POST RESTLoader from ARGS_URI and ARGS_PARAMS. Null
		// args or any other id returns null.
		if (args != null) {
			Uri action = args.getParcelable("ARGS_URI");
			Bundle params = args.getParcelable("ARGS_PARAMS");
			switch (id) {
			case 1034:
			case 1030:
			case 1035:
				return new RESTLoader(this, RESTLoader.HTTPVerb.POST, action,
						params, false);
			default:
				break;
			}
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<RESTLoader.RESTResponse> loader,
			RESTLoader.RESTResponse restResponse) {
		// A missing or non-200 response shows the empty picture and restores the load-more button.
		// If the failed request was the statistics call made while going home, the page still
		// finishes through message 10001.
		if (loader == null || restResponse == null
				|| restResponse.getCode() != 200) {
			loadingLayout.setVisibility(View.GONE);
			emptyImage
			.setVisibility(View.VISIBLE);
		emptyImage.setBackgroundResource(R.drawable.tip_no_methods);
			loadMoreButton.setVisibility(View.VISIBLE);
			loadingMethodLayout.setVisibility(View.GONE);
			if (loader != null && loader.getId() == 1030 && returningHome) {
				handler.sendEmptyMessage(10001);
			}
		} else {
			String resultContent = restResponse.getData();
			// On success the reply is dispatched by loader id. Search results are passed on only
			// when the status code is "1000"; the same text is parsed twice, once for the status
			// and once as a TreatmentResponse.
			switch (loader.getId()) {
			case 1030:
				if (!TextUtils.isEmpty(resultContent)) {
					ThingsManager.getInstance().applyUseStatistics(
							resultContent);
				}
				if (returningHome) {
					handler.sendEmptyMessage(10001);
				}
				break;
			case 1034:
				ResultContent resultStatus = JsonUtil.getInstance().fromJson(resultContent,
						ResultContent.class);
				if (resultStatus != null && "1000".equals(resultStatus.code)) {
					TreatmentResponse treatmentResponse = JsonUtil.getInstance()
							.fromJson(resultContent, TreatmentResponse.class);
					Message message = new Message();
					message.what = 10000;
					message.obj = treatmentResponse;
					handler.sendMessage(message);
				}
				break;
			case 1035: {
				if (!TextUtils.isEmpty(resultContent)) {
					ThingsDetailRoot thingsDetailRoot = JsonUtil.getInstance()
							.fromJson(resultContent, ThingsDetailRoot.class);
					ThingsDetailSaver.saveDetail(application, thingsDetailRoot);
				}
			}
			break;
			default:
				break;
			}
			// The loader is destroyed after a successful reply, so the result is not delivered
			// again.
			loaderManager.destroyLoader(loader.getId());
		}
	}

	@Override
	public void onLoaderReset(Loader<RESTLoader.RESTResponse> arg0) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only RESULT_OK is handled. A returned custom method marks the result for refresh, and
		// returning from management rebuilds the list.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10004://添加自定义方法
				setRefreshResult();
				break;
			case 10002://进入事务管理界面
				reloadAdapter(0);
				break;
			}
		}
	}

	@Override
	protected void onStart() {
		// The start time resets each time the activity starts, so the duration reported in
		// onDestroy counts from the last start.
		startTime = System.currentTimeMillis();
		application.trackEvent("TreatmentStoreListPage", "enter", fromTarget ? "fromHealthTargetPage" : "fromHomePage", null);
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// 计算页面停留时间（秒）
		startTime = (System.currentTimeMillis() - startTime) / 1000;
		application.trackEvent("TreatmentStoreListPage", "exit",
				startTime + "", null);
		super.onDestroy();
	}

	/**
	 * Reads the activity's things list directly. getCount returns 0 while that list is null or
	 * empty.
	 */
	final class ThingsListAdapter extends BaseAdapter {
		// 健康任务类型适用于全部四个期别
		private ThingsExtend getThingAt(int position) {
			ThingsExtend things = TreatmentStoreListActivity.this.things
					.get(position);
			if ("jiankangrenwu".equals(things.type)){
				things.availablePeriods = new String[4];
				for (int i = 0; i < 4; i++) {
					things.availablePeriods[i] = String.valueOf(i);
				}
			}
			return things;
		}
		@Override
		public final int getCount() {
			return (things == null || things.size() <= 0) ? 0 : things.size();
		}
		
		@Override
		public final Object getItem(int position) {
			return getThingAt(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(final int position, View view, ViewGroup parent) {
			ThingsViewHolder2 myViewHolder = null;
			if (view == null) {
				view = inflater.inflate(R.layout.list_item_addmethod, null);
				myViewHolder = new ThingsViewHolder2(view, application);
				view.setTag(myViewHolder);
			} else {
				myViewHolder = (ThingsViewHolder2) view.getTag();
			}
			// The first row gets the first-item background and the last row the last-item one. A
			// single row counts as first, because position 0 is checked before the last position.
			if (position == 0) {
				view.setBackgroundResource(R.drawable.listview_item_first_bg);
			} else if (position == things.size() - 1) {
				view.setBackgroundResource(R.drawable.listview_item_last_bg);
			} else {
				view.setBackgroundResource(R.drawable.listview_item_bg);
			}
			final ThingsExtend things = getThingAt(position);
			myViewHolder.bind(context, things, currentPeriod);
			// 进入治疗页面
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, TreatmentActivity.class);
					intent.putExtra("scanTreatment", true); // 当前页面为滑屏扫描浏览
					intent.putExtra("things", things);
					startActivity(intent);
				}
			});
			final CheckBox checkBox = myViewHolder.checkBox;
			// The CheckBox has already toggled by the time this runs, so isChecked true means the
			// user asked to add. The toggle is undone, and the row changes only after the dialog
			// result. With 6 or more remind things, OverLimitDialog opens instead; with 5 stored,
			// the alarm dialog still opens.
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickView) {
					int reminderNumber = ThingsManager.getInstance()
							.countRemindThings();
					if (checkBox.isChecked()) {
						checkBox.toggle();
						if (reminderNumber < maxSelected) {
							String addingSource = defaultSource ? "default_add"
									: "type_add";
							application.trackEvent("TreatmentStoreListPage",
									"addTreatment", things.type + ":"
											+ things.type_id, addingSource);
							if ("jiankangrenwu".equals(things.type)){ //健康任务类型是否定时
								things.is_remind = false;
							} else {
								things.is_remind = true;
							}
							// 新增添加事务跟踪
							EventTracker.getInstance().trackEvent(
									"add_new_method");
							// 弹出定时器选择设置
							alarmDialog = new AlarmSetDialog();
							Bundle bundle = new Bundle();
							bundle.putInt("position", position);
							bundle.putSerializable("things", things);
							alarmDialog.setArguments(bundle);
							alarmDialog.show(getSupportFragmentManager(),
									AlarmSetDialog.ACTION);
						} else {
							String addingSource = defaultSource ? "default_add"
									: "type_add";
							application.trackEvent("TreatmentStoreListPage",
									"addTreatmentOverLimit",
									things.type + ":" + things.type_id,
									addingSource);
							new OverLimitDialog().show(
									getSupportFragmentManager(),
									OverLimitDialog.ACTION);
						}
					} else {
						// Restores the checked state. Deletion happens only if the user confirms,
						// and the position travels under the key "postion".
						checkBox.toggle();// 恢复选中状态
						application.trackEvent("TreatmentStoreListPage",
								"removeTreatmentOnList", things.type + ":"
										+ things.type_id, null);
						// 弹出确认取消对话框
						ConfirmDialogFragment cDialog = new ConfirmDialogFragment();
						cDialog.title = getString(
								R.string.makesuredeletemanagement, things.title);
						cDialog.message = "确定要放弃这个方法？";
						Bundle bundle = new Bundle();
						bundle.putInt("postion", position);
						bundle.putSerializable("things", things);
						cDialog.setArguments(bundle);
						cDialog.show(getSupportFragmentManager(),
								ConfirmDialogFragment.TAG);
					}
				}
			});
			return view;
		}


		/**
		 * Converts an adapter position into a child index by subtracting the first visible
		 * position. Example: index 7 with row 5 at the top rebinds child 2. Positions above the
		 * visible range are skipped.
		 */
		public final void updateItem(int index, ThingsExtend things) {
			int visiblePosition = methodListView.getFirstVisiblePosition();
			if (index - visiblePosition >= 0) {
				View view = methodListView
						.getChildAt(index - visiblePosition);
				ThingsViewHolder2 holder = (ThingsViewHolder2) view
						.getTag();
				holder.reset();
				holder.bind(context, things, currentPeriod);
			}

		}
	}
}
