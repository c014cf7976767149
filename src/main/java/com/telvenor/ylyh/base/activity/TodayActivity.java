/*
 * Builds the menstrual-cycle summary screen for the current day. onCreate binds the views and sets
 * fixed notices, then calls refreshToday. refreshToday asks PeriodCalculator for the current
 * phase, the day within it and every phase's length, and works out from them the phase names, a
 * pregnancy-chance label, the days until the next phase and which of eight bars to highlight.
 * drawBarChart then renders eight fixed-height bars, two per phase, with the chosen one in a
 * second colour. The day key of each refresh is kept in today, and onResume reruns refreshToday
 * only when that day has passed.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.util.DensityUtil;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.FocusUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.PeriodCalculator;
import com.telvenor.ylyh.base.view.ScrollViewExtend;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 今日项目
 * 
 * @className：TodayActivity
 */
public class TodayActivity extends BaseActivity2 implements View.OnClickListener {
	private static final String TAG = LogUtil.getTag(TodayActivity.class);
	private TextView dateText;
	private TextView yunRateText;
	private TextView focusInfoText;
	private TextView focusText;
	private TextView improveText;
	private TextView dateNextText;
	private TextView improveInfoText;
	// 经期显示
	private ImageView imgPoint;
	private TextView periodText;

	private TextView currentPeriodText;
	private TextView nextPeriodText;
	private TextView dateCurrentText;
	private LinearLayout emphasisLayout;

	/**
	 * Length in days of each phase, indexed by the phase number in periodState[0]; refreshToday
	 * reads periodDays[periodState[0]] as the current phase's length.
	 */
	int[] periodDays;
	String periodName = "";
	String nextPeriodName = "";
	/**
	 * Pair of phase number (0 to 3, matching the switch in refreshToday) and 1-based day within
	 * that phase; the -1 values hold only until refreshToday replaces the array.
	 */
	int[] periodState = { -1, -1 };
	/**
	 * Day key of the last refresh, compared in onResume to tell whether the screen shows a past
	 * day.
	 */
	String today;
	Context context;
	/**
	 * Offset in days from today to the first day of the next phase; a phase number outside 0 to 3
	 * leaves the previous refresh's value.
	 */
	int daysLeft;
	/**
	 * Bar to highlight, 0 to 7: twice the phase number, plus one in the second half of the phase.
	 */
	int barIndex;

