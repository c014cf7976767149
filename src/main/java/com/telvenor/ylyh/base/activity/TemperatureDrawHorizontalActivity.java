/*
 * Shows a landscape, 35-day basal body temperature window for the user and lets them step between
 * windows anchored on period starts. buildRecordWindow turns database rows into exactly 35 day
 * slots held in records. Three draw methods render that list as a temperature line chart, a
 * period-marker scatter chart and an ovulation-marker scatter chart, each in its own layout, all
 * with the same y range, left margin and x range so days line up. startRecord, endRecord and
 * currentDate carry the window position between clicks. A dialog picks one of six fixed curves to
 * overlay as a reference line.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.datamodel.Record;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.dialog.LineSelectDialogFragment;
import com.telvenor.ylyh.base.net.NetworkUtil;
import com.telvenor.ylyh.base.util.CycleUtil;
import com.telvenor.ylyh.base.util.DensityUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.YMStateUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * onClick dispatches on the clicked view's id, and OnActionTaken receives the result of the
 * reference line dialog.
 */
public class TemperatureDrawHorizontalActivity extends BaseActivity2 implements View.OnClickListener,
    BaseDialogFragment.OnActionListener {

  private static final String LOG_TAG = LogUtil.getTag(TemperatureDrawHorizontalActivity.class);
  /**
   * 基础体温曲线图
   */
  LinearLayout temperaturePicLayout;
  /**
   * 参考线图
   */
  LinearLayout referenceLineLayout;
  /**
   * 月经状态标记布局
   */
  LinearLayout pointLineLayout;
  /**
   * 排卵标记布局
   */
  LinearLayout eggPointLineLayout;
  /**
   * 顶处日期
   */
  TextView dateText;
  /**
   * 参考线的温度：如 月经的参考线
   */
  TextView referenceTemperatureText;
  /**
   * 基础体温详解
   */
  TextView explainText;
  /**
   * 选择参考线布局（蒙蔽布局）
   */
  RelativeLayout referenceRelativeLayout;
  /**
   * 查看之前的记录
   */
  ImageView beforeButton;
  /**
   * 查看之后的记录
   */
  ImageView nextButton;
  /**
   * 一组体温记录 共35天
   */
  List<Record> records;
  LayoutInflater layoutInflater;
  /**
   * Date of the current window's first slot in RECORD_DATE_FORMAT; the next button uses it as the
   * anchor for finding the following period start, and the before button refreshes it from records
   * before searching backwards.
   */
  String currentDate;
  /**
   * 当前窗口的起始记录
   */
  Record startRecord;
  /**
   * 向后查找时的起始记录
   */
  Record endRecord;
  /**
   * Today's date in RECORD_DATE_FORMAT, used only as the anchor for the first window built in
   * onCreate.
   */
  String today;
  /**
   * Value of the "title" extra; onStart and onDestroy compare it with "test" to pick the tracking
   * event name.
   */
  String chartType;
  // 体温参考曲线
  double[] temperatureSeriesA = {36, 36.1, 36.05, 36.2, 36.1, 36.25, 36.3, 36.2, 36.4, 36.45, 36.4,
      36.3, 36.45, 36.35, 36.75, 36.9, 36.95, 36.9, 36.85, 37, 36.8, 36.8, 36.75, 36.85, 36.8,
      36.82, 36.85, 36.91, 36.1, 36, 36.1, 36.2, 36.2, 36.1, 36};
  /**
   * Every reference curve must hold at least 35 readings, one per window slot, because
   * drawReferenceLine reads indexes 0 to 34.
   */
  double[] temperatureSeriesB = {36.1, 36.18, 36.05, 36.2, 36.12, 36.22, 36.3, 36.2, 36.4, 36.44,
      36.41, 36.3, 36.43, 36.37, 36.8, 36.83, 36.8, 36.82, 36.75, 36.78, 36.8, 36.82, 36.8, 36.84,
      36.85, 36.77, 36.8, 36.78, 36.78, 36.77, 36.83, 36.8, 36.78, 36.8, 36.82};
  double[] temperatureSeriesC = {36.1, 36.18, 36.08, 36.2, 36.1, 36.23, 36.3, 36.2, 36.4, 36.42,
      36.4, 36.3, 36.42, 36.38, 36.2, 36.3, 36.38, 36.21, 36.22, 36.3, 36.32, 36.2, 36.33, 36.11,
      36.2, 36.21, 36.29, 36.24, 36.1, 36, 36.1, 36.19, 36.2, 36.1, 36.13};
  double[] temperatureSeriesD = {36.1, 36.18, 36.05, 36.2, 36.1, 36.25, 36.3, 36.2, 36.4, 36.45,
      36.4, 36.3, 36.43, 36.37, 36.8, 36.85, 36.8, 36.85, 36.76, 36.79, 36.8, 36.82, 36.8, 36.83,
      36.68, 36.6, 36.5, 36.42, 36.41, 36.25, 36.16, 36.15, 36.17, 36.2, 36.2};
  double[] temperatureSeriesE = {36.1, 36.17, 36.05, 36.2, 36.1, 36.23, 36.28, 36.2, 36.4, 36.45,
      36.4, 36.3, 36.45, 36.37, 36.85, 36.81, 36.88, 36.8, 36.9, 36.78, 36.81, 36.83, 36.8, 36.85,
      36.8, 36.78, 36.81, 36.8, 36.85, 36.8, 36.78, 36.9, 36.84, 36.85, 36.2};
  double[] temperatureSeriesF = {36.1, 36.17, 36.06, 36.2, 36.1, 36.25, 36.29, 36.2, 36.4, 36.47,
      36.4, 36.3, 36.44, 36.37, 36.5, 36.58, 36.63, 36.77, 36.76, 36.79, 36.8, 36.85, 36.8, 36.86,
      36.81, 36.79, 36.83, 36.8, 36.2, 36.29, 36.16, 36.1, 36.17, 36.2, 36.22};
  /**
   * Filled in onCreate in the order A to F, so a dialog position of 0 picks temperatureSeriesA and
   * 5 picks temperatureSeriesF.
   */
  List<double[]> temperatureSeriesList = new ArrayList<>(6);
  /**
   * 屏幕宽度
   */
  int screenWidth = 0;
  /**
   * 屏幕高度
   */
  int screenHeight = 0;
  /**
   * Holds the onStart time in milliseconds until onDestroy overwrites it with the elapsed whole
   * seconds sent in the exit event.
   */
  long pageStartTime = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_temperaturedraw_test);
    // Read here so that onStart, which runs after onCreate, already has it for choosing the event
    // name.
    chartType = getIntent().getStringExtra("title");

    // Fixes the screen in landscape; screenHeight read below later sizes the line charts at
    // screenHeight - 100 pixels.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    screenWidth = dm.widthPixels;
    screenHeight = dm.heightPixels;
    today = AppConstants.RECORD_DATE_FORMAT.format(new Date());
    layoutInflater = getLayoutInflater();
    temperatureSeriesList.add(temperatureSeriesA);
    temperatureSeriesList.add(temperatureSeriesB);
    temperatureSeriesList.add(temperatureSeriesC);
    temperatureSeriesList.add(temperatureSeriesD);
    temperatureSeriesList.add(temperatureSeriesE);
    temperatureSeriesList.add(temperatureSeriesF);
    /** 初始化各控件 */
    temperaturePicLayout = (LinearLayout) findViewById(R.id.temperaturePic);
    referenceLineLayout = (LinearLayout) findViewById(R.id.referenceLine);
    referenceRelativeLayout = (RelativeLayout) findViewById(R.id.referenceRelativeLayout);
    beforeButton = (ImageView) findViewById(R.id.before);
    nextButton = (ImageView) findViewById(R.id.next);
    dateText = (TextView) findViewById(R.id.date);
    pointLineLayout = (LinearLayout) findViewById(R.id.pointLine);
    eggPointLineLayout = (LinearLayout) findViewById(R.id.eggpointLine);
    referenceTemperatureText = (TextView) findViewById(R.id.referencetemperatureline);
    // Alpha 180 of 255 leaves the overlay's background partly see-through; invalidate asks for a
    // redraw with the new alpha.
    referenceRelativeLayout.getBackground().setAlpha(180);
    referenceRelativeLayout.invalidate();
    explainText = (TextView) findViewById(R.id.bbt_explain);
    explainText.setText(Html.fromHtml("<u>" + "基础体温详解" + "</u>" + ">>"));
    // startRecord is still null here, so the query takes the open-ended branch from the period
    // start before today; the window always has 35 slots, so get(0) always has a record.
    records = buildRecordWindow(today, "last");
    currentDate = records.get(0).date;
    // Each draw method reads the shared records list and replaces only its own layout's children,
    // so they can run in any order.
    drawTemperatureChart();// 画体温曲线图
    drawPointLine();// 画月经状态标记
    drawEggPointLine();
  }

  /**
   * 画体温曲线图
   */
  private void drawTemperatureChart() {
    SimpleDateFormat temperatureDateFormat = AppConstants.DISPLAY_DATE_FORMAT;
    SimpleDateFormat temperatureFileDateFormat = AppConstants.RECORD_DATE_FORMAT;
    // 初始化
    XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    XYSeriesRenderer renderer = new XYSeriesRenderer();
    // 构造每天的体温值，超出范围的不显示
    CategorySeries bbtSeries = new CategorySeries("");
    for (Record record : records) {

      // A reading counts only if it is nonzero and between 35.5 and 37.5 inclusive; for example
      // 36.4 is plotted while 0 or 38.0 is not.
      if (record.temperature != 0 && !(record.temperature < 35.5) && !(record.temperature > 37.5)) {
        bbtSeries.add(record.date, record.temperature);
      } else {
        // Rejected days still take their x slot but get Double.MAX_VALUE, far above the 37.5 axis
        // maximum, so the point lies outside the visible range and later days keep their
        // positions.
        bbtSeries.add(record.date, Double.MAX_VALUE);
      }
    }
    // 设置Y轴的最大值和最小值
    configureYAxis(mRenderer);

    /** 设置Y轴上的label */
    double bottom = 35.5;
    double labelValue;
    // Labels start at 35.5 and step by 0.1; each step adds 0.1 to the previous value after
    // rounding it to two decimals, so floating error cannot build up and the labels read 35.5℃,
    // 35.6℃ and so on while k stays at or below 37.5.
    for (double k = bottom; k <= 37.5; k = labelValue + 0.1) {
      BigDecimal bd = new BigDecimal(k);
      bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
      labelValue = bd.doubleValue();
      mRenderer.addYTextLabel(labelValue, labelValue + "℃");
    }
    // Zero automatic y labels leaves only the custom ℃ text labels added above.
    mRenderer.setYLabels(0);
    mRenderer.setChartTitleTextSize(DensityUtil.dip2px(this, 18));
    mRenderer.setXAxisMin(0.0);// 设置X轴最小值为0
    dataset.addSeries(bbtSeries.toXYSeries());
    // The grid is turned on for this chart only, and white margins give it a solid background
    // behind the marker charts' transparent ones.
    configureRenderer(mRenderer, renderer, PointStyle.CIRCLE, false, true,
        DensityUtil.dip2px(this, 3.5f), getResources().getColor(R.color.pink),
        getResources().getColor(R.color.white));
    // 设置X轴标示为数字序号
    configureXAxis(false, mRenderer, records);
    // Shows the window's first day, parsed with RECORD_DATE_FORMAT and reformatted with
    // DISPLAY_DATE_FORMAT; on a parse failure the previous text stays.
    try {
      // 设置中间分隔线上的日期
      dateText.setText(temperatureDateFormat.format(temperatureFileDateFormat.parse(records.get(0).date)));
    } catch (ParseException e) {
      e.getLocalizedMessage();
    }
    // Turns off value labels on every series renderer, which here is the single renderer
    // registered by configureRenderer.
    int length = mRenderer.getSeriesRendererCount();
    for (int i = 0; i < length; i++) {
      SimpleSeriesRenderer seriesRenderer = mRenderer.getSeriesRendererAt(i);
      seriesRenderer.setChartValuesTextAlign(Align.CENTER);
      seriesRenderer.setChartValuesTextSize(16);
      seriesRenderer.setMultipleColorsEnabled(true);
      seriesRenderer.setDisplayChartValues(false);
    }
    // The new chart view replaces any earlier one, because this method runs again after each
    // before or next step.
    GraphicalView bbtView = ChartFactory.getLineChartView(this, dataset, mRenderer);
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, screenHeight - 100);
    temperaturePicLayout.removeAllViews();
    temperaturePicLayout.addView(bbtView, params);
  }

  /**
   * 参考体温线绘图
   * 
   * @param temperature 体温
   */
  @SuppressWarnings("deprecation")
  private void drawReferenceLine(double[] temperature) {
    // 初始化
    XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    XYSeriesRenderer renderer = new XYSeriesRenderer();

    // 构造35个点的体温值
    referenceLineLayout.setVisibility(View.VISIBLE);
    // The series title is never shown because configureRenderer hides the legend; the layout is
    // made visible again here after OnActionTaken may have set it to GONE.
    CategorySeries temperatureSeries = new CategorySeries("7月");
    for (int i = 0; i < 35; i++) {
      // Pairs reference value i with window slot i, so the curve spans the same 35 x positions as
      // the temperature chart whatever the window's dates are.
      temperatureSeries.add(records.get(i).date, temperature[i]);
    }
    // 设置Y轴的最大值和最小值
    configureYAxis(mRenderer);
    dataset.addSeries(temperatureSeries.toXYSeries());

    mRenderer.setXAxisMin(0.0);// 设置X轴最小值为0
    // The fourth argument becomes horizontal panning, so only API 11 and above gets a pannable
    // reference chart; both branches are otherwise the same.
    if (Build.VERSION.SDK_INT >= 11) {
      configureRenderer(mRenderer, renderer, PointStyle.CIRCLE, true, false,
          DensityUtil.dip2px(this, 3), getResources().getColor(R.color.buleLine),
          Color.TRANSPARENT);
    } else {
      configureRenderer(mRenderer, renderer, PointStyle.CIRCLE, false, false,
          DensityUtil.dip2px(this, 3), getResources().getColor(R.color.buleLine),
          Color.TRANSPARENT);
    }
    configureXAxis(false, mRenderer, records);// 设置X轴标示
    GraphicalView bbtView = ChartFactory.getLineChartView(this, dataset, mRenderer);
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, screenHeight - 100);
    referenceLineLayout.removeAllViews();// 移除画布所有子View
    referenceLineLayout.addView(bbtView, params);// 重新添加View对象

  }

  /**
   * 月经状态标记点
   */
  private void drawPointLine() {
    // 初始化
    XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    XYSeriesRenderer renderer = new XYSeriesRenderer();

    CategorySeries temperatureSeries = new CategorySeries("7月");
    SimpleDateFormat temperatureDateFormat = AppConstants.DISPLAY_DATE_FORMAT;
    SimpleDateFormat temperatureFileDateFormat = AppConstants.RECORD_DATE_FORMAT;
    try {
      // Ends with 35 entries, 1 for a day to mark and 0 otherwise.
      List<Integer> state = new ArrayList<Integer>(35);
      // 查询35天内的ym状态记录 确定ym标记点
      String start = records.get(0).date;
      // The status query runs from the window's first day to 35 days later; a start of day D gives
      // an end of D+35.
      String end =
          temperatureFileDateFormat
              .format(new Date(temperatureFileDateFormat.parse(start).getTime() + 35L
                  * AppConstants.DAY_MILLIS));
      List<Record> ymRecords = YMStateUtil.getStatusRecords(start, end, application);

      // The day walk below matches ymRecords by position through index, so it relies on them
      // arriving in ascending date order; index points at the next status record not yet matched.
      int ymrecordsSize = ymRecords.size();
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(temperatureFileDateFormat.parse(records.get(0).date));
      int index = 0;
      // isStart is true inside a period: status 1 opens one, statuses 2 and 3 close it, and every
      // day in between is marked. Example: status 1 on slot 3 and status 2 on slot 7 marks slots 3
      // to 7.
      boolean isStart = false;
      for (int i = 0; i < 35; i++) {
        String dateStr = temperatureFileDateFormat.format(calendar.getTime());
        // Once all status records are used, remaining days are marked only if the last one had
        // status 1 and the record getNextStatusRecord returns after it has status 2, so a period
        // opened late in the window keeps its marks to slot 34.
        if (index >= ymrecordsSize) {
          if (isStart == false) {
            state.add(0);
          } else {
            Record yrecord = ymRecords.get(ymrecordsSize - 1);
            // 状态记录用完后，根据最后一条记录之后的状态决定是否继续标记
            if (yrecord.ymStatus == 1) {

              Record xRecord =
                  YMStateUtil.getNextStatusRecord(ymRecords.get(ymrecordsSize - 1).date, application, false);
              if (xRecord != null && xRecord.ymStatus == 2) {
                state.add(1);
              } else {
                state.add(0);
              }
            } else {
              state.add(0);
            }
          }
        } else if (dateStr.equals(ymRecords.get(index).date)
            && ymRecords.get(index).ymStatus == 1) {
          index++;
          state.add(1);
          isStart = true;
        } else if (dateStr.equals(ymRecords.get(index).date)
            && ymRecords.get(index).ymStatus == 2) {
          index++;
          state.add(1);
          isStart = false;
        } else if (dateStr.equals(ymRecords.get(index).date)
            && ymRecords.get(index).ymStatus == 3) {
          index++;
          state.add(1);
          isStart = false;
        } else if (isStart == true) {
          state.add(1);
        } else {
          state.add(0);
        }
        // Advances after the slot is decided, so dateStr always names day i of the window.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
      }
      // 标记处画点
      for (int i = 0; i < 35; i++) {
        // Marked days get a point at 36.0, a fixed height inside the 35.5 to 37.5 range; other
        // days get Double.MAX_VALUE so they take a slot but stay off the chart.
        if (state.get(i) == 1) {
          temperatureSeries.add(temperatureDateFormat.format(temperatureFileDateFormat
              .parse(records.get(i).date)), 36.0);
        } else {
          temperatureSeries.add(temperatureDateFormat.format(temperatureFileDateFormat
              .parse(records.get(i).date)), Double.MAX_VALUE);
        }
      }
    } catch (ParseException e) {
      // A parse failure stops filling the series where it occurred, so the chart can end up with
      // fewer than 35 points.
      e.getLocalizedMessage();
    }
    // 设置Y轴的最大值和最小值
    configureYAxis(mRenderer);
    dataset.addSeries(temperatureSeries.toXYSeries());
    mRenderer.setXAxisMin(0.0);
    // Pink diamonds on transparent margins, with no grid and no panning.
    configureRenderer(mRenderer, renderer, PointStyle.DIAMOND, false, false,
        DensityUtil.dip2px(this, 3.5f), getResources().getColor(R.color.pink),
            Color.TRANSPARENT);
    configureXAxis(true, mRenderer, records);// 设置X轴标示
    // A scatter chart draws the markers without joining lines, and this layout fills its parent
    // instead of using screenHeight - 100.
    GraphicalView eggpointView = ChartFactory.getScatterChartView(this, dataset, mRenderer);
    LinearLayout.LayoutParams params =
        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    pointLineLayout.removeAllViews();
    pointLineLayout.addView(eggpointView, params);
  }


  /**
   * 绘制排卵期标识
   */
  private void drawEggPointLine() {
    SimpleDateFormat temperatureDateFormat = AppConstants.DISPLAY_DATE_FORMAT;
    SimpleDateFormat temperatureFileDateFormat = AppConstants.RECORD_DATE_FORMAT;

    // 0. 初始化
    XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
    XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    XYSeriesRenderer renderer = new XYSeriesRenderer();
    CategorySeries temperatureSeries = new CategorySeries("");
    try {
      // 1. 查询35天内的记录
      List<Integer> state = new ArrayList<>(35);
      String start = records.get(0).date;
      String end =
          temperatureFileDateFormat
              .format(new Date(temperatureFileDateFormat.parse(start).getTime() + 35L
                  * AppConstants.DAY_MILLIS));
      // The ovulation records are also matched by position in the walk below, so they need
      // ascending dates inside the 35-day range.
      List<Record> ylRecords = CycleUtil.queryRecordsInRange(application, start, end);
      int ylRecordsSize = ylRecords.size();

      Calendar calendar = Calendar.getInstance();
      calendar.setTime(temperatureFileDateFormat.parse(start));
      int index = 0;
      // The date for this slot is taken before the calendar moves on, so dateStr is still day i.
      // Only records with recordOvulation == 1 are marked. A record on a matching date with
      // another value is consumed without a marker.
      for (int i = 0; i < 35; i++) {
        String dateStr = temperatureFileDateFormat.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        if (index < ylRecordsSize && dateStr.equals(ylRecords.get(index).date)) {
          // 按照日期查找排卵期标识
          state.add(ylRecords.get(index).recordOvulation == 1 ? 1 : 0);
          index++;
        } else {
          state.add(0);
        }
      }

      for (int i = 0; i < 35; i++) {
        // Same plotting rule as the period markers: 36.0 for a marked day, Double.MAX_VALUE for
        // the rest.
        if (state.get(i) == 1) {
          temperatureSeries.add(temperatureDateFormat.format(temperatureFileDateFormat
              .parse(records.get(i).date)), 36.0);
        } else {
          temperatureSeries.add(temperatureDateFormat.format(temperatureFileDateFormat
              .parse(records.get(i).date)), Double.MAX_VALUE);
        }
      }
    } catch (ParseException e) {
      e.getLocalizedMessage();
    }


    // 2 排卵期绘图
    configureYAxis(mRenderer);
    dataset.addSeries(temperatureSeries.toXYSeries());
    mRenderer.setXAxisMin(0.0);
    // Blue circles set the ovulation markers apart from the pink diamonds of the period markers.
    configureRenderer(mRenderer, renderer, PointStyle.CIRCLE, false, false,
        DensityUtil.dip2px(this, 3), getResources().getColor(R.color.buleLine),
            Color.TRANSPARENT);
    configureXAxis(true, mRenderer, records);// 设置X轴标示
    GraphicalView eggPointView = ChartFactory.getScatterChartView(this, dataset, mRenderer);
    LinearLayout.LayoutParams eggPointParams =
        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    eggPointLineLayout.removeAllViews();
    eggPointLineLayout.addView(eggPointView, eggPointParams);
  }

  /**
   * 绘图配置方法
   */
  private void configureRenderer(XYMultipleSeriesRenderer mRenderer, XYSeriesRenderer renderer,
      PointStyle pointStyle, boolean isFill, boolean showGrid, float size, int pointColor,
      int backgroundcolor) {
    // Applies the styling shared by all four charts; isFill becomes horizontal panning and
    // showGrid drives both the grid and the custom text grid, size sets the point size, pointColor
    // the series colour and backgroundcolor the margin colour.
    renderer.setColor(pointColor);
    // 设置点和点之间线的宽度
    renderer.setLineWidth(DensityUtil.dip2px(this, 3f));
    // 设置显示点的样式
    renderer.setPointStyle(pointStyle);
    // 设置点的大小
    mRenderer.setPointSize(size);
    // 设置字体大小
    mRenderer.setChartTitleTextSize(DensityUtil.dip2px(this, 18));
    // 显示点的内部是否填充
    renderer.setFillPoints(true);
    renderer.setMultipleColorsEnabled(true);
    // Each chart adds a single dataset series, matching the single series renderer registered
    // here.
    mRenderer.addSeriesRenderer(renderer);
    // 不显示默认的X轴和Y轴刻度
    mRenderer.setXLabels(0);
    mRenderer.setYLabels(0);
    mRenderer.setShowGrid(showGrid);

    // Margins are top, left, bottom, right; the same 30dp left margin on every chart keeps their
    // plot areas aligned.
    mRenderer.setMargins(new int[] {0, DensityUtil.dip2px(this, 30), 0, 0});// 设置左边距
    mRenderer.setMarginsColor(backgroundcolor);// 设置背景颜色
    mRenderer.setYLabelsAlign(Align.RIGHT);// Y轴刻度文字右对齐
    mRenderer.setLabelsColor(Color.BLACK);
    mRenderer.setAxisTitleTextSize(DensityUtil.dip2px(this, 18));
    // 显示表头的字体颜色
    mRenderer.setXLabelsColor(getResources().getColor(R.color.gray));
    mRenderer.setYLabelsColor(0, getResources().getColor(R.color.gray));
    mRenderer.setYLabelsColor(0, getResources().getColor(R.color.gray));// 设置现实坐标的数据字体颜色

    mRenderer.setLabelsTextSize(DensityUtil.dip2px(this, 9));// 现实横轴刻度标签的文字大小
    mRenderer.setShowAxes(false);// 是否显示坐标轴
    mRenderer.setShowLabels(true);// 显示X轴Y轴的刻度
    mRenderer.setShowLegend(false);// 设置不显示图例在左下角
    mRenderer.setShowGridX(true);// 是否显示x轴的网格
    mRenderer.setShowGridY(false);// 是否显示y轴的方格
    mRenderer.setPanEnabled(isFill, false);
    // Zoom is off on both axes so no chart can be scaled away from the shared ranges.
    mRenderer.setZoomEnabled(false, false);
    mRenderer.setExternalZoomEnabled(false);
    mRenderer.setShowCustomTextGrid(showGrid);// 设置是否显示自定义的网格列

  }

  /**
   * 根据开始时间点 查询记录并过滤
   * 
   * @param startAnchor 开始时间 字符串格式
   * @return list<Record>
   */
  private List<Record> queryRecordsFromAnchor(String startAnchor) {
    // Returns the period start record followed by the user's records with a positive temperature
    // dated after it, in ascending date order; buildRecordWindow takes the first entry's date as
    // the window start.
    List<Record> rs = null;
    try {
      Dao<Record, String> dao = application.dbHelper.getRecordDao();
      QueryBuilder<Record, String> builder = dao.queryBuilder();
      // Only the first call, from onCreate, finds startRecord null and leaves the range
      // open-ended; later calls cap it at 35 days after the new period start, and the two branches
      // pass different flags to findPreviousPeriodStart.
      if (startRecord == null) {
        startRecord = YMStateUtil.findPreviousPeriodStart(startAnchor, application, true);
        builder.where().eq("uid", application.user.suid).and().gt("temperature", 0).and()
            .gt("date", startRecord.date);
      } else {
        startRecord = YMStateUtil.findPreviousPeriodStart(startAnchor, application, false);
        // A period start on day D gives an upper bound of D+35, included through le.
        Date d3 =
            new Date(AppConstants.RECORD_DATE_FORMAT.parse(startRecord.date).getTime() + 35L
                * AppConstants.DAY_MILLIS);
        builder.where().eq("uid", application.user.suid).and().gt("temperature", 0).and()
            .gt("date", startRecord.date).and().le("date", AppConstants.RECORD_DATE_FORMAT.format(d3));
      }

      builder.orderBy("date", true);

      rs = new ArrayList<>();
      // The anchor record goes first, and the strict gt on date keeps it from appearing a second
      // time.
      rs.add(startRecord);
      rs.addAll(builder.query());
    } catch (Exception e) {
      e.getLocalizedMessage();
      // Any failure, including a null period start whose date is read above, gives null, which
      // buildRecordWindow turns into an empty list.
      rs = null;
    }
    return rs;
  }

  /**
   * 根据结束时间点 查询记录并过滤
   * 
   * @param endAnchor 结束时间
   * @return list<Record>
   */
  private List<Record> queryRecordsFromEnd(String endAnchor) {
    // Same result shape as queryRecordsFromAnchor, anchored on the next period start instead of
    // the previous one.
    List<Record> rs = null;
    try {
      Dao<Record, String> dao = application.dbHelper.getRecordDao();
      QueryBuilder<Record, String> builder = dao.queryBuilder();

      // onClick sets endRecord before its only call to buildRecordWindow with "next", so the next
      // button takes the bounded branch; the open-ended branch runs only while endRecord is null.
      if (endRecord == null) {
        endRecord = YMStateUtil.getNextPeriodStart(endAnchor, application, true);
        builder.where().eq("uid", application.user.suid).and().gt("temperature", 0).and()
            .gt("date", endRecord.date);
      } else {
        Date d3 =
            new Date(AppConstants.RECORD_DATE_FORMAT.parse(endRecord.date).getTime() + 35L
                * AppConstants.DAY_MILLIS);
        builder.where().eq("uid", application.user.suid).and().gt("temperature", 0).and()
            .gt("date", endRecord.date).and().le("date", AppConstants.RECORD_DATE_FORMAT.format(d3));
      }

      builder.orderBy("date", true);

      rs = new ArrayList<>();
      rs.add(endRecord);
      rs.addAll(builder.query());
    } catch (Exception e) {
      e.getLocalizedMessage();
      rs = null;
    }
    return rs;
  }

  /**
   * 构建记录窗口 窗口记录只有35条
   * 
   * @param anchor 指定日期
   * @param searchType 查询类型 last 表示向前查找，其他表示向后查找
   * @return List<Record>
   */
  private List<Record> buildRecordWindow(String anchor, String searchType) {
    // Always ends with exactly 35 entries, one per consecutive day.
    List<Record> newRecords = new ArrayList<>(35);
    List<Record> queryRecords = new ArrayList<Record>();
    Calendar calendar = Calendar.getInstance();
    SimpleDateFormat temperatureFileDateFormat = AppConstants.RECORD_DATE_FORMAT;
    // 直接查询该用户的有温度记录 不满35条补空
    if (searchType.equals("last")) {
      queryRecords = queryRecordsFromAnchor(anchor);
    } else {
      queryRecords = queryRecordsFromEnd(anchor);
    }
    // A failed query still yields a full window of 35 blank days starting today, because the
    // calendar keeps the current time when nothing was queried.
    if (queryRecords == null) {
      queryRecords = new ArrayList<Record>();
    }
    // 根据开始日期 补空记录到35天
    int queryRecordsSize = queryRecords.size();
    try {
      // The first queried record is the anchor period record, so the window starts on that date.
      // With no queried records the window starts today.
      if (queryRecordsSize > 0) {
        calendar.setTime(temperatureFileDateFormat.parse(queryRecords.get(0).date));
      }
    } catch (ParseException e) {
      e.getLocalizedMessage();
    }
    int index = 0;
    // If the next unused queried record has the slot's date it fills the slot, otherwise a new
    // Record carrying only the date does. Example: queried dates D and D+2 give slots D queried,
    // D+1 blank, D+2 queried. Matching is by position, so queried records must be in ascending
    // order with one per day.
    for (int i = 0; i < 35; i++) {
      Date date = calendar.getTime();
      Record record = new Record();
      String dateStr = temperatureFileDateFormat.format(date);
      if (index < queryRecordsSize && dateStr.equals(queryRecords.get(index).date)) {
        // 有这条记录 记录到新数组中
        record = queryRecords.get(index);
        index++;
      } else {
        // 2.没有这条记录，补空
        record.date = dateStr;
      }
      calendar.add(Calendar.DAY_OF_YEAR, 1);
      newRecords.add(record);
    }
    return newRecords;
  }

  /**
   * 设置X轴范围和标示
   * 
   * @param isDate true为空白标示，false为数字标示
   * @param multipleSeriesRenderer 要在哪个图绘制
   * @param records 绘制的多少个点 记录数
   */
  private static void configureXAxis(boolean isDate,
      XYMultipleSeriesRenderer multipleSeriesRenderer, List<Record> records) {
    // 设置x坐标显示的最大值，最小值
    int xlenght = records.size();
    // For a 35-slot window the visible x range is 0.7 to 36; every chart makes this call, so their
    // days align.
    if (xlenght > 0) {
      multipleSeriesRenderer.setXAxisMin(0.7);
      multipleSeriesRenderer.setXAxisMax(xlenght + 1);
    }
    try {
      xlenght = records.size();
      // 在X轴的每个坐标点上添加标示
      if (isDate) {
        // Labels go at 0 through size, one more than the slot count, for example 36 labels for 35
        // slots; marker charts pass true and get blank labels, the line charts get numbers.
        for (int i = 0; i < xlenght + 1; i++) {
          multipleSeriesRenderer.addXTextLabel(i, "");
        }
      } else {
        for (int i = 0; i < xlenght + 1; i++) {
          multipleSeriesRenderer.addXTextLabel(i, String.valueOf(i));
        }
      }
    } catch (Exception e) {
      e.getLocalizedMessage();
    }
  }

  /**
   * 设置Y轴的范围
   * 
   * @param multipleSeriesRenderer 要在哪个图绘制
   */
  private static void configureYAxis(XYMultipleSeriesRenderer multipleSeriesRenderer) {
    // Shared by every chart; it matches the 35.5 to 37.5 range used to filter readings and build
    // the ℃ labels, and marker points at 36.0 fall inside it.
    double bottom = 35.5;
    double max = 37.5;
    // 设置y坐标的最大值和最小值
    multipleSeriesRenderer.setYAxisMin(bottom);
    multipleSeriesRenderer.setYAxisMax(max);
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.referenceRelativeLayout) {
      // 点击参考线，让用户选择参考哪一个月的体温曲线
      LineSelectDialogFragment dialogFragment = new LineSelectDialogFragment();
      dialogFragment.show(getSupportFragmentManager(), LineSelectDialogFragment.TAG);
    } else if (id == R.id.before) {
      // 往之前月份查看体温曲线
      nextButton.setClickable(true);
      currentDate = records.get(0).date;// 当前窗口的第一条记录时间
      // Makes the same call queryRecordsFromAnchor will make, so a null here means no earlier
      // period start exists and the button is disabled instead.
      boolean isNoMoreData = (YMStateUtil.findPreviousPeriodStart(currentDate, application, false) == null);
      if (isNoMoreData) {
        Toast.makeText(getApplicationContext(), "之前没有月经记录了哦", Toast.LENGTH_SHORT).show();
        beforeButton.setClickable(false);
      } else {
        // startRecord is already set, so this takes the bounded 35-day branch.
        records = buildRecordWindow(currentDate, "last");
        // 更新为新窗口的起始日期
        currentDate = startRecord.date;
        // 绘制标记点
        drawPointLine();
        drawEggPointLine();
        // 绘制曲线图
        drawTemperatureChart();
      }
    } else if (id == R.id.next) {
      // 往之后日期查看体温曲线
      beforeButton.setClickable(true);
      // Forward steps anchor on currentDate, the current window's first day.
      boolean isHasNoMoreData = (YMStateUtil.getNextPeriodStart(currentDate, application, false) == null);
      if (isHasNoMoreData) {
        Toast.makeText(getApplicationContext(), "之后没有月经记录了哦", Toast.LENGTH_SHORT).show();
        nextButton.setClickable(false);
      } else {
        // Copying the result into startRecord also makes the next before step search back from
        // this period start.
        endRecord = YMStateUtil.getNextPeriodStart(currentDate, application, false);
        // 确定下一个窗口的头
        startRecord = endRecord;
        currentDate = startRecord.date;
        records = buildRecordWindow(currentDate, "next");
        drawPointLine();
        drawEggPointLine();
        drawTemperatureChart();
      }
    } else if (id == R.id.bbt_explain) {
      // 基础体温介绍页面
      Intent intent = new Intent(this, WebViewActivity.class);
      intent.putExtra("title", getString(R.string.ymknowledge));
      intent.putExtra("cache", false);
      // With a network the explanation page loads online, otherwise a bundled asset page is shown.
      if (NetworkUtil.isNetworkAvailable(this)) {
        intent.putExtra("url", "http://m.app.example/ylyh/knowledge/bbt");
      } else {
        intent.putExtra("url", "file:///android_asset/introduction.html");
      }
      intent.putExtra("PARENT_PAGE", "HomeActivity");
      intent.putExtra("CURRENT_PAGE", "KnowledgeActivity");
      startActivity(intent);
    }
  }



  @Override
  protected void onStart() {
    // Records the entry time and sends an enter event whose name depends on chartType.
    pageStartTime = System.currentTimeMillis();
    if ("test".equals(chartType)) {
      application.trackEvent("TemperatureChartPage", "enter", "other", null);
    } else {
      application.trackEvent("BodyWeightChartPage", "enter", "other", null);
    }

    super.onStart();
  }

  @Override
  protected void onDestroy() {
    // Reuses pageStartTime for whole seconds since the last onStart; 125400 ms becomes 125.
    pageStartTime = (System.currentTimeMillis() - pageStartTime) / 1000;
    if ("test".equals(chartType)) {
      application.trackEvent("TemperatureChartPage", "exit", String.valueOf(pageStartTime), null);
    } else {
      application.trackEvent("BodyWeightChartPage", "exit", String.valueOf(pageStartTime), null);
    }

    super.onDestroy();
  }


  @Override
  public void OnActionTaken(Bundle bundle, String tag) {
    // Only results from the line selection dialog are handled, and a null bundle is ignored.
    if (tag.equals(LineSelectDialogFragment.TAG)) {
      if (bundle != null) {
        int position = bundle.getInt("position");
        String lineName = bundle.getString("lineName");
        // The caption is set first and then replaced with the default text if the user chose to
        // clear the line.
        referenceTemperatureText.setText(lineName + "的参考线");
        boolean isClearn = bundle.getBoolean("clear");
        if (isClearn) {
          referenceLineLayout.setVisibility(View.GONE);
          referenceTemperatureText.setText("参考体温线");
        } else {
          // position indexes temperatureSeriesList, so it must be between 0 and 5.
          drawReferenceLine(temperatureSeriesList.get(position));
        }
      }
    }
  }
}
