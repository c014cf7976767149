/*
 * Shows the user's review items as an always-expanded grouped list under a greeting title.
 * onCreate picks the data from application.preparePregnancyMode: when it is set, "matter" groups
 * are loaded and the title uses the nickname, plus the saved start date when
 * DeviceUtil.isPregnant() is false; otherwise "tag" groups are loaded with a nickname-only title.
 * When groups load, MattersReviewAdapter reads the shared groupedRecords; when none do, an
 * empty-state text replaces the list. The two top buttons start test or target screens by request
 * code, and onActivityResult either chains on to the test list or finishes with RESULT_OK. onStart
 * and onDestroy pass enter and exit events, with the seconds spent, to application.trackEvent.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.cache.AppEventBus;
import com.telvenor.ylyh.base.cache.StatusCache;
import com.telvenor.ylyh.base.datamodel.MattersandtagReview;
import com.telvenor.ylyh.base.datamodel.Userybinfo;
import com.telvenor.ylyh.base.datamodel.Userybtest;
import com.telvenor.ylyh.base.holder.GroupViewHolder;
import com.telvenor.ylyh.base.holder.ReviewItemViewHolder;
import com.telvenor.ylyh.base.util.DateUtil;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.MattersAndTagReviewHelper;
import com.telvenor.ylyh.base.view.ExpandableListViewExtend;
import com.telvenor.ylyh.base.view.ScrollViewExtend;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * 宜忌总结界面
 * 
 */
