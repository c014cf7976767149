/*
 * Lets the user add a custom task, or edit one when started with a "things" extra, through a form
 * whose date, time, repeat and end values come back from dialog fragments via OnActionTaken.
 * Saving records the title in LogbookStore, writes the task through CustomTaskManager and
 * reschedules reminders. With a connection it then chains two POST uploads through the loader
 * manager: changed custom tasks under id 1042, then, once the server accepts those, changed
 * things, repeats and logbooks under id 1031. After a save, the no-network path, the empty-changes
 * path and every upload outcome end by sending a message to resultHandler, which closes the
 * screen.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.cache.CustomTaskManager;
import com.telvenor.ylyh.base.datamodel.CustomTask;
import com.telvenor.ylyh.base.datamodel.Things;
import com.telvenor.ylyh.base.datamodel.ThingsRepeat;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.dialog.EndRepeatFragment;
import com.telvenor.ylyh.base.dialog.RepeatDialogFragment;
import com.telvenor.ylyh.base.dialog.TimePickerDialogFragment;
import com.telvenor.ylyh.base.model.CustomRoot;
import com.telvenor.ylyh.base.model.ThingsRoot;
import com.telvenor.ylyh.base.net.NetworkUtil;
import com.telvenor.ylyh.base.net.RESTLoader;
import com.telvenor.ylyh.base.util.AlarmScheduler;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogbookStore;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.ThingsManager;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * 添加自定义事项
 */
