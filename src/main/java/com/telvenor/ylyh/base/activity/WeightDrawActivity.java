/*
 * Reads the current user's weight records from the local database and draws them as a line chart
 * with achartengine. onCreate shows the no-weight text and stops if the query returns nothing,
 * which includes a failed query. drawWeightChart builds one series with one point per record and
 * fixes both axes with custom labels. This puts dates under the points and marks whole kilograms
 * on the vertical axis. Entering and leaving the screen are reported as BodyWeightChartPage
 * events.
 */
package com.telvenor.ylyh.base.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.datamodel.Record;
import com.telvenor.ylyh.base.util.DensityUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 体重图
 * The user's recorded weights, oldest first, as one curve.
 */

public class WeightDrawActivity extends BaseActivity2{
	private static final String TAG = LogUtil.getTag(WeightDrawActivity.class);
	long startTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weightdraw);
		((TextView) findViewById(R.id.header_title)).setText(R.string.weightchart);
		List<Record> records = queryWeightRecords();
		TextView noRecordText = (TextView) findViewById(R.id.text_noweight);
		if (records.isEmpty()) {
			noRecordText.setVisibility(View.VISIBLE);
			return;
		}
		noRecordText.setVisibility(View.GONE);
		drawWeightChart(records);
	}

	/** The user's records that have a weight, by date. */
	private List<Record> queryWeightRecords() {
		try {
			QueryBuilder<Record, String> builder = application.dbHelper.getRecordDao().queryBuilder();
			// Weights of zero or less are left out, so every charted value is positive.
			builder.where().eq("uid", application.user.suid).and().gt("weight", 0);
			builder.orderBy("date", true);
			return builder.query();
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getLocalizedMessage());
			// A failed query gives an empty list, which onCreate treats the same as having no
			// records.
			return new ArrayList<Record>();
		}
	}

	private void drawWeightChart(List<Record> records) {
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		CategorySeries weightSeries = new CategorySeries("");
		// Starting min at Double.MAX_VALUE and max at 0 works because onCreate only calls this
		// with a non-empty list of positive weights.
		double min = Double.MAX_VALUE;
		double max = 0;
		for (int i = 0; i < records.size(); i++) {
			Record record = records.get(i);
			weightSeries.add(record.date, record.weight);
			min = Math.min(min, record.weight);
			max = Math.max(max, record.weight);
			String label = record.date;
			try {
				// Dates that parse with the record format are relabelled in the short format.
				label = AppConstants.SHORT_DATE_FORMAT.format(AppConstants.RECORD_DATE_FORMAT.parse(record.date));
			} catch (java.text.ParseException e) {
				// the raw date is shown
			}
			// toXYSeries places the i-th value at x = i + 1, so the label at i + 1 sits under that
			// record's point.
			mRenderer.addXTextLabel(i + 1, label);
		}
		// Whole kilograms around the recorded range, one label each.
		double bottom = Math.floor(min) - 1;
		// For example, weights 60.4 and 62.0 give bottom 59 and top 63, labelled 59kg to 63kg.
		double top = Math.ceil(max) + 1;
		for (double k = bottom; k <= top; k++) {
			mRenderer.addYTextLabel(k, (int) k + "kg");
		}
		mRenderer.setYAxisMin(bottom);
		mRenderer.setYAxisMax(top);
		// The x range from 0.5 to size + 0.5 leaves half a slot on each side; a single record sits
		// centred at x = 1.
		mRenderer.setXAxisMin(0.5);
		mRenderer.setXAxisMax(records.size() + 0.5);
		dataset.addSeries(weightSeries.toXYSeries());
		renderer.setColor(getResources().getColor(R.color.pink));
		renderer.setLineWidth(DensityUtil.dip2px(this, 2f));
		renderer.setPointStyle(PointStyle.CIRCLE);
		renderer.setFillPoints(true);
		renderer.setDisplayChartValues(true);
		renderer.setChartValuesTextSize(DensityUtil.dip2px(this, 10));
		mRenderer.addSeriesRenderer(renderer);
		mRenderer.setPointSize(DensityUtil.dip2px(this, 3f));
		mRenderer.setMargins(new int[] {DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 40),
				DensityUtil.dip2px(this, 20), DensityUtil.dip2px(this, 10)});
		mRenderer.setMarginsColor(getResources().getColor(R.color.white));
		// Zero automatic labels on both axes leaves only the custom text labels added above.
		mRenderer.setXLabels(0);
		mRenderer.setYLabels(0);
		mRenderer.setYLabelsAlign(android.graphics.Paint.Align.RIGHT);
		mRenderer.setXLabelsColor(getResources().getColor(R.color.gray));
		mRenderer.setYLabelsColor(0, getResources().getColor(R.color.gray));
		mRenderer.setLabelsTextSize(DensityUtil.dip2px(this, 10));
		mRenderer.setShowAxes(true);
		mRenderer.setShowGridX(true);
		mRenderer.setShowCustomTextGrid(true);
		mRenderer.setShowLegend(false);
		mRenderer.setPanEnabled(false, false);
		mRenderer.setZoomEnabled(false, false);
		GraphicalView weightView = ChartFactory.getLineChartView(this, dataset, mRenderer);
		LinearLayout chartLayout = (LinearLayout) findViewById(R.id.weightPic);
		// Any earlier chart in the container is removed before the new one is added.
		chartLayout.removeAllViews();
		chartLayout.addView(weightView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void onClick(View v) {
		if (v.getId() == R.id.header_btn_left) {
			finish();
		}
	}

	@Override
	protected void onStart() {
		startTime = System.currentTimeMillis();
		application.trackEvent("BodyWeightChartPage", "enter", "other", null);
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// startTime is reused to hold the whole seconds since the last onStart.
		startTime = (System.currentTimeMillis() - startTime) / 1000;
		application.trackEvent("BodyWeightChartPage", "exit", String.valueOf(startTime), null);
		super.onDestroy();
	}
}
