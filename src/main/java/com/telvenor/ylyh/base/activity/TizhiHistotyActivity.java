/*
 * Queries the database once in onCreate for the signed-in user's records of test type 0 and shows
 * them in a ListView. An inner adapter reads the shared testRecords list. A tap sends that
 * record's code and parsed score, with two flags, to YMResultActivity.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.datamodel.MyTestRecord;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.TizhiNameUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * History of the user's menstrual-type tests (MyTestRecord, testType 0), newest first. A row opens
 * its result in YMResultActivity.
 */
public class TizhiHistotyActivity extends BaseActivity2 implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = LogUtil.getTag(TizhiHistotyActivity.class);
	/**
	 * Starts empty, so a failed query leaves an empty list and the empty view is shown rather than
	 * a crash.
	 */
	List<MyTestRecord> testRecords = new ArrayList<MyTestRecord>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tizhihistory);
		((TextView) findViewById(R.id.header_title)).setText(R.string.tizhihistory);
		try {
			// Filters on uid equal to the current user's suid and on testType 0. The false
			// argument to orderBy sorts testTime descending.
			testRecords = application.dbHelper.getMyTestRecordDao().queryBuilder()
					.orderBy("testTime", false).where().eq("uid", application.user.suid).and()
					.eq("testType", 0).query();
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getLocalizedMessage());
		}
		ListView listView = (ListView) findViewById(R.id.tizhihistorylist);
		// Shown in place of the list whenever the adapter's count is zero.
		listView.setEmptyView(findViewById(R.id.text_notizhi));
		listView.setAdapter(new TestRecordAdapter());
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes testRecords directly, because the list has no header rows and the
		// adapter serves the same list in the same order.
		MyTestRecord record = testRecords.get(position);
		Intent intent = new Intent(this, YMResultActivity.class);
		intent.putExtra("tizhicode", record.tizhiCode);
		// The score is added only when totalScore is non-empty and parses. For example "85.5" is
		// sent as 85.5, while "n/a" is dropped by the catch.
		if (!TextUtils.isEmpty(record.totalScore)) {
			try {
				intent.putExtra("score", Double.parseDouble(record.totalScore));
			} catch (NumberFormatException e) {
				// the result opens without a score
			}
		}
		intent.putExtra("fromHis", true);
		intent.putExtra("goneresult", true);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.header_btn_left) {
			finish();
		}
	}

	final class TestRecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return testRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return testRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is reused as it is, and its date and name are overwritten below.
				convertView = getLayoutInflater().inflate(R.layout.list_item_tizhihistory, null);
			}
			MyTestRecord record = testRecords.get(position);
			// testTime is in seconds.
			((TextView) convertView.findViewById(R.id.tizhi_date)).setText(
					AppConstants.DISPLAY_FORMAT.format(new Date(record.testTime * 1000L)));
			String name = record.tizhiName;
			// If the stored name is null or empty, the name is looked up from tizhiCode instead.
			if (TextUtils.isEmpty(name)) {
				name = TizhiNameUtil.getTizhiName(record.tizhiCode, TizhiHistotyActivity.this);
			}
			((TextView) convertView.findViewById(R.id.tizhi_name)).setText(name);
			return convertView;
		}
	}
}