public class TreatmentAddcustomActivity extends BaseActivity2 implements
		View.OnClickListener, LoaderManager.LoaderCallbacks<RESTLoader.RESTResponse>, BaseDialogFragment.OnActionListener {
	private static final String TAG = LogUtil.getTag(TreatmentAddcustomActivity.class);
	EditText titleEdit;
	EditText contentEdit;
	TextView dateText;
	TextView hourText;
	TextView minuteText;
	TextView repeatText;
	CheckBox notificationCheck;
	LinearLayout addLayout;
	Context context;
	/**
	 * Copied from the text views on save and before the time picker opens, so they reflect the
	 * form as it was at that moment.
	 */
	String dateValue;
	String hourValue;
	String minuteValue;
	String repeatValue;
	/** The repeat's end (yyyyMMdd) from EndRepeatFragment; null keeps the task's own. */
	String endValue;
	private String userId;
	/** The task being edited, when opened with "things"; null when adding. */
	Things editThings;


	/**
	 * The message's contents are ignored: any message sets RESULT_OK and finishes, so upload
	 * failures and successes return the same result. The handler is bound to the looper of the
	 * thread that constructs the activity.
	 */
	Handler resultHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			setResult(RESULT_OK);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_treatmentcustom);
		context = this;
		userId = application.preferences.getUid();
		titleEdit = (EditText) findViewById(R.id.custommethod_title);
		contentEdit = (EditText) findViewById(R.id.custommethod_content);
		dateText = (TextView) findViewById(R.id.dotimeymd);
		hourText = (TextView) findViewById(R.id.dotimehh);
		minuteText = (TextView) findViewById(R.id.dotimeii);
		repeatText = (TextView) findViewById(R.id.repeatedlyremindedTextView);
		notificationCheck = (CheckBox) findViewById(R.id.notification_check);
		addLayout = (LinearLayout) findViewById(R.id.addthismethod);
		addLayout.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.header_title)).setText("添加自定义任务");
				
		// Defaults for a new task: today's date, the current hour without zero padding, minute 30
		// and no repeat.
		dateText.setText(AppConstants.DATE_FORMAT.format(new Date()));
		hourText.setText(String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) ));
		minuteText.setText("30");
		repeatText.setText("不重复");
		editThings = (Things) getIntent().getSerializableExtra("things");
		// A passed Things switches the screen to edit mode and overwrites the defaults.
		if (editThings != null) {
			fillFromThings();
		}
	}

	/** Shows the stored values of the task being edited. */
	private void fillFromThings() {
		((TextView) findViewById(R.id.header_title)).setText("修改自定义任务");
		titleEdit.setText(editThings.title);
		hourText.setText(editThings.hour);
		minuteText.setText(editThings.minute);
		notificationCheck.setChecked(editThings.is_remind);
		// type_id holds the task's local id as text. Integer.valueOf throws on a non-number, and
		// that error, like any database error, is only logged, leaving the fields already filled
		// in place.
		try {
			CustomTask task = application.dbHelper.getCustomTaskDao().queryBuilder().where()
					.eq(CustomTask.UID, editThings.uid).and()
					.eq(CustomTask.LOCAL_ID, Integer.valueOf(editThings.type_id)).queryForFirst();
			if (task != null) {
				contentEdit.setText(task.desc);
			}
			// Only the active repeat record (status 1) is used. Its start replaces the date, and
			// the label is chosen from is_repeat, then week, then month, with any other repeating
			// record shown as daily.
			ThingsRepeat repeat = application.dbHelper.getThingsRepeatDao().queryBuilder().where()
					.eq("uid", editThings.uid).and().eq("task_id", editThings.type_id).and()
					.eq("task_type", editThings.type).and().eq("status", 1).queryForFirst();
			if (repeat != null) {
				dateText.setText(repeat.start);
				repeatText.setText(repeat.is_repeat == 0 ? "不重复" : repeat.week == 1 ? "每周"
						: repeat.month == 1 ? "每月" : "每天");
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getLocalizedMessage());
		}
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		int id = v.getId();
		if (id == R.id.header_btn_left) {
			finish();
		} else if (id == R.id.addthismethod) {
			String title = titleEdit.getText().toString().trim();
			String content = contentEdit.getText().toString().trim();
			dateValue = dateText.getText().toString().trim();
			hourValue = hourText.getText().toString().trim();
			minuteValue = minuteText.getText().toString().trim();
			repeatValue = repeatText.getText().toString().trim();
			// An empty title only shows a short toast; nothing is stored and the screen stays
			// open.
			if (TextUtils.isEmpty(title)) {
				Toast.makeText(context, "为你的任务取个名字吧！", 0).show();
			} else {
				Boolean isCheck = notificationCheck.isChecked();
				// The logbook entry is keyed by today's date, not the task's date, and is added
				// before the task itself is saved.
				LogbookStore.getInstance().addRecord(AppConstants.DAY_KEY_FORMAT.format(new Date()),title);
				if (editThings != null) {
					// Edit mode updates the passed Things; otherwise a new task is created. Both
					// receive the raw label strings, such as 每周, for the repeat.
					CustomTaskManager.getInstance().updateCustomTask(editThings, title, content,isCheck,dateValue,hourValue,minuteValue,repeatValue,endValue);
				} else {
					CustomTaskManager.getInstance().addCustomTask(title, content,isCheck,dateValue,hourValue,minuteValue,repeatValue,endValue);
				}
				// All reminders are cancelled and then scheduled again after the task is stored.
				AlarmScheduler.cancelAllReminders(context);
				AlarmScheduler.scheduleRepeatingReminders(context, application);
				// Without a connection the task stays saved locally and the screen closes at once.
				if (NetworkUtil.isNetworkAvailable(context)) {
					if(!NetworkUtil.isNetworkAvailable(this)){
						resultHandler.sendEmptyMessage(10000);
					}else{
						Bundle customParams = new Bundle();
						String changedCustom =CustomTaskManager.getInstance().getChangedTasksJson();
						// When no custom task has changed there is nothing to upload, so the
						// screen closes without the second upload either.
						if(!TextUtils.isEmpty(changedCustom)){
							customParams.putString("custom_tasks", changedCustom);
							Bundle customArgs = new Bundle();
							customArgs.putParcelable("ARGS_URI", Uri.parse("https://sync.example/dym/customtask/upload"));
							customArgs.putParcelable("ARGS_PARAMS", customParams);
							loaderManager.restartLoader(
									1042, customArgs,
									this);
						}else{
							resultHandler.sendEmptyMessage(10000);
						}
					}
					// Disabling the save button while requests are in flight stops a second tap
					// from saving again.
					addLayout.setClickable(false);
				}else{
					resultHandler.sendEmptyMessage(10000);
				}
			}
		} else if (id == R.id.changedotimelayout) {
			// The picker's year range is this year and next. The form's current values preset it,
			// with the month 0-based as Calendar gives it.
			int currentYear = Calendar.getInstance().get(Calendar.YEAR);
			TimePickerDialogFragment timePick = new TimePickerDialogFragment();
			bundle.putString("title", context.getString(R.string.remindertime));
			bundle.putInt("min", currentYear);
			bundle.putInt("max", currentYear + 1);
			dateValue = dateText.getText().toString().trim();
			hourValue = hourText.getText().toString().trim();
			minuteValue = minuteText.getText().toString().trim();
			if (!TextUtils.isEmpty(dateValue)) {
				try {
					Calendar cal = Calendar.getInstance();
					cal.setTime(AppConstants.DATE_FORMAT.parse(dateValue));
					int year = cal.get(Calendar.YEAR);
					int month = cal.get(Calendar.MONTH);
					int day = cal.get(Calendar.DAY_OF_MONTH);
					bundle.putInt("itemyear", year);
					bundle.putInt("itemmonth", month);
					bundle.putInt("itemday", day);
					bundle.putInt("itemhh", Integer.valueOf(hourValue));
					bundle.putInt("itemii", Integer.valueOf(minuteValue));
				} catch (ParseException e) {
					// unparseable date: the picker opens without preset values
				}
			}
			bundle.putString("tag", TimePickerDialogFragment.TAG);
			timePick.setArguments(bundle);
			timePick.show(getSupportFragmentManager(),
					TimePickerDialogFragment.TAG);
		} else if (id == R.id.repeatedlyreminded) {
			RepeatDialogFragment repeatDialog = new RepeatDialogFragment();
			// The repeat dialog receives the current label so it can start from it.
			repeatValue = repeatText.getText().toString().trim();
			bundle.putString("repeatedlyremindedText", repeatValue);
			bundle.putString("tag", TimePickerDialogFragment.TAG);
			repeatDialog.setArguments(bundle);
			repeatDialog.show(getSupportFragmentManager(),
					RepeatDialogFragment.TAG);
		} else if (id == R.id.endrepeat) {
			// The end-of-repeat picker offers this year up to twenty years ahead.
			int daoquanYear = Calendar.getInstance().get(Calendar.YEAR);
			EndRepeatFragment endRepeatFragment = new EndRepeatFragment();
			bundle.putInt("min", daoquanYear);
			bundle.putInt("max", daoquanYear + 20);
			bundle.putString("tag", EndRepeatFragment.TAG);
			endRepeatFragment.setArguments(bundle);
			endRepeatFragment.show(getSupportFragmentManager(), EndRepeatFragment.TAG);
		}
	}

	@Override
	public void OnActionTaken(Bundle data, String tag) {
		// Results are told apart by the tag each dialog sends. The time picker's date, hour and
		// minute strings are shown as given.
		if (TimePickerDialogFragment.TAG.equals(tag)) {
			String ymd = data.getString("ymdString");
			String hh = data.getString("hhString");
			String ii = data.getString("iiString");
			dateText.setText(ymd);
			hourText.setText(hh);
			minuteText.setText(ii);
		}
		if (RepeatDialogFragment.TAG.equals(tag)) {
			// Values 0 to 3 map to none, daily, weekly and monthly; any other value leaves the
			// label unchanged.
			int checkedValue = data.getInt("checkedValue");
			if (checkedValue == 0) {
				repeatText.setText("不重复");
			} else if (checkedValue == 1) {
				repeatText.setText("每天");
			} else if (checkedValue == 2) {
				repeatText.setText("每周");
			} else if (checkedValue == 3) {
				repeatText.setText("每月");
			}
		}
		if (EndRepeatFragment.TAG.equals(tag)) {
			// yyyy-MM-dd, or "20990101" for no end: kept as yyyyMMdd like the repeat's start
			endValue = data.getString("ymdString").replace("-", "");
			((TextView) findViewById(R.id.endrepeatTextView)).setText("20990101".equals(endValue) ? "永不" : data.getString("ymdString"));
		}
	}

	@Override
	public Loader<RESTLoader.RESTResponse> onCreateLoader(int loaderId, Bundle bundle) {
		// Every request here is a POST of the ARGS_PARAMS bundle to ARGS_URI; without an args
		// bundle no loader is created and null is returned.
		Loader<RESTLoader.RESTResponse> loader = null;
		if (bundle != null) {
			Uri uri = bundle.getParcelable("ARGS_URI");
			Bundle params = bundle.getParcelable("ARGS_PARAMS");
			loader = new RESTLoader(this, RESTLoader.HTTPVerb.POST, uri, params);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<RESTLoader.RESTResponse> loader, RESTLoader.RESTResponse data) {
		// A null result or any HTTP status other than 200 ends the flow at once.
		if (loader == null || data == null || data.getCode() != 200) {
			resultHandler.sendEmptyMessage(10000);
			return;
		}
		String dataString = data.getData();
		switch (loader.getId()) {
		// Custom task upload: the body must parse with code "1000", and the tasks the server
		// returns are then saved locally before the things upload starts.
		case 1042:
			if (!TextUtils.isEmpty(dataString)) {
				CustomRoot customRoot = JsonUtil.getInstance().fromJson(dataString,
						CustomRoot.class);
				if (customRoot == null || !"1000".equals(customRoot.code)) {
					resultHandler.sendEmptyMessage(10000);
					break;
				}
				CustomTaskManager.getInstance().saveCustomTasks(customRoot.custom_tasks,context);
				// If the connection has dropped by now, the flow ends with the custom tasks saved
				// but the things changes not sent.
				if(!NetworkUtil.isNetworkAvailable(this)){
					resultHandler.sendEmptyMessage(10000);
					break;
				}
				// Each changed set is added only when it is non-empty, so this request may carry
				// no parameters at all.
				Bundle thingsParams = new Bundle();
				ThingsManager.getInstance();
				String changedThings =ThingsManager.getChangedThingsJson();
				if(!TextUtils.isEmpty(changedThings)){
					thingsParams.putString("things", changedThings);
				}
				ThingsManager.getInstance();
				String changedRepeats = ThingsManager.getChangedRepeatsJson();
				if(!TextUtils.isEmpty(changedRepeats)){
					thingsParams.putString("things_repeat", changedRepeats);
				}
				ThingsManager.getInstance();
				String changedLogBooks = ThingsManager.getChangedLogBooksJson();
				if(!TextUtils.isEmpty(changedLogBooks)){
					thingsParams.putString("things_logbook", changedLogBooks);
				}
				Bundle args = new Bundle();
				args.putParcelable("ARGS_URI", Uri.parse("https://sync.example/dym/things/upload"));
				args.putParcelable("ARGS_PARAMS", thingsParams);
				loaderManager.restartLoader(
						1031, args,
						this);
			} else {
				resultHandler.sendEmptyMessage(10000);
			}
			break;
			
		// Things upload: local change markers are cleared only on code "1000", and otherwise left
		// in place, but the screen closes either way.
		case 1031:
			if (!TextUtils.isEmpty(dataString)) {
				ThingsRoot thingsRoot = JsonUtil.getInstance().fromJson(dataString, ThingsRoot.class);
				if (thingsRoot != null && "1000".equals(thingsRoot.code)) {
					ThingsManager.getInstance();
					ThingsManager.clearLocalChanges(thingsRoot);
				}
			}
			resultHandler.sendEmptyMessage(10000);
			
			break;

		default:
			break;
		}
		// Releases the finished loader. In the 1042 case the follow-up request was already started
		// under id 1031, so it is unaffected.
		loaderManager.destroyLoader(loader.getId());
	}

	@Override
	public void onLoaderReset(Loader<RESTLoader.RESTResponse> loader) {
		
	}

}
