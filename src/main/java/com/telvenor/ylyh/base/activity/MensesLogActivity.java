/*
 * Builds a month-grouped log of menstrual periods from the current user's records and shows it in
 * a pinned-header expandable list. queryMensesRecords fetches status 1, 2 and 3 records, newest
 * first. onCreate then derives integer keys counting down from the newest record's key to the
 * oldest's, and for each key replays all records to compute every period's length and its gap to
 * the next newer period, keeping only the entries whose start falls in that key. Keys that gain
 * entries go into sectionKeys and monthlyRecords, which MensesLogAdapter reads by group position.
 * Any exception while building stops the work, and the list shows what was gathered before it;
 * onStart and onDestroy report entry and seconds spent.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.datamodel.Menseslog;
import com.telvenor.ylyh.base.datamodel.Record;
import com.telvenor.ylyh.base.util.DateUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.view.PinnedHeaderListView;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MensesLogActivity extends BaseActivity2 implements
		View.OnClickListener {

	private static final String TAG = LogUtil.getTag(MensesLogActivity.class);
	PinnedHeaderListView listView;
	/**
	 * Every candidate key, from newest to oldest, as decimal strings; many can end up with no
	 * entries.
	 */
	List<String> monthKeys;
	/**
	 * Only the keys that produced entries, in the same descending order; group position i maps to
	 * sectionKeys.get(i).
	 */
	List<String> sectionKeys;
	/**
	 * Entries per section key; its size is the group count, and it stays empty if building fails
	 * before any key is filled.
	 */
	Map<String, List<Menseslog>> monthlyRecords = new HashMap<String, List<Menseslog>>();

	private LayoutInflater inflater;

	Context context;
	
	long startTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menseslog);
		TextView header_title = (TextView) findViewById(R.id.header_title);
		header_title.setText(R.string.mymenseslog);
		this.context = this;
		inflater = getLayoutInflater();

		String displayDataString = null;
		String mensesLong = null;
		String periodLong = null;
		String displayMonth = null;

		try {
			// With no records, records.size() or get(0) throws, and the catch below leaves the log
			// empty.
			List<Record> records = queryMensesRecords();

			int recordCount = records.size();

			// Newest-first order makes record 0 give the largest key and the last record the
			// smallest; each key is the GROUP_KEY_FORMAT text read as an int.
			int firstMonth = Integer.valueOf(AppConstants.GROUP_KEY_FORMAT.format(AppConstants.DATE_FORMAT
					.parse(records.get(0).date)));
			int lastMonth = Integer.valueOf(AppConstants.GROUP_KEY_FORMAT.format(AppConstants.DATE_FORMAT
					.parse(records.get(recordCount - 1).date)));
			// For example, keys 5 and 2 give a span of 3 and the four keys 5, 4, 3 and 2; a span
			// of 0 or less yields only the first key.
			int monthSpan = firstMonth - lastMonth;

			monthKeys = new ArrayList<String>(monthSpan + 1);
			if (monthSpan > 0) {
				for (int i = 0; i < (monthSpan + 1); i++) {
					monthKeys.add(String.valueOf(firstMonth - i));
				}
			} else {
				monthKeys.add(String.valueOf(firstMonth));
			}

			// Pass state carried from newer to older records: the pending end date, the current
			// start, and the start of the next newer period.
			String periodEndDate = null, periodStartDate = null, laterStartDate = null;
			sectionKeys = new ArrayList<String>();
			monthlyRecords = new HashMap<String, List<Menseslog>>(
					monthKeys.size());
			// Each key replays every record; entries are built for all periods but added only when
			// their start falls in this key.
			for (String monthKey : monthKeys) {
				List<Menseslog> menseslist = new ArrayList<Menseslog>();
				for (int i = 0; i < recordCount; i++) {
					Record record = records.get(i);
					int menseslong ;
					int periodlong;
					// Records come newest first. Status 2, a period's end, is only remembered.
					// Status 1, its start, closes the span with that end. Status 3 is a one-day
					// span with no end needed.
					switch (record.ymStatus) {
					case 1:
						menseslong = 0;
						periodlong = 0;
						periodStartDate = record.date;
						if (!TextUtils.isEmpty(periodEndDate)) {
							// Adding one counts both ends, so a start and an end three days apart
							// give 4 days. No entry is made unless a status-2 end is pending.
							menseslong = DateUtil.daysBetween(
									periodEndDate, record.date, AppConstants.DATE_FORMAT) + 1;
						}
						if (!TextUtils.isEmpty(laterStartDate)) {
							// This is the distance to the later period's start. "-" is shown
							// when there is no later start or the distance is not positive.
							periodlong = DateUtil.daysBetween(
									laterStartDate, record.date, AppConstants.DATE_FORMAT);
						}
						if (menseslong > 0) {
							Menseslog menseslog = new Menseslog();
							displayDataString = AppConstants.LOG_DATE_FORMAT
									.format(AppConstants.DATE_FORMAT.parse(periodStartDate));
							mensesLong = String.valueOf(menseslong);
							if (periodlong > 0) {
								periodLong = String.valueOf(periodlong);
							} else {
								periodLong = "-";
							}
							displayMonth = AppConstants.GROUP_KEY_FORMAT.format(AppConstants.DATE_FORMAT
									.parse(periodStartDate));
							// The entry's key comes from its start date in the same format used to
							// build monthKeys, so string equality places it in its section.
							if (monthKey.equals(displayMonth)) {
								menseslog.displayDataString = displayDataString;
								menseslog.mensesLong = mensesLong;
								menseslog.periodLong = periodLong;
								menseslist.add(menseslog);
							}

						}
						// Clearing the end keeps an older status-1 record from reusing this
						// span's end date.
						laterStartDate = periodStartDate;
						periodEndDate = null;
						break;
					case 2:
						periodEndDate = record.date;
						break;
					// No pending end is consulted here, and the entry is always built; any pending
					// end is dropped at the end of the case.
					case 3:
						periodStartDate = record.date;
						menseslong = 1;
						periodlong = 0;
						if (!TextUtils.isEmpty(laterStartDate)) {
							periodlong = DateUtil.daysBetween(
									laterStartDate, record.date, AppConstants.DATE_FORMAT);
						}
						Menseslog menseslog = new Menseslog();
						displayDataString = AppConstants.LOG_DATE_FORMAT
								.format(AppConstants.DATE_FORMAT.parse(periodStartDate));
						mensesLong = String.valueOf(menseslong);
						if (periodlong > 0) {
							periodLong = String.valueOf(periodlong);
						} else {
							periodLong = "-";
						}
						displayMonth = AppConstants.GROUP_KEY_FORMAT.format(AppConstants.DATE_FORMAT
								.parse(periodStartDate));
						if (monthKey.equals(displayMonth)) {
							menseslog.displayDataString = displayDataString;
							menseslog.mensesLong = mensesLong;
							menseslog.periodLong = periodLong;
							menseslist.add(menseslog);
						}
						laterStartDate = periodStartDate;
						periodEndDate = null;
						break;
					}
				}
				// Keys with no entry are left out of both sectionKeys and monthlyRecords, so they
				// get no header.
				if (menseslist.size() > 0) {
					sectionKeys.add(monthKey);
					monthlyRecords.put(monthKey, menseslist);
				}
			}
		} catch (Exception e) {
			// 数据无法读取或解析时不显示记录
		}

		listView = (PinnedHeaderListView) findViewById(R.id.mensesloglist_test);

		View header = inflater.inflate(R.layout.list_header_menseslog,
				listView, false);
		// The pinned header is the same header layout that the adapter's group views use.
		listView.setPinnedHeaderView(header);

		MensesLogAdapter adapter = new MensesLogAdapter();
		View item = inflater.inflate(R.layout.list_item_menseslog, null);
		// An extra list_item_menseslog row is added as a list header above the groups.
		listView.addHeaderView(item);

		// The column captions are set in gray at size 16 on the first views with these ids found
		// in the activity.
		TextView firstcolumn = (TextView) findViewById(R.id.first_column);
		TextView secondcolumn = (TextView) findViewById(R.id.second_column);
		TextView third_column = (TextView) findViewById(R.id.third_column);
		firstcolumn.setText("月经开始时间");
		firstcolumn.setTextSize(16);
		secondcolumn.setText("经期天数");
		secondcolumn.setTextSize(16);
		third_column.setText("周期天数");
		third_column.setTextSize(16);
		int color = context.getResources().getColor(R.color.gray);
		firstcolumn.setTextColor(color);
		secondcolumn.setTextColor(color);
		third_column.setTextColor(color);

		
		// No expand arrows are drawn, and the listener below consumes group clicks so the groups
		// stay open.
		listView.setGroupIndicator(null);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent,
					View v, int groupPosition, long id) {
				return true;
			}
		});
		
		listView.setAdapter(adapter);

		// Expands every group; the bound is the number of sections, which is the adapter's group
		// count.
		for (int i = 0; i < monthlyRecords.size(); i++) {
			listView.expandGroup(i);
		}

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.header_btn_left) {
			finish();
		}
	}

	/**
	 * 查询当前用户状态为1、2、3的记录，按日期倒序
	 */
	private List<Record> queryMensesRecords() {
		List<Record> records = null;
		try {
			List<Integer> statuses = new ArrayList<Integer>(3);
			statuses.add(1);
			statuses.add(2);
			statuses.add(3);

			Where<Record, String> where;
			// Filters to statuses 1 to 3, the user's suid and a date not equal to "0", then orders
			// by the date column descending, which the build loop treats as newest first.
			QueryBuilder<Record, String> qb = application.dbHelper.getRecordDao()
					.queryBuilder();
			where = qb.where();
			where.in("ymStatus", statuses).and()
					.eq("uid", application.user.suid).and()
					.ne("date", "0");
			qb.orderBy("date", false);

			records = qb.query();
			if (records == null) {
				records = null;
			}
		} catch (SQLException e) {
			// A SQL failure returns null; the caller's records.size() then throws, and its catch
			// leaves the log empty.
			records = null;
		}
		return records;
	}

	/**
	 * Groups map to sectionKeys by position and children to that section's entries in
	 * monthlyRecords; getHeaderState and configureHeader feed PinnedHeaderListView.
	 */
	final class MensesLogAdapter extends BaseExpandableListAdapter implements
			PinnedHeaderListView.PinnedHeaderAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return monthlyRecords.get(sectionKeys.get(groupPosition)).get(
					childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			// A new row is inflated on each call; convertView is not reused.
			View item = inflater.inflate(R.layout.list_item_menseslog, null);

			TextView firstcolumn = (TextView) item
					.findViewById(R.id.first_column);
			TextView secondcolumn = (TextView) item
					.findViewById(R.id.second_column);
			TextView tv_mesences_period_day = (TextView) item
					.findViewById(R.id.third_column);
			TextView str_days = (TextView) item.findViewById(R.id.str_days);
			TextView str_days_1 = (TextView) item.findViewById(R.id.str_days_1);

			// The day-unit labels are made visible for data rows.
			str_days.setVisibility(View.VISIBLE);
			str_days_1.setVisibility(View.VISIBLE);

			firstcolumn.setText(monthlyRecords.get(sectionKeys.get(groupPosition))
					.get(childPosition).displayDataString);
			secondcolumn.setText(monthlyRecords.get(
					sectionKeys.get(groupPosition)).get(childPosition).mensesLong);
			tv_mesences_period_day.setText(monthlyRecords.get(
					sectionKeys.get(groupPosition)).get(childPosition).periodLong);
			return item;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return monthlyRecords.get(sectionKeys.get(groupPosition)).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return monthlyRecords.get(sectionKeys.get(groupPosition));
		}

		@Override
		public int getGroupCount() {
			return monthlyRecords.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View header = inflater
					.inflate(R.layout.list_header_menseslog, null);
			TextView text_title = (TextView) header
					.findViewById(R.id.text_title);
			text_title.setText(sectionKeys.get(groupPosition));
			return header;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		@Override
		public int getHeaderState(int section, int position) {
			// Returns 0 when there is no section, 2 on a section's last child and 1 otherwise; for
			// example, in a section with 3 entries, position 2 returns 2.
			if (section == -1) {
				return 0;
			} else if (position == getChildrenCount(section) - 1) {
				return 2;
			} else {
				return 1;
			}

		}

		@Override
		public void configureHeader(View header, int pos) {
			TextView text_title = (TextView) header
					.findViewById(R.id.text_title);
			// The pinned header shows the key of the section at pos.
			String key = sectionKeys.get(pos);
			text_title.setText(key);
			text_title.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStart() {
		startTime = System.currentTimeMillis();
		application.trackEvent("PeriodLogPage","enter","other",null);
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		long endTime = System.currentTimeMillis();
		// Whole elapsed seconds since the last onStart are stored back into startTime before
		// reporting.
		startTime = (endTime - startTime)/1000;
		application.trackEvent("PeriodLogPage","exit",String.valueOf(startTime),null);
		super.onDestroy();
	}
}
