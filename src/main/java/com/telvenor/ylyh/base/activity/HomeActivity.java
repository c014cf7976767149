/*
 * Drives the home screen. showHome works out today's phase and countdown from the user's YMPeriod,
 * loads the avatars, and then refreshes the sowing button, the notifications, the calendar, the
 * chosen day's record rows and the feed. recordDate starts at today and changes when a calendar
 * day is tapped; it is the one day that every record row reads and every dialog writes. record()
 * and mySymptomRecord() return the cached or stored row for that day, or a new one keyed suid plus
 * date. Dialog results come back through OnActionTaken: values are written with saveRecord, and
 * period starts and ends go through markPeriod, which moves starts and ends, recalculates the
 * period, saves the user, reschedules alarms and uploads. Network work goes through the
 * application's Volley queue and through UploadService intents.
 */
package com.telvenor.ylyh.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.cache.FeedCache;
import com.telvenor.ylyh.base.cache.NotificationCache;
import com.telvenor.ylyh.base.cache.RecordCache;
import com.telvenor.ylyh.base.cache.RomanticTipCache;
import com.telvenor.ylyh.base.datamodel.FeedData;
import com.telvenor.ylyh.base.datamodel.MySymptom;
import com.telvenor.ylyh.base.datamodel.MySymptomRecord;
import com.telvenor.ylyh.base.datamodel.NotificationContent;
import com.telvenor.ylyh.base.datamodel.Record;
import com.telvenor.ylyh.base.dialog.BackMenstruationDialogFragment;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.dialog.RecordSymptomFragment;
import com.telvenor.ylyh.base.dialog.RecordTemperatureFragment;
import com.telvenor.ylyh.base.dialog.RecordWeightFragment;
import com.telvenor.ylyh.base.dialog.SettingPrivacyCodeFragment;
import com.telvenor.ylyh.base.dialog.ShortcutAlertFragment;
import com.telvenor.ylyh.base.model.SymptomSelect;
import com.telvenor.ylyh.base.model.YMPeriod;
import com.telvenor.ylyh.base.net.NetworkUtil;
import com.telvenor.ylyh.base.service.UploadService;
import com.telvenor.ylyh.base.util.AlarmScheduler;
import com.telvenor.ylyh.base.util.DateUtil;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.HomeViewUtil;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.PeriodCalculator;
import com.telvenor.ylyh.base.util.UserSyncUtil;
import com.telvenor.ylyh.base.util.YMStateUtil;
import com.telvenor.ylyh.base.widget.calendar.CalendarGridView;
import com.telvenor.ylyh.base.widget.calendar.CalendarGridView.OnDrillDownListener;
import com.telvenor.ylyh.base.util.YMStateUtil.YMSTATE;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The home screen: the greeting, today's phase of the cycle with its countdown and pregnancy
 * chance, the unread notifications and the blinking star. A trial user ("t1001") is given a uid
 * and token by the trial login when online. Below: the month calendar, the chosen day's records
 * (temperature, weight, symptoms, period start and end), the feed and the list of other screens.
 */
public class HomeActivity extends BaseActivity2 implements BaseDialogFragment.OnActionListener {
	static String TAG = LogUtil.getTag(HomeActivity.class);
	/** True while the screen is in front. */
	public static boolean isVisible;
	/**
	 * These request codes are told apart in onActivityResult; only REQUEST_MY_SYMPTOMS also
	 * requires RESULT_OK, while a return from registration redraws home whatever its result.
	 */
	private static final int REQUEST_MY_SYMPTOMS = 1010;
	private static final int REQUEST_REGISTER = 1011;

	/**
	 * The application context is kept for the headers of the partner sync request.
	 */
	Context appContext;
	ImageView starBottomImage;
	CalendarGridView calendarView;
	/** The day the record rows show and write, yyyyMMdd. */
	String recordDate;