	LinearLayout barChartLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_today);
		context = this;
		dateText = (TextView) findViewById(R.id.text_date);
		yunRateText = (TextView) findViewById(R.id.text_yunrate);
		focusInfoText = (TextView) findViewById(R.id.isfocus_text_info);
		focusText = (TextView) findViewById(R.id.isfocus_text);
		improveText = (TextView) findViewById(R.id.isimprove_text);
		dateNextText = (TextView) findViewById(R.id.text_dateNext);
		improveInfoText = (TextView) findViewById(R.id.isimprove_text_info);
		imgPoint = (ImageView) findViewById(R.id.img_point);
		periodText = (TextView) findViewById(R.id.text_period);
		currentPeriodText = (TextView) findViewById(R.id.text_currentperiod);
		nextPeriodText = (TextView) findViewById(R.id.text_nextperiod);
		dateCurrentText = (TextView) findViewById(R.id.text_dateCurrent);
		emphasisLayout = (LinearLayout) findViewById(R.id.allemphasis);

		findViewById(R.id.layout_today);
		findViewById(R.id.layout_main);

		// ScrollViewExtend is cast and tuned only above API level 10; on older versions the scroll
		// view is left as inflated.
		if (Build.VERSION.SDK_INT > 10) {
			ScrollViewExtend scrollView = (ScrollViewExtend) findViewById(R.id.scrollview);
			scrollView.changeBackgroundOnEdge = true;
			scrollView.smoothScrollTo(0, 10);
		}

		TextView keypoit = (TextView) findViewById(R.id.text_keypoint);
		// The notice text depends on whether the device is in ovulation mode.
		if (DeviceUtil.isOvulationMode(context)) {
			keypoit.setText("排卵期和排卵日无法精确预测，请以排卵试纸实际检测结果为准。");
		} else {
			keypoit.setText("安全期的叫法完全不精确，切不可轻信！请做好各种准备。\n经期的「精确预测」是不可能的，请认真记录你的每一次月经来了，程序会努力帮你预测的越来越接近实际情况。");
		}

		if (DeviceUtil.isEmphasisHidden()) {
			emphasisLayout.setVisibility(View.GONE);
		} else {
			emphasisLayout.setVisibility(View.VISIBLE);
		}
		refreshToday();
	}

	private void refreshToday() {
		// Parsing the formatted key back gives the time of the key itself, without anything
		// DAY_KEY_FORMAT leaves out. If parsing fails, todayDate stays 0 and every date derived
		// from it below is counted from the epoch.
		today = AppConstants.DAY_KEY_FORMAT.format(new Date());
		long todayDate = 0;
		try {
			todayDate = AppConstants.DAY_KEY_FORMAT.parse(today).getTime();
		} catch (ParseException e) {

		}
		dateText.setText(AppConstants.DATE_FORMAT.format(new Date()));
		periodState = PeriodCalculator.getPeriodState(today, application.user.ymPeriod);
		periodDays = PeriodCalculator.getPeriodDays(today, application.user.ymPeriod);

		// A late period overrides the calculator: the user is put on the last day of a lengthened
		// premenstrual phase, and that phase's length is set equal to the day, so daysLeft comes
		// out as 1. For example, a length of 10 with 3 days' delay gives day 13 of 13, shown as
		// the period starting tomorrow.
		if (application.user.currentYMDelayDays > 0) {
			periodState[0] = 3;
			periodState[1] = application.user.ymPeriod.periodStateLength[3] + application.user.currentYMDelayDays;
			periodDays[3] = periodState[1];
		}
		// Both focus views are hidden when there is no focus text for this phase.
		String focusInfo = FocusUtil.loadFocusText(application, periodState[0]);
		if (TextUtils.isEmpty(focusInfo)) {
			focusText.setVisibility(View.GONE);
			focusInfoText.setVisibility(View.GONE);
		} else {
			focusInfoText.setText(focusInfo);
			focusText.setVisibility(View.VISIBLE);
			focusInfoText.setVisibility(View.VISIBLE);
		}
		String[] currentTag = null;
		StringBuffer tempTag = new StringBuffer();
		switch (periodState[0]) {
		case 0:
			currentTag = application.user.periodTag0;
			periodName = "行经期";
			// A post-menstrual phase of zero days means menstruation leads straight into the
			// ovulation phase.
			if (periodDays[1] > 0) {
				nextPeriodName = "经后期";
			} else {
				nextPeriodName = "排卵期";
			}
			// daysLeft is the offset of the next phase's first day. With a 5-day phase on day 2, 5
			// - 2 + 1 = 4, so the next phase starts four days from today. daysLeft > day picks the
			// first half: day 2 gives 4 > 2, bar 0; day 3 gives 3 > 3, false, bar 1.
			daysLeft = periodDays[periodState[0]] - periodState[1] + 1;
			yunRateText.setText(Html.fromHtml("今日怀孕几率：<font color=\"#89CBEB\">低</font>"));
			if (daysLeft > periodState[1]) {
				barIndex = 0;
			} else {
				barIndex = 1;
			}
			break;
		// Same arithmetic as case 0, choosing between bars 2 and 3.
		case 1:
			currentTag = application.user.periodTag1;
			periodName = "经后期";
			nextPeriodName = "排卵期";
			daysLeft = periodDays[periodState[0]] - periodState[1] + 1;
			yunRateText.setText(Html.fromHtml("今日怀孕几率：<font color=\"#89CBEB\">低</font>"));
			if (daysLeft > periodState[1]) {
				barIndex = 2;
			} else {
				barIndex = 3;
			}
			break;
		// Ovulation is the only phase labelled with a high pregnancy chance; it chooses between
		// bars 4 and 5.
		case 2:
			currentTag = application.user.periodTag2;
			periodName = "排卵期";
			nextPeriodName = "经前期";
			daysLeft = periodDays[periodState[0]] - periodState[1] + 1;
			yunRateText.setText(Html.fromHtml("今日怀孕几率：<font color=\"#FF4D4D\">高</font>"));
			if (daysLeft > periodState[1]) {
				barIndex = 4;
			} else {
				barIndex = 5;
			}
			break;
		// The delay override above always lands here, on the phase's last day, so bar 7 is
		// highlighted.
		case 3:
			currentTag = application.user.periodTag3;
			periodName = "经前期";
			nextPeriodName = "行经期";
			daysLeft = periodDays[periodState[0]] - periodState[1] + 1;
			yunRateText.setText(Html.fromHtml("今日怀孕几率：<font color=\"#89CBEB\">低</font>"));
			if (daysLeft > periodState[1]) {
				barIndex = 6;
			} else {
				barIndex = 7;
			}
			break;
		// Any other phase number leaves the names, daysLeft and barIndex from the previous
		// refresh.
		default:
			break;
		}
		focusText.setText(getString(R.string.isfocus_text, periodName));
		improveText.setText(getString(R.string.isimprove_text, periodName));
		periodText.setText(String.format("%s第%d天", periodName, periodState[1]));
		currentPeriodText.setText(periodName);
		nextPeriodText.setText(nextPeriodName);
		// Start date of the current phase: day d began d - 1 days ago, so day 1 shows today's
		// date.
		dateCurrentText.setText(AppConstants.SHORT_DATE_FORMAT.format(new Date(todayDate - ((periodState[1] - 1) * AppConstants.DAY_MILLIS))));

		barChartLayout = (LinearLayout) findViewById(R.id.barchart);

		// At most the first three tags are joined with the Chinese enumeration comma, with none
		// after the last; a null or empty tag array hides both improvement views.
		if (currentTag != null && currentTag.length > 0) {
			int tagCount = 3;
			if (currentTag.length < 3) {
				tagCount = currentTag.length;
			}
			for (int i = 0; i < tagCount; i++) {
				if (i == tagCount - 1) {
					tempTag.append(currentTag[i]);
				} else {
					tempTag.append(currentTag[i]).append("、");
				}
			}
			improveInfoText.setText(tempTag.toString());
			improveText.setVisibility(View.VISIBLE);
			improveInfoText.setVisibility(View.VISIBLE);
		} else {
			improveText.setVisibility(View.GONE);
			improveInfoText.setVisibility(View.GONE);
		}

		// Wording follows the offset: 1 reads as tomorrow, 2 as the day after tomorrow, and
		// anything larger as N days later. Zero or less shows only today's date, with no
		// next-phase line.
		if (daysLeft > 0) {
			long nextDate = todayDate + daysLeft * AppConstants.DAY_MILLIS;
			if (daysLeft == 2) {
				dateNextText.setText(Html.fromHtml(String.format("<font color=\"#999999\" size=\"20\">%s</font><br><font color=\"#FF7272\" size=\"18\">后天%s</font>", AppConstants.SHORT_DATE_FORMAT.format(new Date(nextDate)), nextPeriodName)));
			} else if (daysLeft == 1) {
				dateNextText.setText(Html.fromHtml(String.format("<font color=\"#999999\" size=\"20\">%s</font><br><font color=\"#FF7272\" size=\"18\">明天%s</font>", AppConstants.SHORT_DATE_FORMAT.format(new Date(nextDate)), nextPeriodName)));
			} else {
				dateNextText.setText(Html.fromHtml(String.format("<font color=\"#999999\" size=\"20\">%s</font><br><font color=\"#FF7272\" size=\"18\">%d天后%s</font>", AppConstants.SHORT_DATE_FORMAT.format(new Date(nextDate)), daysLeft, nextPeriodName)));
			}
		} else {
			dateNextText.setText(Html.fromHtml(String.format("<font color=\"#999999\" size=\"20\">%s</font>", AppConstants.SHORT_DATE_FORMAT.format(new Date()))));
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int px = DensityUtil.dip2px(this, 100);
		// Marker offset built from 100 dp: half of it, plus twice it scaled by the days already
		// passed in the phase, minus 10 px. The middle term uses integer division, so it moves in
		// whole pixels. With 100 dp = 200 px, day 3 of 5 gives 100 + 800 / 5 - 10 = 250.
		params.leftMargin = (int) (px * 0.5 + (px * 2 * (periodState[1] - 1) / periodDays[periodState[0]]) - 10);
		imgPoint.setLayoutParams(params);
		// The old chart is removed first so that each refresh leaves exactly one chart in the
		// layout.
		barChartLayout.removeAllViews();
		drawBarChart(barIndex);
	}

	@Override
	public void onClick(View v) {
		// Only the header back button is handled; clicks from any other view are ignored.
		if (v.getId() == R.id.header_btn_left) {
			finish();
		}
	}

	/**
	 * 柱状图
	 */
	private void drawBarChart(int currentIndex) {
		// The eight heights are fixed; between calls only the highlighted bar changes, and its
		// colour is taken from the barIndex field.
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
		XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
		CategorySeries series = new CategorySeries("");

		double[] values = { 10, 10, 20, 30, 80, 90, 40, 30 };
		series.add(values[0]);
		series.add(values[1]);
		series.add(values[2]);
		series.add(values[3]);
		series.add(values[4]);
		series.add(values[5]);
		series.add(values[6]);
		series.add(values[7]);
		mDataset.addSeries(series.toXYSeries());
		// 柱状图颜色
		XYSeriesRenderer renderer = new XYSeriesRenderer();
		int color = Color.parseColor("#97CCE9");
		int cur = Color.parseColor("#E87A90");
		int[] cs = { color, color, color, color, color, color, color, color };
		// barIndex must be 0 to 7, or this assignment throws.
		cs[barIndex] = cur;
		renderer.setColors(cs);
		renderer.setMultipleColorsEnabled(true);
		mRenderer.addSeriesRenderer(renderer);

		// 柱状图左右空隙控制
		mRenderer.setRange(new double[] { 0.5, 8.5, 1, 100 });
		// 最多可显示条数
		mRenderer.setXLabels(8);
		// 关闭Grid
		mRenderer.setShowGrid(false);
		// Zero margins with hidden axes, labels and legend leave only the bars and their values,
		// and pan and zoom are off so the chart stays still.
		mRenderer.setMargins(new int[] { 0, 0, 0, 0 });
		mRenderer.setBarWidth(36);
		mRenderer.setShowAxes(false);
		mRenderer.setShowLabels(false);
		mRenderer.setShowLegend(false);
		mRenderer.setPanEnabled(false, false);
		mRenderer.setZoomEnabled(false, false);
		mRenderer.setExternalZoomEnabled(false);
		// Only one renderer was added above, so this loop runs once, for i = 0.
		int length = mRenderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			SimpleSeriesRenderer seriesRenderer = mRenderer.getSeriesRendererAt(i);
			// 柱状图上文字位置
			seriesRenderer.setChartValuesTextAlign(Paint.Align.CENTER);
			// 柱状图上文字大小
			seriesRenderer.setChartValuesTextSize(16);
			if (i == currentIndex) {
				seriesRenderer.setMultipleColorsEnabled(true);
			}
			// 是否显示数值
			seriesRenderer.setDisplayChartValues(true);
		}
		// A stacked chart with a single series draws each value as one plain bar. checkParameters
		// validates the dataset and renderer pairing before the view is built.
		BarChart.Type type = BarChart.Type.STACKED;
		ChartFactory.checkParameters(mDataset, mRenderer);
		GraphicalView chartView = new GraphicalView(this, new BarChart(mDataset, mRenderer, type));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		barChartLayout.addView(chartView, params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
		// Refresh only when the calendar day has moved on since the last refresh, for example when
		// the screen is resumed after midnight.
		if (!AppConstants.DAY_KEY_FORMAT.format(new Date()).equals(today)) {
			refreshToday();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
