/*
 * Shows one month as a 42-cell grid of days, shading each day by a cycle state and marking it with
 * dots and record tag icons. create wires the view, then updateCalendar and loadRecords fetch the
 * month's records through YMStateUtil and invalidate CellAdapter, whose getView works out each
 * cell's date, state and decorations every time it binds. The field calendar picks the shown
 * month, while currentDate is set once in create and marks today. A tap stores the date in
 * selectedDate, tells the OnDrillDownListener and moves focus from selectedCell to the tapped
 * cell.
 */
package com.telvenor.ylyh.base.widget.calendar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.cache.RecordCache;
import com.telvenor.ylyh.base.datamodel.Record;
import com.telvenor.ylyh.base.util.CycleUtil;
import com.telvenor.ylyh.base.util.DateUtil;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.PeriodCalculator;
import com.telvenor.ylyh.base.util.YMStateUtil;
import com.telvenor.ylyh.base.util.YMStateUtil.YMSTATE;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarGridView extends GridView {

	public interface OnDateEventUpdateListener {
	}

	public interface OnDrillDownListener {
		void onDrillDown(View view, String date, int[] states, int position,
				YMSTATE ym);
	}

	private static final String TAG = LogUtil.getTag(CalendarGridView.class);
	/**
	 * Filled by loadRecords and passed to YMStateUtil.getYMState for every bound day.
	 */
	public Record monthStartRecord;
	public Record monthEndRecord;
	/**
	 * The cell currently drawn focused. getView defaults it to today's cell and clicks replace it,
	 * so calling setFocused(false) on it clears the old highlight.
	 */
	public CalendarCell selectedCell;

	/**
	 * Dates are compared as strings throughout, which orders them by day only while the format
	 * gives fixed-width year-month-day digits, as the substring calls assume.
	 */
	private String currentDate;
	public String suid;
	public int cycleLength;
	private String selectedDate;
	Typeface regularTypeface;
	Typeface boldTypeface;

	private CellAdapter adapter;
	public Calendar calendar;
	private Dao<Record, String> recordDao;
	private OnDrillDownListener drillDownListener;
	private OnDateEventUpdateListener dateEventListener;
	private LayoutInflater inflater;
	/**
	 * Static, so the last create call sets it for every grid. Decorations are skipped only when
	 * this flag and DeviceUtil.isLimitedMode both hold.
	 */
	private static boolean hideDot = false;
	public List<Record> monthRecords;
	public String startDate;
	Context context;
	YlyhApplication app;

	/**
	 * The inflated layout root must be a CalendarGridView. The adapter is built before
	 * updateCalendar because loadRecords invalidates it; in the reverse order that call would hit
	 * a null adapter.
	 */
	public static CalendarGridView create(ViewGroup root,
			LayoutInflater inflater, String suid, Dao<Record, String> dao,
			String startDate, int cycleLength, Typeface regularTypeface,
			Typeface boldTypeface) {
		hideDot = DeviceUtil.isLimitedDevice();
		CalendarGridView v = (CalendarGridView) inflater.inflate(
				R.layout.item_calendar_grid, root, false);
		v.app = YlyhApplication.getInstance();
		v.inflater = inflater;
		v.suid = suid;
		v.recordDao = dao;
		v.startDate = startDate;
		v.cycleLength = cycleLength;
		v.selectedDate = AppConstants.DATE_FORMAT.format(new Date());
		v.regularTypeface = regularTypeface;
		v.boldTypeface = boldTypeface;
		v.calendar = Calendar.getInstance();
		// Only hours, minutes and seconds are cleared; milliseconds keep their current value.
		v.calendar.set(Calendar.HOUR_OF_DAY, 0);
		v.calendar.set(Calendar.MINUTE, 0);
		v.calendar.set(Calendar.SECOND, 0);
		v.adapter = v.new CellAdapter();
		v.currentDate = AppConstants.DATE_FORMAT.format(v.calendar.getTime());
		v.updateCalendar();
		v.setAdapter(v.adapter);
		v.setOnItemClickListener(v.itemClickListener);
		return v;
	}

	public CalendarGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Records are keyed by suid followed by the date. Days after today return null without
	 * touching the database.
	 */
	private Record queryRecord(String idTail, String suid) {

		try {
			if (idTail.compareTo(currentDate) <= 0) {
				return recordDao.queryForId(suid + idTail);
			}
		} catch (SQLException e) {
			// a failed query leaves the day without a record
		}
		return null;
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			// With no listener set, taps do nothing and the selection does not move.
			if (drillDownListener != null) {
				CalendarCell cell = (CalendarCell) view.getTag();
				String date = cell.date;
				// Cells outside the shown month carry an empty date, so taps on them are ignored.
				if (!TextUtils.isEmpty(date)) {
					selectedDate = date;
					drillDownListener.onDrillDown(cell.dayText, selectedDate,
							cell.periodState, position, cell.ymState);
					// The listener is told first, then the old highlight is cleared before the new
					// cell gets focus, so only one cell looks selected.
					if (selectedCell != null) {
						selectedCell.setFocused(false);
					}
					selectedCell = cell;
					selectedCell.setFocused(true);
				}

			}
		}
	};

	private void updateCalendar() {
		if (dateEventListener != null) {
			calendar.get(Calendar.YEAR);
			calendar.get(Calendar.MONTH);
		}
		loadRecords();
	}

	/**
	 * Returns {segment, day within segment}, or {-1, -1} when no segment covers the day. The day
	 * in the cycle is the daysBetween distance to startDate modulo cycleLength, plus one. The loop
	 * then walks the four lengths from getPeriodDays as back-to-back ranges. With cycleLength 28,
	 * a distance of 43 gives day 16. Lengths {5, 9, 5, 9} give ranges 1–5, 6–14 and 15–19, so the
	 * result is {2, 2}. getPeriodDays must return at least four entries, and cycleLength must not
	 * be zero.
	 */
	public final int[] getCycleStates(String idTail) {
		int[] stateAndDay = { -1, -1 };
		int dateDiff = DateUtil.daysBetween(idTail,
				startDate, AppConstants.DATE_FORMAT);
		int curDay = dateDiff % cycleLength + 1;
		int[] times = PeriodCalculator.getPeriodDays(idTail,
				app.user.ymPeriod);
		int prev = 0;
		for (int i = 0; i < 4; i++) {
			if (curDay > prev && curDay <= times[i] + prev) {
				stateAndDay[0] = i;
				stateAndDay[1] = curDay - prev;
				break;
			}
			prev += times[i];
		}
		return stateAndDay;
	}

	/**
	 * Changes the shown month and reloads; currentDate, and so the today mark, stays as it was.
	 */
	public void setDateCalendar(Date date) {

		calendar.setTime(date);
		updateCalendar();
	}


	public OnDateEventUpdateListener getOnDateEventUpdateListener() {
		return dateEventListener;
	}

	public void setOnDateEventUpdateListener(
			OnDateEventUpdateListener dateListener) {
		this.dateEventListener = dateListener;
	}

	public OnDrillDownListener getOnDrillDownListener() {
		return drillDownListener;
	}

	public void setOnDrillDownListener(OnDrillDownListener drillDownListener) {
		this.drillDownListener = drillDownListener;
	}


	/**
	 * The start and end records are looked up from currentDate's year-month with 01 and 31
	 * appended. monthRecords follows the shown month in calendar. notifyDataSetInvalidated makes
	 * the grid bind its cells again with these values.
	 */
	public final void loadRecords() {
		monthStartRecord = YMStateUtil.getPeriodStartRecord(currentDate.substring(0, 6)
				+ "01", app, false);
		monthEndRecord = YMStateUtil.getPeriodEndRecord(
				currentDate.substring(0, 6) + "31", app, false);
		monthRecords = YMStateUtil.getMonthRecords(
				AppConstants.DATE_FORMAT.format(calendar.getTime()).substring(0,
						6), app);
		adapter.notifyDataSetInvalidated();
	}

	/**
	 * Only the old highlight is cleared here; the new date gets focus when getView next binds its
	 * cell. date must not be null.
	 */
	public void setSelectedDate(String date) {
		if (!date.equals(selectedDate)) {
			selectedDate = date;
			if (selectedCell != null) {
				selectedCell.setFocused(false);
			}
		}
	}

	public final class CellAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Six rows of seven days. A 31-day month whose first day has weekday index 6 needs 37
			// cells, so 42 fits while getDayOfWeekIndex stays within 0–6.
			return 7 * 6;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			CalendarCell cell;
			// This local calendar shadows the field; the shown month is read through
			// CalendarGridView.this.calendar.
			Calendar calendar = Calendar.getInstance();
			if (convertView == null) {
				// A new view gets a CalendarCell stored as its tag, and a recycled view reuses the
				// one it already has.
				v = inflater.inflate(R.layout.item_calendar_cell, null);
				cell = new CalendarCell(app.getBaseContext(), v,
						regularTypeface, boldTypeface);
				v.setTag(cell);
			} else {
				v = convertView;
				cell = (CalendarCell) v.getTag();
			}

			// Every visual and date field is reset first, because a recycled view still carries
			// the previous day's band, dots, tags, text and focus.
			cell.periodView.setVisibility(View.GONE);
			cell.periodView.setPadding(2, 0, 2, 0);
			cell.periodView.setCompoundDrawables(null, null, null, null);
			cell.textColor = Color.parseColor("#63000000");
			cell.dayText.setTextColor(cell.textColor);
			cell.dayText.setTypeface(cell.normalTypeface);
			cell.dayText.setText("");
			cell.today = false;
			cell.date = "";
			cell.itemView.setBackgroundColor(Color.WHITE);
			cell.dayText.setBackgroundResource(0);
			cell.recordTagLayout.removeAllViews();
			Date firstDay = DateUtil.getFirstDayOfMonth(CalendarGridView.this.calendar.getTime());
			calendar.setTime(firstDay);

			int month = calendar.get(Calendar.MONTH);
			// The position becomes a day of the month offset by the first day's weekday index.
			// With index 3, position 3 gets day 1. Position 0 gets day -2, which the lenient
			// Calendar rolls into the previous month, so the month check below leaves that cell
			// blank.
			calendar.set(Calendar.DAY_OF_MONTH,
					position - DateUtil.getDayOfWeekIndex(firstDay) + 1);

			if (calendar.get(Calendar.MONTH) == month) {
				String itemDate = AppConstants.DATE_FORMAT.format(calendar
						.getTime());
				cell.date = itemDate;
				// The day digits sit at characters 6–8 of the formatted date. A leading zero is
				// dropped, so 05 shows as 5.
				String dateNum = itemDate.substring(6, 8);
				if (dateNum.startsWith("0")) {
					cell.dayText.setText(dateNum.substring(1));
				} else {
					cell.dayText.setText(dateNum);
				}

				Record dateRecord = queryRecord(itemDate, suid);
				int[] testDate = { -1, -1 };
				int daterDiff = 0;
				int eggDay = 0;
				// Days before startDate keep {-1, -1} and are drawn from ymState in the else
				// branch below.
				if (itemDate.compareTo(startDate) >= 0) {
					// lastYMEndDate is filled lazily on the shared user object, from YMStateUtil
					// or, when that returns null, from PeriodCalculator's prediction. Later cells
					// and grids then reuse it.
					if (app.user.ymPeriod.lastYMEndDate == null) {
						String ymEndDate = YMStateUtil.getLastYMEndDate(app);
						if (ymEndDate != null) {
							app.user.ymPeriod.lastYMEndDate = ymEndDate;
						} else {
							app.user.ymPeriod.lastYMEndDate = PeriodCalculator.predictedEndDate(app.user.ymPeriod);
						}
					}

					// Days up to that end date get state 0, with a day number counted from
					// startDate. Later days take their state from getCycleStates.
					if (itemDate.compareTo(app.user.ymPeriod.lastYMEndDate) <= 0) {
						daterDiff = DateUtil.daysBetween(itemDate,
								startDate,
								AppConstants.DATE_FORMAT);
						testDate[0] = 0;
						testDate[1] = daterDiff + 1;
					} else {
						testDate = getCycleStates(itemDate);
					}
					int prepareDays = app.user.egg_prepare_days;

					// For days not in state 0, the distance from lastYMStartDate overrides the
					// state when egg_prepare_days is positive. With 14: a distance of 14 gives 2
					// and sets eggDay, and distances 9 to 18 give 2. A day already in state 2 with
					// a distance from 20 up to below periodDays gives 3. Distances above
					// currentMensesDays but below 9 give 1. Any other distance keeps the
					// getCycleStates result.
					if (testDate[0] != 0 && prepareDays > 0) {
						daterDiff = DateUtil.daysBetween(itemDate,
								app.user.ymPeriod.lastYMStartDate,
								AppConstants.DATE_FORMAT);
						int mensesDays = app.user.currentMensesDays;
						if (daterDiff == prepareDays) {
							testDate[0] = 2;
							eggDay = 1;
						} else if ((prepareDays - 5) <= daterDiff
								&& daterDiff <= (prepareDays + 4)) {
							testDate[0] = 2;
						} else if (testDate[0] == 2
								&& daterDiff > (prepareDays + 5)
								&& daterDiff < app.user.ymPeriod.periodDays) {
							testDate[0] = 3;
						} else if (mensesDays < daterDiff
								&& daterDiff < (prepareDays - 5)) {
							testDate[0] = 1;
						}
					}

				}

				// Kept on the cell so a tap can pass it to the drill-down listener.
				cell.periodState = testDate;



				YMSTATE ymState = YMStateUtil
						.getYMState(itemDate, monthRecords, app,
								dateRecord, monthStartRecord, monthEndRecord);
				// Days with a cycle state are drawn from that state; the others fall back to the
				// recorded ymState.
				if (testDate[0] >= 0) {
					cell.ymState = ymState;
					switch (testDate[0]) {
					case 0:
						cell.periodView.setVisibility(View.VISIBLE);
						int localmenses = YMStateUtil
								.getMensesType(startDate, itemDate, app);
						// A getMensesType result of 2 gets one fill, skipped on a limited device
						// in limited mode. Any other value gets the other fill.
						if (localmenses == 2) {
							if (!hideDot || !DeviceUtil.isLimitedMode(context)) {

								cell.periodView
										.setBackgroundColor(Color
												.parseColor("#FEE3EA"));
							}
						} else {
							cell.periodView.setBackgroundColor(Color
									.parseColor("#ffa8bc"));
						}

						// Dots are drawn here only for days on or before startDate or before
						// today. Today, when it falls after startDate, is handled by the last
						// branch.
						if (!(itemDate.compareTo(startDate) > 0 && itemDate
										.compareTo(currentDate) >= 0)) {
							// The first day of the range gets a start dot when getMensesType is 1,
							// and a dot on each side when ymState is BOTH.
							if (testDate[1] == 1) {
								if (localmenses == 1) {
									if (ymState == YMSTATE.BOTH) {
										cell.periodView
												.setCompoundDrawablesWithIntrinsicBounds(
														R.drawable.dot_ym, 0,
														R.drawable.dot_ym, 0);
										cell.periodView
												.setGravity(Gravity.LEFT
														| Gravity.CENTER_VERTICAL);
									} else {
										cell.periodView
												.setCompoundDrawablesWithIntrinsicBounds(
														R.drawable.dot_ym, 0, 0,
														0);
									}
								}
							} else if (itemDate
									.equals(app.user.ymPeriod.lastYMEndDate)) {
								Record ymRecord = RecordCache.getInstance()
										.getRecord(itemDate);
								daterDiff = DateUtil.daysBetween(
										currentDate, itemDate,
										AppConstants.DATE_FORMAT);
								// The end date gets an end dot when daysBetween(currentDate,
								// itemDate) exceeds 1, or equals 1 and the cached record for that
								// day has recordYMEnd.
								if (daterDiff > 1 || (daterDiff == 1 && ymRecord != null
										&& ymRecord.recordYMEnd)) {
									cell.periodView
											.setCompoundDrawablesWithIntrinsicBounds(
													0, 0, R.drawable.dot_ym, 0);
								}
							}
						} else if (itemDate.equals(currentDate)) {
							Record ymRecord;
							try {
								// Today's record is read with the key app.user.suid plus
								// currentDate, and an end dot marks a recorded end.
								ymRecord = recordDao
										.queryForId(app.user.suid
												+ currentDate);
								if (ymRecord != null && ymRecord.recordYMEnd) {
									cell.periodView
											.setCompoundDrawablesWithIntrinsicBounds(
													0, 0, R.drawable.dot_ym, 0);
								}
							} catch (SQLException e) {
								// a failed query leaves the end dot undrawn
							}
						}
						break;
					case 1:
						break;

					case 2:
						// Only days whose year is the current year or later are shaded, and
						// nothing is shaded on a limited device in limited mode.
						if (itemDate.substring(0, 4).compareTo(
								currentDate.substring(0, 4)) >= 0) {
							if (!hideDot || !DeviceUtil.isLimitedMode(context)) {
								cell.periodView.setVisibility(View.VISIBLE);
								cell.periodView
										.setBackgroundColor(Color
												.parseColor("#c5e2ff"));
								daterDiff = DateUtil
										.daysBetween(itemDate,
												app.user.ymPeriod.lastYMEndDate,
												AppConstants.DATE_FORMAT);
								// && binds before ||. The else branch, which always draws the dot,
								// runs only when CycleUtil.isEggDay holds and either
								// egg_prepare_days is 0 or the distance from lastYMEndDate exceeds
								// periodDays. Otherwise only the day flagged with eggDay above
								// gets the dot.
								if (app.user.egg_prepare_days != 0
										&& daterDiff <= app.user.ymPeriod.periodDays
										|| !CycleUtil.isEggDay(app,
												itemDate, startDate)) {
									if (eggDay != 0) {
										// Right padding leaves room for the dot at the end of the
										// band.
										cell.periodView.setPadding(0, 0, 10, 0);
										cell.periodView
												.setCompoundDrawablesWithIntrinsicBounds(
														0, 0, R.drawable.dot_egg,
														0);
									}
								} else {
									cell.periodView.setPadding(0, 0, 10, 0);
									cell.periodView
											.setCompoundDrawablesWithIntrinsicBounds(
													0, 0, R.drawable.dot_egg,
													0);
								}
							}
						}
						break;
					default:
						break;
					}
				} else {
					cell.ymState = ymState;
					// Without a cycle state, the band follows ymState. START and END put a dot on
					// their own side, BOTH puts one on each side, BETWEEN only fills, and OUTSIDE
					// hides the band.
					switch (ymState) {
					case OUTSIDE:
						cell.periodView.setVisibility(View.GONE);
						break;
					case START:

						cell.periodView.setVisibility(View.VISIBLE);
						cell.periodView.setBackgroundColor(Color
								.parseColor("#ffa8bc"));
						cell.periodView.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.dot_ym, 0, 0, 0);
						cell.periodView.setGravity(Gravity.LEFT
								| Gravity.CENTER_VERTICAL);
						break;
					case END:
						cell.periodView.setVisibility(View.VISIBLE);
						cell.periodView.setBackgroundColor(Color
								.parseColor("#ffa8bc"));
						cell.periodView.setGravity(Gravity.RIGHT
								| Gravity.CENTER_VERTICAL);
						cell.periodView.setCompoundDrawablesWithIntrinsicBounds(
								0, 0, R.drawable.dot_ym, 0);
						break;
					case BETWEEN:
						cell.periodView.setVisibility(View.VISIBLE);
						cell.periodView.setBackgroundColor(Color
								.parseColor("#ffa8bc"));
						break;
					case BOTH:
						cell.periodView.setVisibility(View.VISIBLE);
						cell.periodView.setBackgroundColor(Color
								.parseColor("#ffa8bc"));
						cell.periodView.setGravity(Gravity.RIGHT
								| Gravity.CENTER_VERTICAL);
						cell.periodView
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.dot_ym, 0, R.drawable.dot_ym,
										0);
						break;
					default:
						break;
					}

				}


				// Counts the icons shown so far, to cap the shown icons at three before the more
				// icon.
				int n = 0;
				if (dateRecord != null && dateRecord.recordNewMask > 0) {
					int mask = dateRecord.recordNewMask;
					cell.recordTagLayout.removeAllViews();
					// The first three flags are added whenever they are set, so n can already be 3
					// when the labeled block starts.
					if ((mask & 4) > 0) {
						ImageView tag = new ImageView(cell.context);
						tag.setScaleType(ScaleType.FIT_XY);
						tag.setImageResource(R.drawable.calendar_icons_zhengzhuang);
						cell.recordTagLayout.addView(tag, cell.iconParams);
						n++;
					}
					if ((mask & 0x80) > 0) {
						ImageView tag = new ImageView(cell.context);
						tag.setScaleType(ScaleType.FIT_XY);
						tag.setImageResource(R.drawable.calendar_icons_ovulation_strong_positive);
						cell.recordTagLayout.addView(tag, cell.iconParams);
						n++;
					}
					if ((mask & 0x100) > 0) {
						ImageView tag = new ImageView(cell.context);
						tag.setScaleType(ScaleType.FIT_XY);
						tag.setImageResource(R.drawable.calendar_icons_ovulation_positive);
						cell.recordTagLayout.addView(tag, cell.iconParams);
						n++;
					}
					// once three tags are shown, the rest collapse into one "more" icon
					ImageView moreTag = null;
					// The block is left at the first set flag found once n is 3, so that flag only
					// turns into the more icon and later flags are not checked. For example, mask
					// 4|0x80|0x100|0x200 shows three icons, and 0x200 becomes a fourth, more icon.
					tags: {
						if ((mask & 0x200) > 0) {
							ImageView tag = new ImageView(cell.context);
							tag.setScaleType(ScaleType.FIT_XY);
							if (n == 3) {
								moreTag = tag;
								break tags;
							}
							tag.setImageResource(R.drawable.calendar_icons_ovulation_negative_possible);
							cell.recordTagLayout.addView(tag, cell.iconParams);
							n++;
						}
						if ((mask & 0x400) > 0) {
							ImageView tag = new ImageView(cell.context);
							tag.setScaleType(ScaleType.FIT_XY);
							if (n == 3) {
								moreTag = tag;
								break tags;
							}
							tag.setImageResource(R.drawable.calendar_icons_ovulation_negative);
							cell.recordTagLayout.addView(tag, cell.iconParams);
							n++;
						}
						if ((mask & 0x800) > 0) {
							ImageView tag = new ImageView(cell.context);
							tag.setScaleType(ScaleType.FIT_XY);
							if (n == 3) {
								moreTag = tag;
								break tags;
							}
							tag.setImageResource(R.drawable.calendar_icons_ovulation_invalid);
							cell.recordTagLayout.addView(tag, cell.iconParams);
							n++;
						}
						if ((mask & 8) > 0) {
							ImageView tag = new ImageView(cell.context);
							tag.setScaleType(ScaleType.FIT_XY);
							if (n == 3) {
								moreTag = tag;
								break tags;
							}
							tag.setImageResource(R.drawable.calendar_icons_fangshi);
							cell.recordTagLayout.addView(tag, cell.iconParams);
							n++;
						}
						if ((mask & 64) > 0) {
							ImageView tag = new ImageView(cell.context);
							tag.setScaleType(ScaleType.FIT_XY);
							if (n == 3) {
								moreTag = tag;
								break tags;
							}
							tag.setImageResource(R.drawable.calendar_icons_tiwen);
							cell.recordTagLayout.addView(tag, cell.iconParams);
							n++;
						}
						if ((mask & 32) > 0) {
							ImageView tag = new ImageView(cell.context);
							tag.setScaleType(ScaleType.FIT_XY);
							if (n == 3) {
								moreTag = tag;
								break tags;
							}
							tag.setImageResource(R.drawable.calendar_icons_tizhong);
							cell.recordTagLayout.addView(tag, cell.iconParams);
							n++;
						}
						if ((mask & 16) > 0) {
							ImageView tag = new ImageView(cell.context);
							tag.setScaleType(ScaleType.FIT_XY);
							if (n == 3) {
								moreTag = tag;
								break tags;
							}
							tag.setImageResource(R.drawable.calendar_icons_gengduo);
							cell.recordTagLayout.addView(tag, cell.iconParams);
							n++;
						}
						// 0x1000 asks for the more icon on its own, but is reached only when no
						// earlier flag broke out of the block.
						if ((mask & 0x1000) > 0) {
							moreTag = new ImageView(cell.context);
							moreTag.setScaleType(ScaleType.FIT_XY);
						}
					}
					if (moreTag != null) {
						moreTag.setImageResource(R.drawable.calendar_icons_gengduo);
						cell.recordTagLayout.addView(moreTag, cell.iconParams);
					}
				}

				// Today's cell becomes the default selectedCell and gets bold, themed text.
				// setFocused reads the today flag when that highlight is cleared later.
				if (itemDate.equals(currentDate)) {
					cell.today = true;
					if (selectedCell == null) {
						selectedCell = cell;
					}
					cell.dayText.setTypeface(boldTypeface);
					ColorStateList tempCS = app.getBaseContext()
							.getResources()
							.getColorStateList(R.color.themetextcolor);
					if (tempCS != null) {
						cell.dayText.setTextColor(tempCS);
					}
				}

				// Focus is applied last so it overrides the today styling.
				if (itemDate.equals(selectedDate)) {
					cell.setFocused(true);
				}
			}

			return v;
		}

	}
}
