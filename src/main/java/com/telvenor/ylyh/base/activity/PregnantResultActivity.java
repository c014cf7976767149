/*
 * Shows the result screen of the pregnancy-preparation test. On start, a background task
 * summarizes the ids passed in the "select" extra and works out the start and expected dates. On
 * success it fills the review texts, the timeline and an always-expanded list of dimensions with
 * their content items. The fields result, selectedIds, startTime, seedTime and prepareMonthTime
 * are written by that task and read afterwards by the list adapter, the click handlers and
 * updateDisplay. When the date-setting screen returns a new seedTime, onActivityResult redraws the
 * timeline.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.cache.StatusCache;
import com.telvenor.ylyh.base.datamodel.Userybinfo;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.task.BaseAsyncTask;
import com.telvenor.ylyh.base.viewholder.ContentViewHolder;
import com.telvenor.ylyh.base.viewholder.DimensionViewHolder;
import com.telvenor.ylyh.base.model.DimensionResult;
import com.telvenor.ylyh.base.model.PregnantResult;
import com.telvenor.ylyh.base.model.PregnantResultContent;
import com.telvenor.ylyh.base.net.RESTLoader;
import com.telvenor.ylyh.base.pregnant.util.DimensionText;
import com.telvenor.ylyh.base.pregnant.util.PregnantResultManager;
import com.telvenor.ylyh.base.pregnant.util.PregnantSummary;
import com.telvenor.ylyh.base.util.ActivityUtil;
import com.telvenor.ylyh.base.util.DateUtil;
import com.telvenor.ylyh.base.util.DensityUtil;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.view.ExpandableListViewExtend;
import com.telvenor.ylyh.base.view.ScrollViewExtend;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The loader callbacks and OnActionTaken have empty bodies; the screen's data comes only from
 * ResultLoadTask.
 */