public class MattersandtagReviewActivity extends BaseActivity2 implements
		View.OnClickListener {

	private static final String TAG = LogUtil
			.getTag(MattersandtagReviewActivity.class);
	ExpandableListViewExtend listView;
	
	/**
	 * Keyed groups from MattersAndTagReviewHelper; the adapter walks them by index through keyAt,
	 * so groups appear in ascending key order. Null or empty selects the empty-state view.
	 */
	SparseArray<List<MattersandtagReview>> groupedRecords;
	MattersReviewAdapter adapter;

	Context context;
	LayoutInflater inflater;
	
	/**
	 * Width handed to each GroupViewHolder; it is set once in onCreate and is not recomputed after
	 * that.
	 */
	int itemWidth;
	
	/**
	 * Set to the wall clock in onStart; onDestroy overwrites it with the elapsed seconds it
	 * reports.
	 */
	long startTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mattersandtag_review);
		context = this;
		
		TextView header_title = (TextView) findViewById(R.id.header_title);
		header_title.setText("我的努力总结");
		
		ScrollViewExtend myscorllview = (ScrollViewExtend) findViewById(R.id.myscorllview);
		
		TextView mattersusertitle = (TextView) findViewById(R.id.mattersusertitle);
		Userybinfo saveYBInfo = StatusCache.getInstance().getUserYbInfo();
		
		// 1.4/2.4 of the display width, truncated to int; for example, a 1080 px wide display
		// gives 630.
		itemWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() * (1.4 / 2.4));

		listView = (ExpandableListViewExtend) findViewById(R.id.mattersReviewlistview);
		inflater = getLayoutInflater();
		
		//隐藏最上面两个选项按钮
		if (DeviceUtil.shouldHideTestButtons()) {
			findViewById(R.id.selectmytartgetagain).setVisibility(
					View.GONE);
			findViewById(R.id.selectmyymtest).setVisibility(View.GONE);
		}
		
		//加载宜忌数据
		if (application.preparePregnancyMode) {
			groupedRecords = MattersAndTagReviewHelper.loadReviewGroups(application,"matter");
			
			// Inside this mode DeviceUtil.isPregnant() selects the short nickname-only title;
			// otherwise the title counts days since the saved start_time.
			if (DeviceUtil.isPregnant()) {
				String name = application.user.nickname;
				// An empty or null nickname falls back to a fixed placeholder name; each title
				// branch repeats this fallback.
				if (TextUtils.isEmpty(name)) {
					name = "未注册的姑娘";
				}
				mattersusertitle.setText(Html
						.fromHtml(name+"，来看看你所付出的努力吧。"));
			}else {
				try {
					// start_time is parsed with DATE_FORMAT and reformatted with START_DATE_FORMAT
					// for display; a parse failure jumps to the catch, and the title keeps the
					// text from the layout.
					String start_time = AppConstants.START_DATE_FORMAT.format(AppConstants.DATE_FORMAT
							.parse(saveYBInfo.start_time));
					// Adding one makes the start day count as day 1: if daysBetween gives 0, days
					// is "1" and the first-day message is used; if it gives 9, the title reports
					// 10 days.
					String days = String.valueOf(DateUtil.daysBetween(
							new Date(), AppConstants.DATE_FORMAT
									.parse(saveYBInfo.start_time)) + 1);
					
					if (days.equals("1")) {
						mattersusertitle.setText("今天是你第一天备孕，来看看你所付出的努力吧。");
					}else {
						String name = application.user.nickname;
						if (TextUtils.isEmpty(name)) {
							name = "未注册的姑娘";
						}
						// Html.fromHtml turns the font tags into colored spans around the start
						// date and the day count.
						mattersusertitle.setText(Html
								.fromHtml(name+"，自<font color=\"#FF7272\">"
										+ start_time
										+ "</font>以来，你已经备孕<font color=\"#FF7272\">"
										+ days + "</font>天，来看看你所付出的努力吧。"));
					}
				} catch (ParseException e) {
					// 开始时间无法解析时不设置标题
				}
			}
		} else {
			groupedRecords = MattersAndTagReviewHelper.loadReviewGroups(application,"tag");
			// Outside this mode the title is forced visible and the divider line is hidden.
			mattersusertitle.setVisibility(View.VISIBLE);
			View titleline = findViewById(R.id.titleline);
			titleline.setVisibility(View.GONE);
			String name = application.user.nickname;
			if (TextUtils.isEmpty(name)) {
				name = "未注册的姑娘";
			}
			mattersusertitle.setText(Html
					.fromHtml(name +"，来看看你为健康所付出的努力吧。"));
		}

		// No adapter is attached when the helper returns null or no groups; the empty-state text
		// is shown and the list hidden.
		if (groupedRecords != null && groupedRecords.size() > 0) {
			adapter = new MattersReviewAdapter();
			listView.setAdapter(adapter);


			// Every group is expanded up front, because the click listener below stops the user
			// from toggling them.
			final int count = groupedRecords.size();
			for (int i = 0; i < count; i++) {
				listView.expandGroup(i);
			}
			listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent,
						View v, int groupPosition, long id) {
					// Returning true consumes the click, so ExpandableListView does not run its
					// own collapse or expand.
					return true;
				}
			});
		} else {
			TextView mattersandtagnothing = (TextView) findViewById(R.id.mattersandtagnothing);
			mattersandtagnothing.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		//滚动到顶部
		myscorllview.smoothScrollTo(0, 0);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.header_btn_left) {
			finish();
		} else if (id == R.id.selectmytartgetagain) {

			// clear_method=true goes to the target screen; request 10003 finishes this screen once
			// that screen returns RESULT_OK.
			Intent intent = new Intent();
			intent.putExtra("clear_method", true);
			intent.setClass(context, HealthTargetActivity.class);
			startActivityForResult(intent, 10003);
		} else if (id == R.id.selectmyymtest) {

			// In pregnancy-prep mode with a saved test and no selections held by the event bus, the
			// saved test is reopened with its parsed selections. Every other case starts a new test.
			int[] seletes = AppEventBus.getInstance().getSelections();
			Userybtest saveuserybtest = StatusCache.getInstance().getUserYbTest();
			if (application.preparePregnancyMode && saveuserybtest != null
					&& (seletes == null || seletes.length == 0)) {
				Intent mintent = new Intent();
				mintent.putExtra("viewresults", true);
				mintent.putExtra("select",
						DeviceUtil.toIntegerList(saveuserybtest.detail));
				mintent.setClass(context,
						MyDiagnosisPageActivity.class);
				startActivityForResult(mintent, 10000);
			} else {
				// A new test in this mode uses request 10000, whose OK result then opens
				// YMFirstTestListActivity.
				if (application.preparePregnancyMode) {
					startActivityForResult(new Intent(
							MattersandtagReviewActivity.this,
							PregnantDiseaseTestActivity.class), 10000);
				} else {
					String ymtype = application.user.ymType;
					// With no ymType stored, the first test list opens directly as 10001, which
					// finishes on OK; otherwise the result screen opens as 10002, which chains on
					// to the test list.
					if (TextUtils.isEmpty(ymtype)) {
						startActivityForResult(new Intent(context,
								YMFirstTestListActivity.class), 10001);
					} else {
						startActivityForResult(new Intent(context,
								YMResultActivity.class), 10002);
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result leaves this screen open and unchanged.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		// Requests 10000 and 10002 chain on to YMFirstTestListActivity. Requests 10001, 10003 and 10004
		// finish with RESULT_OK so the caller sees the completed flow.
		case 10000:
			startActivityForResult(new Intent(this,
					YMFirstTestListActivity.class), 10004);
			return;
		case 10001:
			setResult(RESULT_OK);
			finish();
			return;
		case 10002:
			startActivityForResult(new Intent(context,
					YMFirstTestListActivity.class), 10001);
			return;
		case 10003:
			setResult(RESULT_OK);
			finish();
			return;
		case 10004:
			setResult(RESULT_OK);
			finish();
			return;
		default:
			break;
		}

	}

	/**
	 * Each group is one key of groupedRecords; its header is bound from the key, and its single
	 * child row receives that group's whole record list.
	 */
	final class MattersReviewAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Because each group reports one child, only childPosition 0 is requested, which
			// returns the group's first record.
			return getGroupItems(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ReviewItemViewHolder reviewItemViewHolder;
			// Row views are recycled through the holder kept in the tag; only a fresh inflate
			// creates a holder.
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.list_item_mattersreview, null);
				reviewItemViewHolder = new ReviewItemViewHolder(convertView,
						inflater);
				convertView.setTag(reviewItemViewHolder);
			} else {
				reviewItemViewHolder = (ReviewItemViewHolder) convertView
						.getTag();
			}
			List<MattersandtagReview> childItems = getGroupItems(groupPosition);
			// The holder gets the entire group list, not one record, which is why getChildrenCount
			// reports a single row.
			reviewItemViewHolder.bind(context, childItems);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// 此处返回列表项个数
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return getGroupItems(groupPosition);
		}

		/**
		 * Maps a list position, from 0 to size()-1, to the SparseArray entry at that index.
		 */
		private List<MattersandtagReview> getGroupItems(int groupPosition) {
			return groupedRecords
					.get(groupedRecords.keyAt(groupPosition));
		}

		@Override
		public int getGroupCount() {
			// 此处返回列表组数
			return groupedRecords.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder groupViewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.list_group_mattersandtag, null);
				groupViewHolder = new GroupViewHolder(convertView,
						itemWidth);
				convertView.setTag(groupViewHolder);
			} else {
				groupViewHolder = (GroupViewHolder) convertView.getTag();
			}
			// The header is bound with the key itself, not with its records.
			groupViewHolder.bind(context, groupedRecords.keyAt(groupPosition));
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

	}

	@Override
	protected void onStart() {
		startTime = System.currentTimeMillis();
		// Each onStart resets the timer, so returning from another screen restarts the count.
		application.trackEvent("MattersandtagReview","enter","other",null);
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		long endTime = System.currentTimeMillis();
		// Whole seconds by integer division; for example, 125400 ms gives 125.
		startTime = (endTime - startTime)/1000;
		application.trackEvent("MattersandtagReview","exit",String.valueOf(startTime),null);
		super.onDestroy();
	}
}