	/**
	 * The handler is built while the activity is constructed on the main thread, so its messages
	 * run there and may touch views.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 1003 redraws the whole home screen; 1040 sets the alpha in arg1 on the ImageView
			// carried in obj.
			if (msg.what == 1003) {
				// the trial login stored a uid and token
				showHome();
			} else if (msg.what == 1040) {
				((ImageView) msg.obj).setAlpha(msg.arg1);
			}
		}
	};

	final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without refreshNotification set to true are ignored.
			if (intent.getBooleanExtra("refreshNotification", false)) {
				showNotifications();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		appContext = getApplicationContext();
		starBottomImage = (ImageView) findViewById(R.id.star_bottom);
		IntentFilter filter = new IntentFilter("com.telvenor.ylyh.base.update");
		// From API 33 the flags argument exists, and RECEIVER_NOT_EXPORTED keeps broadcasts from
		// other apps away from this receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Older releases take no flags; the receiver is unregistered in onDestroy in both
			// cases.
			registerReceiver(updateReceiver, filter);
		}
		// The record rows start on today's date in the stored yyyyMMdd form.
		recordDate = AppConstants.DATE_FORMAT.format(new Date());
		try {
			// This needs application.user and its ymPeriod to be set. If getRecordDao throws,
			// calendarView stays null and showCalendar skips it.
			calendarView = CalendarGridView.create((ViewGroup) findViewById(R.id.home_calendar),
					getLayoutInflater(), application.user.suid, application.dbHelper.getRecordDao(),
					application.user.ymPeriod.lastYMStartDate, application.user.ymPeriod.periodDays,
					Typeface.DEFAULT, Typeface.DEFAULT_BOLD);
			((ViewGroup) findViewById(R.id.home_calendar)).addView(calendarView);
			calendarView.setOnDrillDownListener(new OnDrillDownListener() {
				@Override
				public void onDrillDown(View view, String date, int[] states, int position, YMSTATE ym) {
					// Tapping a day redraws only the record rows, not the phase or the feed.
					recordDate = date;
					showRecord();
				}
			});
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getLocalizedMessage());
		}
		// Home is drawn once from local data before any network reply arrives.
		showHome();
		handler.post(new StarBlinkTask(this));
		// Only the trial uid triggers the trial login, and only when online at creation time; the
		// request is not repeated later.
		if ("t1001".equals(application.user.suid) && NetworkUtil.isNetworkAvailable(this)) {
			application.addRequest(new DeviceIdStringRequest(this, "http://api.example/dym/user/trial",
					new LoginResponseListener(this), new NetErrorListener(this)));
		}
		Intent intent = getIntent();
		// Either extra asks UploadService for the details of the chosen methods.
		if (intent.getBooleanExtra("getmethod", false) || intent.getBooleanExtra("isGetTreatment", false)) {
			// the methods just chosen are fetched with their details
			startService(new Intent(this, UploadService.class).putExtra("upload", "getthingsdetail"));
		}
		// startMethod takes precedence; startNotification is checked only when it is absent.
		if (intent.getBooleanExtra("startMethod", false)) {
			startActivity(new Intent(this, TreatmentManagementActivity.class));
		} else if (intent.getBooleanExtra("startNotification", false)) {
			// This reuses the screen's own click handler with the notification view, which opens
			// the notification list.
			onClick(findViewById(R.id.home_notification));
		}
	}

	final void showHome() {
		HomeViewUtil.showGreeting(this, application);
		String today = AppConstants.DATE_FORMAT.format(new Date());
		// state[0] is the phase index (negative when no phase is known) and state[1] the day
		// within that phase; days holds the length of each phase.
		int[] state = PeriodCalculator.getPeriodState(today, application.user.ymPeriod);
		int[] days = PeriodCalculator.getPeriodDays(today, application.user.ymPeriod);
		// With no known phase the countdown lines are skipped, and showFeeds then also skips the
		// romantic tip.
		if (state[0] >= 0) {
			// A delayed period forces phase 3 (before menses), while state[1] keeps the day
			// computed for the actual phase.
			if (application.user.currentYMDelayDays > 0) {
				state[0] = 3;
			}
			// days to the next ovulation (phases 0, 1) or the next period (2, 3), today counted
			int left = days[state[0]] - state[1] + 1;
			// For example, state {0, 3} with days {5, 7, ...} gives left = 5 - 3 + 1 = 3, plus
			// days[1] = 7, so 10. This addition needs days to hold at least four entries.
			if (state[0] == 0 || state[0] == 2) {
				left += days[state[0] + 1];
			}
			// the phase line; then the countdown, whose title and days replace its sentence (the layout adds 天)
			HomeViewUtil.showYunLastInfo(application, this, state[0], left, state[1]);
			HomeViewUtil.showYunInfo(application, this, state[0], left);
		}
		// Avatars are loaded only when a URL is stored; otherwise the layout's image stays.
		if (!TextUtils.isEmpty(application.user.avatar)) {
			ImageView avatar = (ImageView) findViewById(R.id.home_avatar);
			imageLoader.loadImage(application.user.avatar, new AvatarLoadListener(this, avatar));
		}
		if (application.partner != null && !TextUtils.isEmpty(application.partner.avatar)) {
			ImageView partnerAvatar = (ImageView) findViewById(R.id.home_partner_avatar);
			imageLoader.loadImage(application.partner.avatar, new ThumbnailLoadListener(this, partnerAvatar));
		}
		showBozhongButton();
		showNotifications();
		showCalendar();
		showRecord();
		// The phase passed on is the one after the delay override, so a delayed period gets the
		// before-menses tip.
		showFeeds(state[0]);
	}

	final void showCalendar() {
		// calendarView is null when creating it failed in onCreate.
		if (calendarView != null) {
			// The calendar is given the current user and period before loadRecords, because
			// markPeriod or a partner sync may have changed them since the calendar was created.
			calendarView.suid = application.user.suid;
			calendarView.startDate = application.user.ymPeriod.lastYMStartDate;
			calendarView.cycleLength = application.user.ymPeriod.periodDays;
			calendarView.loadRecords();
			((TextView) findViewById(R.id.home_month)).setText(getString(R.string.home_month,
					calendarView.calendar.get(Calendar.YEAR), calendarView.calendar.get(Calendar.MONTH) + 1));
		}
	}

	/** The chosen day's temperature, weight and symptoms. */
	final void showRecord() {
		// With no cached record, the temperature and weight rows show the "none" text.
		Record record = RecordCache.getInstance().getRecord(recordDate);
		// The date is shown as MM-dd cut from the yyyyMMdd key, so 20150307 shows as 03-07.
		String none = getString(R.string.home_record_none);
		((TextView) findViewById(R.id.home_record_date)).setText(getString(R.string.home_record_date,
				recordDate.substring(4, 6) + "-" + recordDate.substring(6)));
		((TextView) findViewById(R.id.home_record_temperature)).setText(getString(R.string.home_record_temperature,
				record != null && record.temperature > 0 ? String.format("%.2f℃", record.temperature) : none));
		((TextView) findViewById(R.id.home_record_weight)).setText(getString(R.string.home_record_weight,
				record != null && record.weight > 0 ? String.format("%.1fkg", record.weight) : none));
		// The user's own symptoms are counted only when the day has a Record. Calling
		// mySymptomRecord queries the database on every redraw.
		int symptoms = record == null ? 0 : countSymptoms(record.symptomRecord) + countSymptoms(mySymptomRecord().mySymptomRecord);
		((TextView) findViewById(R.id.home_record_symptom)).setText(getString(R.string.home_record_symptom,
				symptoms > 0 ? String.valueOf(symptoms) : none));
	}