public class PregnantResultActivity extends BaseActivity2 implements
		LoaderManager.LoaderCallbacks<RESTLoader.RESTResponse>, View.OnClickListener, BaseDialogFragment.OnActionListener {
	
	/**
	 * Inner task that writes its results into the activity's fields. onSuccess must run after
	 * runTask, because it reads result, startTime and seedTime.
	 */
	private class ResultLoadTask extends
	BaseAsyncTask {
		/**
		 * Computes the summary and the three date strings before any view is touched. A start_time
		 * that does not parse throws ParseException out of this method.
		 */
		@Override
		public Object runTask(Object[] params)
				throws Exception {
			selectedIds = getIntent().getIntegerArrayListExtra(
					"select");
			
			// selectedIds may be null if the extra is absent; it is passed to summarize as is.
			result = PregnantSummary.getInstance().summarize(selectedIds);
			
			userInfo = StatusCache.getInstance().getUserYbInfo();
			Calendar cal = Calendar.getInstance();
			// 没有备孕记录时从今天算起
			if (userInfo != null) {
				// With no user record the calendar keeps the current time, so the prepare month is
				// counted from today.
				cal.setTime(AppConstants.DATE_FORMAT.parse(userInfo.start_time));
			}
			// Adds the summary's number of prepare months to the start date, e.g. a prepareMonth
			// of 3 gives a date three calendar months after start_time.
			cal.add(Calendar.MONTH, result.prepareMonth);				
			prepareMonthTime = AppConstants.DATE_FORMAT.format(cal.getTime());
			if (userInfo != null) {
				startTime = userInfo.start_time;
				// The stored expect_time is used only on the view-results path and only when it is
				// non-empty; otherwise the computed prepare-month date becomes the seed time.
				if (!TextUtils.isEmpty(userInfo.expect_time)&& viewResults) {
					seedTime = userInfo.expect_time;
				}else{
					seedTime = prepareMonthTime;
				}
			}else{
				startTime = AppConstants.DATE_FORMAT.format(new Date());
				seedTime = prepareMonthTime;
			}		
			return super.runTask(params);
		}
		@Override
		public boolean onError(Context context,
				Exception exception) {
			return super.onError((PregnantResultActivity) context, exception);
		}

		/**
		 * Runs after runTask and builds the visible page: review sections are shown only when
		 * their text is non-empty, then come the timeline, the list and the swap from the loading
		 * view to the scroll view.
		 */
		@Override
		public boolean onSuccess(Context context, Object data) {
			PregnantResultActivity ctx = (PregnantResultActivity) context;
			Integer res = (Integer) data;
			if(!TextUtils.isEmpty(result.reviewpregnancy)){
				findViewById(R.id.result_reviewlinear_pregnancy).setVisibility(View.VISIBLE);
				reviewPregnancyView.setText(result.reviewpregnancy);
			}else{
				findViewById(R.id.result_reviewlinear_pregnancy).setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(result.reviewdoctor)){
				findViewById(R.id.result_reviewlinear_doctor).setVisibility(View.VISIBLE);
				reviewDoctorView.setText(result.reviewdoctor);
			}else{
				findViewById(R.id.result_reviewlinear_doctor).setVisibility(View.GONE);
			}
			updateDisplay(startTime,seedTime);
			// The restart button and the yin-yang button are only made visible here; there is no
			// branch that hides them again.
			if(viewResults){
				findViewById(R.id.result_rester).setVisibility(View.VISIBLE);
				findViewById(R.id.resultymbutton).setVisibility(View.VISIBLE);
			}
			
			resultList.setAdapter(new ResultListAdapter());
			// Every group is expanded once after the adapter is set, so each dimension's content
			// shows without a tap.
			for (int i = 0, len = result.dimensionArray.size(); i < len; i++) {
				resultList.expandGroup(i);
			}
			// Returning true consumes the group click, so a user cannot collapse the groups
			// expanded above.
			resultList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					return true;
				}
			});
			loadingView.setVisibility(View.GONE);
			scrollView.setVisibility(View.VISIBLE);
			// Scrolls back to the top, because the list content was filled in while the scroll
			// view was hidden.
			scrollView.smoothScrollTo(0, 0);
			return super.onSuccess(ctx, res);
		}

		/**
		 * Hides the content behind the loading view until onSuccess swaps them back.
		 */
		@Override
		public boolean onPrepare() {
			loadingView.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);

			return true;
		}
	}

	private static final String TAG = LogUtil.getTag(PregnantResultActivity.class);

	LayoutInflater inflater = null;

	/**
	 * Summary produced by ResultLoadTask. It stays null until the task's runTask finishes, and the
	 * adapter and onClick read it after that.
	 */
	PregnantResult result;

	Context context;

	ImageView pointImage; // 红色图片

	LinearLayout backHomeLayout;

	TextView startSeedTimeView;// 开始备孕记录时间

	TextView numDayAfterView;// 又多少天后

	TextView expectTimeView;// 预产期

	TextView bylineTitleView;
	
	ExpandableListViewExtend resultList;
	
	ScrollViewExtend scrollView;

	TextView reviewPregnancyView;// 重温备孕的内容显示

	TextView reviewDoctorView;// 对备孕的小建议的内容显示

	Userybinfo userInfo;

	ArrayList<Integer> selectedIds;

	TextView backHomeButton;

	Button updateChildTimeButton;
	
	// 最新生宝宝时间，预产期
	String seedTime,prepareMonthTime,startTime;

	LinearLayout progressBar;
	
	LinearLayout loadingView;

	/**
	 * Read from the "viewresults" extra. It decides whether a stored expect_time is kept and
	 * whether the bottom back-home layout or the restart buttons show.
	 */
	boolean viewResults;

	boolean startHome;// 由首页过来

	/**
	 * Sets up the header variant from the intent flags, binds every view into fields, and then
	 * starts ResultLoadTask. That task call comes last, because its callbacks use the bound views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pregnantresult);

		ImageView timelineStatusView = (ImageView) findViewById(R.id.timelineStatus);
		timelineStatusView.setVisibility(View.VISIBLE);
		// The first-result flag is checked before the disease-test flag, so if both extras are
		// true the step-4 header wins.
		if (getIntent().getBooleanExtra("isFirstResultStart",
				false)) {
			findViewById(R.id.commonheaderpart).setVisibility(View.VISIBLE);
			// 查看结果设置顶部状态栏
			ActivityUtil.setupIntroHeader(this, 4, false);
			timelineStatusView.setImageResource(R.drawable.x_step4_header);
		} else if (getIntent().getBooleanExtra("isTestDiseaseStart", false)){
			// 从疾病检测完成进入查看结果
			findViewById(R.id.commonheaderpart).setVisibility(View.VISIBLE);
			ActivityUtil.setupIntroHeader(this, 2, true);
			timelineStatusView.setImageResource(R.drawable.x_step2_4_header);
		} else {
			findViewById(R.id.commonheaderpart).setVisibility(View.GONE);
			// Without either flag the shared header is hidden, and the timeline image depends on
			// isBozhong and then on preparePregnancyMode; when neither holds, the image is hidden.
			if(DeviceUtil.isBozhong(application)){
				//已备孕过
				timelineStatusView.setImageResource(R.drawable.x_step4_stage2);
			}else{
				//首次备孕
				if(application.preparePregnancyMode)
					timelineStatusView.setImageResource(R.drawable.x_step4_stage1);
				else
					timelineStatusView.setVisibility(View.GONE);
			}
		}

		context = PregnantResultActivity.this;
		inflater = getLayoutInflater();

		viewResults = getIntent().getBooleanExtra("viewresults", false);// 是否是到查看结果页面
		startHome = getIntent().getBooleanExtra("starthome", false);

		// 设置备孕测试结果的title
		TextView title = (TextView) findViewById(R.id.header_title);
		scrollView =  (ScrollViewExtend) findViewById(R.id.myscorllview);
		title.setText("备孕测试结果");
		// 测试结果列表
		resultList = (ExpandableListViewExtend) findViewById(R.id.result_list);
		//等待动画
		loadingView = (LinearLayout) findViewById(R.id.loadingview);
		reviewPregnancyView = (TextView) findViewById(R.id.result_review_pregnancy);
		reviewDoctorView = (TextView) findViewById(R.id.result_review_doctor);

		backHomeLayout = (LinearLayout) findViewById(R.id.back_home);

		progressBar = (LinearLayout) findViewById(R.id.showprogressbar);
		// 开始备孕记录时间
		startSeedTimeView = (TextView) findViewById(R.id.startseedtime);
		// 又多少天后
		numDayAfterView = (TextView) findViewById(R.id.numdayafter);
		// 预产期
		expectTimeView = (TextView) findViewById(R.id.expecttime);

		pointImage = (ImageView) findViewById(R.id.pregnantresultimg_point);
		// 修改预产期button
		updateChildTimeButton = (Button) findViewById(R.id.updchildtime);
		backHomeButton = (TextView) findViewById(R.id.backhomeoruserbutton);

		// Back-home and view-results are exclusive: the bottom layout shows only when viewResults
		// is false.
		if (viewResults) {
			backHomeLayout.setVisibility(View.GONE);
		} else {
			backHomeLayout.setVisibility(View.VISIBLE);// 在结果页面出现back_home layout；
		}
		// Coming from the home page relabels the bottom button; otherwise the two start-new-life
		// views are shown and the button gets the start-use label.
		if (startHome) {
			backHomeButton.setText(R.string.backhome);
		} else {
			findViewById(R.id.start_new_life).setVisibility(View.VISIBLE);
			findViewById(R.id.start_new_life_f).setVisibility(View.VISIBLE);
			backHomeButton.setText(R.string.startuser);
		}

		// The task is attached to this activity before execute, and the activity is passed as its
		// only parameter.
		ResultLoadTask resultLoadTask = new ResultLoadTask();
		resultLoadTask.attach(this);
		resultLoadTask.execute(new PregnantResultActivity[]{this});
	}
	

	@Override
	public Loader<RESTLoader.RESTResponse> onCreateLoader(int id, Bundle args) {
		return null;
	}

	@Override
	public void onLoadFinished(Loader<RESTLoader.RESTResponse> loader,
			RESTLoader.RESTResponse response) {
	}

	@Override
	public void onLoaderReset(Loader<RESTLoader.RESTResponse> loader) {
	}

	/**
	 * Maps each entry of result.dimensionArray to a group and each content item that
	 * PregnantResultManager returns for that dimension to a child. Positions double as ids, and
	 * hasStableIds is false.
	 */
	final class ResultListAdapter extends BaseExpandableListAdapter{
		private DimensionResult getDimension(int groupPosition){
			// Looks the entry up by index with valueAt, so the group order follows the array's
			// internal index order, not its keys.
			return result.dimensionArray.valueAt(groupPosition);
		}
		private PregnantResultContent getContent(int groupPosition,int childPosition){
			// Fetches the full content list on every call and picks one element; childPosition
			// must be below getChildrenCount for the same group.
			return PregnantResultManager.getInstance().getResultContents(getDimension(groupPosition), context).get(childPosition);
		}
		
		@Override
		public final Object getChild(int groupPosition, int childPosition) {
			return getContent(groupPosition, childPosition);
		}

		@Override
		public final long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public final View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ContentViewHolder holder;
			if(convertView==null){
				// A fresh row is inflated with its view holder stored as the tag; a recycled row
				// reuses that holder.
				convertView = inflater.inflate(R.layout.list_item_pergnant_result, null);
				holder = new ContentViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ContentViewHolder) convertView.getTag();
			}
			PregnantResultContent content = getContent(groupPosition, childPosition);
			DimensionResult dimensionResult = getDimension(groupPosition);
			Context context = PregnantResultActivity.this.context;
			// All three text views are reset to visible first, because a recycled row may have had
			// some of them hidden by an earlier item with empty fields.
			holder.descView.setVisibility(View.VISIBLE);
			holder.titleView.setVisibility(View.VISIBLE);
			holder.adviceView.setVisibility(View.VISIBLE);
			// OTHER and BEAUTIFUL share the green color and dot. A null state leaves whatever
			// color and dot the recycled row had.
			if(dimensionResult.pregnantState!=null){
				switch (dimensionResult.pregnantState) {
				case OTHER:
				case BEAUTIFUL:
					// 其他和最佳类型在界面上显示一样
					holder.titleView.setTextColor(context.getResources().getColor(R.color.greenbeautiful));
					holder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.showpregnantresultdotgreen, 0, 0, 0);
					break;
				case NORMAL:
					holder.titleView.setTextColor(context.getResources().getColor(R.color.yellownormal));
					holder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.showpregnantresultdotyellow, 0, 0, 0);
					break;
				case NEEDATTENTION:
					holder.titleView.setTextColor(context.getResources().getColor(R.color.redneedattention));
					holder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.showpregnantresultdotred, 0, 0, 0);
					break;
				default:
					break;
				}
			}

			if (!TextUtils.isEmpty(content.title)) {
				holder.titleView.setText(content.title);
			} else {
				holder.titleView.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(content.desc)) {

				holder.descView.setText(content.desc);
			} else {
				holder.descView.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(content.advices)) {

				// Advice text is rendered as HTML, while the title and description are set as
				// plain text.
				holder.adviceView.setText(Html.fromHtml(content.advices));
			} else {
				holder.adviceView.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			List<PregnantResultContent> contents = PregnantResultManager.getInstance().getResultContents(getDimension(groupPosition), context);
			// A null or empty content list yields zero children, so a dimension without content
			// shows only its header.
			return contents!=null && contents.size()>0 ? contents.size():0;
		}

		@Override
		public final Object getGroup(int groupPosition) {
			return getDimension(groupPosition);
		}

		@Override
		public final int getGroupCount() {
			return result.dimensionArray.size();
		}

		@Override
		public final long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public final View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			DimensionViewHolder holder;
			if(convertView==null){
				convertView = inflater.inflate(R.layout.list_header_pregnant_result, null);
				holder = new DimensionViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (DimensionViewHolder) convertView.getTag();
			}
			DimensionResult result = getDimension(groupPosition);
			Context context = PregnantResultActivity.this.context;
			String suid = application.user.suid;
			// The status label follows the state: OTHER gets an empty label in the best-status
			// color, and a null state leaves the recycled row's label unchanged.
			if(result.pregnantState!=null){
				switch (result.pregnantState) {
				case OTHER:
					holder.statusView.setText("");
					holder.statusView.setTextColor(context.getResources().getColor(R.color.beststatus));
					break;
				case BEAUTIFUL:
					holder.statusView.setText("最佳状态");
					holder.statusView.setTextColor(context.getResources().getColor(R.color.beststatus));
					break;
				case NORMAL:
					holder.statusView.setText("无需担忧");
					holder.statusView.setTextColor(context.getResources().getColor(R.color.normalstatus));
					break;
				case NEEDATTENTION:
					holder.statusView.setText("需要关注");
					holder.statusView.setTextColor(context.getResources().getColor(R.color.needlookstatus));
					break;
				default:
					break;
				}
			}
			String name = DimensionText.dimensionLabel(result,context);
			if(DimensionText.dimensionName(result.dimension, context).equals(context.getString(R.string.xpeanutmenstruation))){
				TextUtils.equals(suid, "t1001");
			}
			holder.nameView.setText(name);
			
			return convertView;
		}

		@Override
		public final boolean hasStableIds() {
			return false;
		}

		@Override
		public final boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
		
	}

	/**
	 * Fills the start date, the expected date, the days-remaining label and the horizontal
	 * position of the red dot on the timeline. It is called from onSuccess and again after the
	 * date-setting screen returns. Any parse failure is logged and stops the update partway.
	 */
	private void updateDisplay(String aStartTime,String aSeedTime) {
		try {
			Date startDate = AppConstants.DATE_FORMAT.parse(aStartTime);
			Date bornDate = new Date();
			// Elapsed days between the start and now; a negative value is clamped to zero below.
			double differenceDayAfter = DateUtil.daysBetween(bornDate, startDate);

			bylineTitleView = (TextView) findViewById(R.id.bylinetitle);
			if (differenceDayAfter < 0) {// 开始时间晚于当前时间
				differenceDayAfter = 0;
			}
			Date d = AppConstants.DATE_FORMAT.parse(aStartTime);
			startSeedTimeView.setText(AppConstants.DISPLAY_DATE_FORMAT.format(d));
			if (!TextUtils.isEmpty(aSeedTime)) {
				Date seedDate = AppConstants.DATE_FORMAT.parse(aSeedTime);// 宝宝时间

				// Days from now until the seed date plus one. The label is hidden when that is not
				// positive or when the seed date is today, so only future dates show "N 天后".
				int numDayAfter = DateUtil.daysBetween(seedDate, new Date()) + 1;
				if (numDayAfter <= 0
						|| aSeedTime.equals(AppConstants.DATE_FORMAT.format(new Date()))) {
					numDayAfterView.setVisibility(View.INVISIBLE);
				} else {
					numDayAfterView.setVisibility(View.VISIBLE);
					String day = "天后";
					numDayAfterView.setText(numDayAfter + day);
				}

				expectTimeView.setText(AppConstants.DISPLAY_DATE_FORMAT.format(seedDate));

				// Total span in days from the start to the seed date, clamped at zero, which
				// serves as the denominator of the progress ratio.
				double differenceDay = DateUtil.daysBetween(
						AppConstants.DATE_FORMAT.parse(aSeedTime), AppConstants.DATE_FORMAT.parse(aStartTime));
				if (differenceDay < 0) {
					differenceDay = 0;
				}

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				double daynum = 0;// 表示小红点在灰色部分多长

				ImageView isSeedStatuspinkbg = (ImageView) findViewById(R.id.isSeedStatuspinkbg);
				ImageView isbyStatuspinkbg = (ImageView) findViewById(R.id.isbyStatuspinkbg);// 粉色背景条
				TextView bozhongqititle = (TextView) findViewById(R.id.bozhongqititle);
				
				// On the isBozhong path the dot sits at a fixed 250dp with both markers full; the
				// days label and change-date button are hidden.
				if(DeviceUtil.isBozhong(application)){
					//已备孕过
					daynum = DensityUtil.dip2px(context, 250.0F);
					isSeedStatuspinkbg.setImageResource(R.drawable.ix_step4_dot_full);
					isbyStatuspinkbg.setImageResource(R.drawable.ix_step4_dot_full);
					bylineTitleView.setVisibility(View.VISIBLE);
					numDayAfterView.setVisibility(View.INVISIBLE);
					bozhongqititle.setVisibility(View.INVISIBLE);
					updateChildTimeButton.setVisibility(View.GONE);
					bylineTitleView.setVisibility(View.VISIBLE);
				}else{
					//首次备孕
					if (AppConstants.DATE_FORMAT.parse(aSeedTime).compareTo(new Date()) <= 0) {
						// The seed date is now or past, so the dot goes to a fixed position just
						// past the 175dp end of the track.
						int tempnum = DensityUtil.dip2px(context, 175.0F);
						daynum = tempnum + 5;

						bylineTitleView.setVisibility(View.VISIBLE);
					} else {
						// The dot moves along a 150dp track by the ratio of elapsed to total days,
						// offset by 25dp minus 5px. For example, with 30 of 90 days elapsed and
						// dip2px giving 300 and 50, the margin is 300 × 0.333 + 50 − 5 = 145px.
						int totalPix = DensityUtil.dip2px(context, 150.0F);// 总长度
						double percent = 0;
						// A zero span puts the dot at the end (ratio 1), while zero elapsed days
						// puts it at the start. The span test comes first, which also avoids
						// dividing by zero.
						if (differenceDay == 0) {
							percent = 1;
						} else {
							if (differenceDayAfter == 0) {
								percent = 0;
							} else {
								percent = differenceDayAfter / differenceDay;
							}
						}

						double num = totalPix * percent;
						daynum = num + DensityUtil.dip2px(context, 25.0F) - 5;						
					}
					isSeedStatuspinkbg.setImageResource(R.drawable.ix_step4_dot_empty);
					isbyStatuspinkbg.setImageResource(R.drawable.ix_step4_dot_full);
					updateChildTimeButton.setVisibility(View.VISIBLE);
					bozhongqititle.setVisibility(View.VISIBLE);
					bylineTitleView.setVisibility(View.INVISIBLE);
				}
				// The computed offset is truncated to whole pixels and applied as the dot's left
				// margin through fresh layout params.
				params.leftMargin = (int) daynum;
				pointImage.setLayoutParams(params);
			}
		} catch (ParseException e) {
			Log.e(TAG, e.getLocalizedMessage());
		}
	}

	/**
	 * Dispatches on the clicked view's id. The change-date button hands state to
	 * SettingseedtimeActivity, and both the back-home and restart views close with RESULT_OK.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ylyhTest) {// 阴阳平衡测试
			Intent intent = new Intent(this, YMFirstTestListActivity.class);
			startActivityForResult(intent, 1002);
		} else if (id == R.id.updchildtime) {// 重新生成预产期
			Intent prepareintent = new Intent();
			
			// The summary and selection go through static fields of SettingseedtimeActivity, while
			// the two date strings go as extras. The new date comes back in onActivityResult under
			// request code 1004.
			SettingseedtimeActivity.pregnantResult=result;	
			SettingseedtimeActivity.selectedIds = selectedIds;// 选择列表
			prepareintent.putExtra("prepareSeedTime",seedTime);
			prepareintent.putExtra("prepareMonthtime",prepareMonthTime);
			prepareintent.setClass(PregnantResultActivity.this, SettingseedtimeActivity.class);
			
			startActivityForResult(prepareintent,1004);
			overridePendingTransition(R.anim.umeng_socialize_slide_in_from_bottom, 0);
		} else if (id == R.id.header_btn_left) {
			finish();
		} else if (id == R.id.back_home) {
			// Shows the progress layout and hides the button before finishing, then records one of
			// two analytics events depending on the "isStart" extra.
			progressBar.setVisibility(View.VISIBLE);
			backHomeButton.setVisibility(View.GONE);

			if (DeviceUtil.isStatEnabled(context)) {
				if(getIntent().getBooleanExtra("isStart", false)){
					MobclickAgent.onEvent(this, "NEWX006-105");
				}else{
					MobclickAgent.onEvent(this, "X006-105");
				}
			}
			// The chosen seed date is stored as the expect time only when preparePregnancyMode is
			// off.
			if(!application.preparePregnancyMode)
				StatusCache.getInstance().setExpectTime(seedTime);

			setResult(RESULT_OK);
			finish();
		} else if (id == R.id.result_rester) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Only RESULT_OK answers are handled. Code 1004 with data redraws the timeline with the
	 * returned date, keeping the old startTime.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case 1004:// 选择预产期
				if (data != null) {//选择预产期回来的
					scrollView.smoothScrollTo(0, 0);
					seedTime = data.getStringExtra("prepareSeedTime");
					updateDisplay(startTime, seedTime);
				}
				break;
			// Any other request code, such as 1002 from the test list, closes this screen with
			// RESULT_OK as well.
			default:
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
			
	}
	
	// 页面停留时间统计
	long startMillis=0;

	/**
	 * Records the time of entry so onDestroy can report how long the screen stayed in use.
	 */
	@Override
	protected void onStart() {
		startMillis=System.currentTimeMillis();
		application.trackEvent("PregnantResultActivity", "enter", "other", null);
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Turns startMillis into whole seconds since the last onStart, and reports it with the
		// exit event.
		startMillis=(System.currentTimeMillis()-startMillis)/1000;
		application.trackEvent("PregnantResultActivity", "exit", String.valueOf(startMillis), null);
		super.onDestroy();
	}

	@Override
	public void OnActionTaken(Bundle arg0, String arg1) {
	}	
}