	/** The symptoms given a degree in a SymptomSelect JSON, but the user's own that she deleted. */
	static int countSymptoms(String json) {
		int n = 0;
		// Empty or null JSON counts as no symptoms.
		SymptomSelect select = TextUtils.isEmpty(json) ? null : JsonUtil.getInstance().fromJson(json, SymptomSelect.class);
		if (select != null && select.symptom != null) {
			for (Map.Entry<Integer, Integer> entry : select.symptom.entrySet()) {
				// Null values and degree 0 are skipped, and each remaining entry costs one
				// MySymptom lookup.
				if (entry.getValue() != null && entry.getValue() > 0 && !isDeleted(entry.getKey())) {
					n++;
				}
			}
		}
		return n;
	}

	/** True for a symptom of the user's own that MySymptomActivity deleted. */
	static boolean isDeleted(int symptomId) {
		// A query failure counts the symptom as not deleted.
		try {
			MySymptom mine = YlyhApplication.getInstance().dbHelper.getMySymptomDao().queryForId(symptomId);
			// Only isdel == 1 marks a symptom as deleted; a missing row is not deleted.
			return mine != null && mine.isdel == 1;
		} catch (SQLException e) {
			return false;
		}
	}

	/** The feed: the stored feeds and the romantic tip of the phase; a do/don't feed opens YijiActivity. */
	final void showFeeds(int phase) {
		LinearLayout feedsView = (LinearLayout) findViewById(R.id.home_feeds);
		// The feed is rebuilt from scratch on every call.
		feedsView.removeAllViews();
		List<FeedData> feeds = FeedCache.getInstance().getFeeds();
		if (phase >= 0) {
			FeedData tip = RomanticTipCache.getInstance().getFeedData(phase);
			// This assumes getFeedData always returns an object; only its detail_text is checked.
			if (!TextUtils.isEmpty(tip.detail_text)) {
				addRow(feedsView, tip.detail_text, null);
			}
		}
		if (feeds != null) {
			for (final FeedData feed : feeds) {
				View.OnClickListener detail = null;
				// Only feeds whose detail_info has yijis get a click handler.
				if (feed.detail_info != null && feed.detail_info.yijis != null) {
					detail = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(HomeActivity.this, YijiActivity.class);
							intent.putExtra("feedsDetailInfo", feed.detail_info);
							startActivity(intent);
						}
					};
				}
				// text is preferred over detail_text, and a feed with both empty gets no row.
				if (!TextUtils.isEmpty(feed.text) || !TextUtils.isEmpty(feed.detail_text)) {
					addRow(feedsView, TextUtils.isEmpty(feed.text) ? feed.detail_text : feed.text, detail);
				}
			}
		}
	}

	final TextView addRow(LinearLayout parent, CharSequence text, View.OnClickListener listener) {
		// The four-argument constructor applies HomeRow as the row's default style.
		TextView row = new TextView(this, null, 0, R.style.HomeRow);
		row.setText(text);
		row.setOnClickListener(listener);
		parent.addView(row);
		return row;
	}

	/** The plan's sowing button, shown once the expected sowing date has come. */
	final void showBozhongButton() {
		findViewById(R.id.home_bozhong_button).setVisibility(
				DeviceUtil.isBozhong(application) ? View.VISIBLE : View.GONE);
	}

	/** Uploads the user's period info (UploadService "uploaduser"). */
	final void uploadYmInfo() {
		Intent intent = new Intent(this, UploadService.class);
		intent.putExtra("upload", "uploaduser");
		startService(intent);
	}

	final void showNotifications() {
		// The counter is hidden when nothing is unread.
		int unread = NotificationCache.getInstance().countUnread();
		TextView notification = (TextView) findViewById(R.id.home_notification);
		notification.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		notification.setText(getString(R.string.home_unread, unread));
		LinearLayout list = (LinearLayout) findViewById(R.id.home_notification_list);
		// The list is rebuilt only while it is open, and the home_notification click is what first
		// opens it.
		if (list.getVisibility() == View.VISIBLE) {
			list.removeAllViews();
			List<NotificationContent> contents = NotificationCache.getInstance().getNotifications();
			if (contents != null) {
				for (final NotificationContent content : contents) {
					// Unread items are prefixed with a dot; a tap marks the item read and redraws,
					// which also lowers the counter.
					addRow(list, (content.isRead ? "" : "● ") + content.content, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							NotificationCache.getInstance().markRead(content);
							showNotifications();
						}
					});
				}
			}
		}
	}

	final Record record() {
		Record record = RecordCache.getInstance().getRecord(recordDate);
		// The new Record is not saved here; it reaches the database only through saveRecord. Its
		// id is suid plus date, so "t1001" with 20150307 gives "t100120150307".
		if (record == null) {
			record = new Record();
			record.id = application.user.suid + recordDate;
			record.suid = application.user.suid;
			record.date = recordDate;
		}
		return record;
	}

	final MySymptomRecord mySymptomRecord() {
		MySymptomRecord record = null;
		try {
			// The row uses the same suid-plus-date id scheme as Record. A query failure is logged
			// and a new, unsaved row is returned.
			record = application.dbHelper.getMySymptomRecordDao().queryForId(application.user.suid + recordDate);
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getLocalizedMessage());
		}
		if (record == null) {
			record = new MySymptomRecord();
			record.id = application.user.suid + recordDate;
			record.uid = application.user.suid;
			record.date = recordDate;
		}
		return record;
	}

	/** Saves the day's record as a local change, with the record tag bit set or cleared, and uploads it. */
	final void saveRecord(Record record, int maskBit, boolean recorded) {
		// Setting a bit ORs it in and clearing ANDs it out; for example, mask 7 with maskBit 3
		// cleared becomes 4. This screen uses 64 for temperature, 32 for weight, 4 for symptoms
		// and 3 for a period mark.
		record.recordNewMask = recorded ? record.recordNewMask | maskBit : record.recordNewMask & ~maskBit;
		// The local-change flag marks the row for the upload requested below.
		record.haslocalchange = 1;
		try {
			application.dbHelper.getRecordDao().createOrUpdate(record);
		} catch (SQLException e) {
			LogUtil.e(TAG, e.getLocalizedMessage());
		}
		// The upload is requested only after the database write, so it can pick up the new row.
		startService(new Intent(this, UploadService.class).putExtra("upload", "uploadRecord"));
		showCalendar();
		showRecord();
	}

	/** The user's period follows a start or end marked on the chosen day. */
	final void markPeriod(int status) {
		YMPeriod period = application.user.ymPeriod;
		// Status 1 is a period start; any other status (the dialog sends 2) is handled as an end.
		if (status == 1) {
			YMStateUtil.markPeriodStart(recordDate, application);
			// a start a few days before the stored one of the same period replaces it (a predicted end goes below)
			int earlier = DateUtil.daysBetween(period.lastYMStartDate, recordDate, AppConstants.DATE_FORMAT);
			if (earlier > 0 && earlier < period.mensesDays) {
				Record oldStart = RecordCache.getInstance().getRecord(period.lastYMStartDate);
				if (oldStart != null) {
					// The old start loses its status and its period bits, and is uploaded as a
					// local change.
					oldStart.ymStatus = 0;
					saveRecord(oldStart, 3, false);
				}
				application.user.lastYMDateStr = recordDate;
				period.lastYMStartDate = recordDate;
			}
			// A record that findRecordAfter returns for the stored start replaces it as the period
			// start.
			Record latest = RecordCache.getInstance().findRecordAfter(period.lastYMStartDate);
			if (latest != null) {
				application.user.lastYMDateStr = latest.date;
				period.lastYMStartDate = latest.date;
			}
		} else {
			// An end marked on the start day itself makes a one-day period.
			if (recordDate.equals(period.lastYMStartDate)) {
				YMStateUtil.markSingleDayPeriod(recordDate, application);
			} else {
				YMStateUtil.markPeriodEnd(recordDate, application);
			}
			RecordCache.getInstance().endPeriod(recordDate);
			// in the stored period's cycle an end before the day (the predicted one) gives way to the
			// marked end; an end in the next cycle leaves that period as it was
			int days = DateUtil.daysBetween(recordDate, period.lastYMStartDate, AppConstants.DATE_FORMAT) + 1;
			// An end before the start (days of 0 or less) or past the cycle length leaves the
			// stored period length unchanged.
			if (days > 0 && days <= period.periodDays) {
				for (Record earlierEnd : YMStateUtil.getStatusRecords(period.lastYMStartDate, recordDate, application)) {
					// Every other end status from the start up to the marked day is cleared, so
					// only one end remains.
					if (earlierEnd.ymStatus == 2 && !earlierEnd.date.equals(recordDate)) {
						clearEnd(earlierEnd);
					}
				}
				// The user's field and the period's field are kept equal.
				application.user.mensesDays = days;
				period.mensesDays = days;
			}
		}
		// an end after the day belonged to the old prediction: cleared until the new end; after a
		// start only a predicted one, as the end she confirmed (recordYMEnd) stays
		Record oldEnd = YMStateUtil.getPeriodEndRecord(recordDate, application, false);
		// A marked end clears any later end; a start clears only an end that was not confirmed.
		if (oldEnd != null && (status == 2 || !oldEnd.recordYMEnd)) {
			clearEnd(oldEnd);
		} else if (oldEnd != null && recordDate.equals(period.lastYMStartDate)) {
			// the period then runs from its start to the end she confirmed
			application.user.mensesDays = DateUtil.daysBetween(oldEnd.date, recordDate, AppConstants.DATE_FORMAT) + 1;
			period.mensesDays = application.user.mensesDays;
		}
		// The prediction is rebuilt from the adjusted start and length, keeping the cycle length.
		application.user.ymPeriod = PeriodCalculator.calculatePeriod(period, period.periodDays);
		application.user.hasLocalChange = 1;
		// saveUser also refreshes the application's preparePregnancyMode from the saved user.
		application.saveUser();
		// Alarms are rescheduled to follow the new prediction.
		AlarmScheduler.rescheduleAlarms(this, application);
		uploadYmInfo();
		startService(new Intent(this, UploadService.class).putExtra("upload", "uploadRecord"));
		// A full redraw is needed because the phase, the countdown and the feed tip can all
		// change.
		showHome();
	}

	/** A period end that gives way to another is cleared, as a local change that is uploaded. */
	private void clearEnd(Record end) {
		// The confirmed flag is cleared too, so a later start may replace this end as well.
		end.ymStatus = 0;
		end.recordYMEnd = false;
		saveRecord(end, 3, false);
	}

	/** The row and list handlers (android:onClick in activity_home). */
	public void onClick(View v) {
		int id = v.getId();
		// The bundle is filled only by the branches that open a dialog.
		Bundle args = new Bundle();
		if (id == R.id.home_notification) {
			findViewById(R.id.home_notification_list).setVisibility(View.VISIBLE);
			showNotifications();
		} else if (id == R.id.home_month_prev || id == R.id.home_month_next) {
			calendarView.calendar.add(Calendar.MONTH, id == R.id.home_month_prev ? -1 : 1);
			calendarView.setDateCalendar(calendarView.calendar.getTime());
			showCalendar();
		} else if (id == R.id.home_record_temperature) {
			// The current value is passed so the dialog starts from it; a day without a record
			// passes 0.
			args.putDouble("temperature", record().temperature);
			showDialog(new RecordTemperatureFragment(), args, RecordTemperatureFragment.TAG);
		} else if (id == R.id.home_record_weight) {
			args.putDouble("weight", record().weight);
			showDialog(new RecordWeightFragment(), args, RecordWeightFragment.TAG);
		} else if (id == R.id.home_record_symptom || id == R.id.home_record_menses || id == R.id.home_record_baidai) {
			// The dialog gets type 0 for general symptoms, 1 for the menses row and 2 for the
			// discharge (baidai) row.
			args.putInt("type", id == R.id.home_record_symptom ? 0 : id == R.id.home_record_menses ? 1 : 2);
			args.putSerializable("record", record());
			args.putSerializable("mySymptomRecord", mySymptomRecord());
			// The cycle position of the chosen day, not of today, goes to the symptom dialog.
			args.putInt("period", PeriodCalculator.calculateCurrentPeriod(recordDate, application.user.ymPeriod));
			showDialog(new RecordSymptomFragment(), args, RecordSymptomFragment.TAG);
		} else if (id == R.id.home_period_start || id == R.id.home_period_end) {
			String day = recordDate.substring(4, 6) + "-" + recordDate.substring(6);
			// The dialog hands this status back, and OnActionTaken passes it to markPeriod.
			args.putInt("status", id == R.id.home_period_start ? 1 : 2);
			args.putString("boxContent", getString(id == R.id.home_period_start ? R.string.home_period_start_notice
					: R.string.home_period_end_notice, day));
			BackMenstruationDialogFragment dialog = new BackMenstruationDialogFragment();
			dialog.setArguments(args);
			dialog.show(getSupportFragmentManager(), BackMenstruationDialogFragment.TAG);
		} else if (id == R.id.home_menu_plan) {
			startActivity(new Intent(this, PreparationPlanActivity.class).putExtra("sidebar", true));
		} else if (id == R.id.home_menu_record) {
			startActivity(new Intent(this, MyRecordActivity.class));
		} else if (id == R.id.home_menu_today) {
			startActivity(new Intent(this, TodayActivity.class));
		} else if (id == R.id.home_menu_treatment) {
			startActivity(new Intent(this, TreatmentManagementActivity.class));
		} else if (id == R.id.home_menu_review) {
			startActivity(new Intent(this, MattersandtagReviewActivity.class));
		} else if (id == R.id.home_menu_evaluate) {
			startActivity(new Intent(this, EvaluateMethodActivity.class));
		} else if (id == R.id.home_menu_symptom) {
			startActivityForResult(new Intent(this, MySymptomActivity.class), REQUEST_MY_SYMPTOMS);
		} else if (id == R.id.home_menu_partner) {
			startActivity(new Intent(this, LinkManfriendActivity.class));
		} else if (id == R.id.home_menu_love) {
			startActivity(new Intent(this, ShowLoveActivity.class));
		} else if (id == R.id.home_menu_code) {
			startActivity(new Intent(this, MyInvitationCodeActivity.class));
		} else if (id == R.id.home_menu_openyb) {
			startActivity(new Intent(this, OpenYbActivity.class));
		} else if (id == R.id.home_menu_privacy) {
			new SettingPrivacyCodeFragment().show(getSupportFragmentManager(), SettingPrivacyCodeFragment.TAG);
		} else if (id == R.id.home_menu_shortcut) {
			new ShortcutAlertFragment().show(getSupportFragmentManager(), ShortcutAlertFragment.TAG);
		} else if (id == R.id.text_name && TextUtils.isEmpty(application.user.email)) {
			// the greeting of a user not registered yet opens registration
			startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
		}
	}

	final void showDialog(BaseDialogFragment dialog, Bundle args, String tag) {
		dialog.setArguments(args);
		dialog.show(getSupportFragmentManager(), tag);
	}

	@Override
	public void OnActionTaken(Bundle arguments, String tag) {
		if (RecordTemperatureFragment.TAG.equals(tag)) {
			// cancel answers 0 and 0: the day's temperature is cleared
			double temperature = arguments.getInt("beforedecimal") + arguments.getInt("afterdecimal") / 100.0;
			Record record = record();
			record.temperature = temperature;
			saveRecord(record, 64, temperature > 0);
		} else if (RecordWeightFragment.TAG.equals(tag)) {
			// Weight keeps one decimal: 52 and 3 give 52.3 kg.
			double weight = arguments.getInt("beforedecimal") + arguments.getInt("afterdecimal") / 10.0;
			Record record = record();
			record.weight = weight;
			saveRecord(record, 32, weight > 0);
		} else if (RecordSymptomFragment.TAG.equals(tag)) {
			// The edited Record comes back inside the dialog's arguments rather than from
			// record().
			Record record = (Record) arguments.getSerializable("record");
			MySymptomRecord mySymptomRecord = (MySymptomRecord) arguments.getSerializable("mySymptomRecord");
			if (mySymptomRecord != null) {
				// The user's own symptom row is flagged for upload and written before the mask is
				// set below.
				mySymptomRecord.has_local_change = 1;
				try {
					application.dbHelper.getMySymptomRecordDao().createOrUpdate(mySymptomRecord);
				} catch (SQLException e) {
					LogUtil.e(TAG, e.getLocalizedMessage());
				}
			}
			// mySymptomRecord() reads back the row just written, so bit 4 stays set while either
			// source still holds a symptom.
			saveRecord(record, 4, countSymptoms(record.symptomRecord) + countSymptoms(mySymptomRecord().mySymptomRecord) > 0);
			// The dialog can ask to go straight on to managing the user's own symptoms.
			if (arguments.getBoolean("isStartAddSymptompage")) {
				startActivityForResult(new Intent(this, MySymptomActivity.class), REQUEST_MY_SYMPTOMS);
			}
		} else if (BackMenstruationDialogFragment.TAG.equals(tag)) {
			markPeriod(arguments.getInt("status"));
		} else if (SettingPrivacyCodeFragment.TAG.equals(tag)) {
			Toast.makeText(this, R.string.home_privacy_set, Toast.LENGTH_SHORT).show();
		} else if (ShortcutAlertFragment.TAG.equals(tag)) {
			// the launcher's shortcut to the app's start
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClass(this, LoadingActivity.class);
			// This is the launcher's install-shortcut broadcast; duplicate set to false asks the
			// launcher not to add a second copy.
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
			shortcut.putExtra("duplicate", false);
			sendBroadcast(shortcut);
		}
	}

	/**
	 * The user's own symptoms changed (MySymptomActivity always returns OK): they are uploaded and
	 * the day shown again. A registration greets the user anew.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK from the symptom screen triggers the upload and redraw.
		if (requestCode == REQUEST_MY_SYMPTOMS && resultCode == RESULT_OK) {
			startService(new Intent(this, UploadService.class).putExtra("upload", "uploaddata"));
			showRecord();
		} else if (requestCode == REQUEST_REGISTER) {
			// Registration redraws home whatever its result, so a new name appears in the
			// greeting.
			showHome();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;
		// The partner is synced on every resume, but only when online.
		if (NetworkUtil.isNetworkAvailable(this)) {
			syncPartner();
		}
	}

	/** A partner who linked since the login comes with the server's user data; home then shows him. */
	final void syncPartner() {
		// The request has no error listener, so a failed request is dropped without any message.
		application.addRequest(new StringRequest(Request.Method.GET, "http://api.example/dym/record/getinfo",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String userJson) {
						// Home is redrawn only when syncPartner reports true.
						if (UserSyncUtil.syncPartner(userJson)) {
							showHome();
						}
					}
				}, null) {
			@Override
			public Map<String, String> getHeaders() {
				return NetworkUtil.getHeaders(appContext, true);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isVisible is cleared whenever another screen or app comes to the front.
		isVisible = false;
	}

	/** Leaving home, what is still pending is uploaded in the background (UploadService's 后台上传). */
	@Override
	protected void onStop() {
		super.onStop();
		// Every time home stops, pending data is uploaded in the background.
		startService(new Intent(this, UploadService.class).putExtra("upload", "uploaddata_background"));
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered before super.onDestroy, matching its registration in
		// onCreate.
		unregisterReceiver(updateReceiver);
		super.onDestroy();
	}
}
