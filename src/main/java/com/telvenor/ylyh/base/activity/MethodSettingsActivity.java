/*
 * Lets the user edit one task's time and reminder flag. The Things object arrives as the "task"
 * extra, and its title, time and flag fill the views. A tap on the time row opens an AlarmAction
 * dialog, and its choice comes back through OnActionTaken into the time text. Leaving by the
 * header back button or the system back key runs saveSettings. That method copies the views into
 * the task, writes it to the database, rebuilds reminders and finishes with a result code.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.datamodel.Things;
import com.telvenor.ylyh.base.dialog.AlarmAction;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.model.AlarmTime;
import com.telvenor.ylyh.base.util.AlarmScheduler;
import com.telvenor.ylyh.base.util.LogUtil;

public class MethodSettingsActivity extends BaseActivity2 implements View.OnClickListener, BaseDialogFragment.OnActionListener {
	private static final String TAG = LogUtil.getTag(MethodSettingsActivity.class);
	TextView timeTextView;
	CheckBox remindCheckBox;
	Things task;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_methodsettings);
		// onCreate uses task at once, so the launching Intent must carry a non-null serializable
		// "task" extra.
		task = (Things) getIntent().getSerializableExtra("task");

		findViewById(R.id.header_btn_right_bg).setVisibility(View.GONE);
		findViewById(R.id.header_btn_right).setVisibility(View.GONE);
		TextView methodName = (TextView) findViewById(R.id.methodName);
		timeTextView = (TextView) findViewById(R.id.dotimeTextView);
		remindCheckBox = (CheckBox) findViewById(R.id.notification_check);

		((TextView) findViewById(R.id.header_title)).setText(R.string.changeremind);
		methodName.setText(task.title);
		timeTextView.setText(task.doTime);
		remindCheckBox.setChecked(task.is_remind);
		remindCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {

				// Flips the model flag on each tap, but saveSettings later overwrites it with the
				// checkbox's own checked state, so the two agree when saved.
				task.is_remind = !task.is_remind;
			}
		});
		context = this;
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.header_btn_left) {
			saveSettings();
		} else if (id == R.id.changedotimelayout) {
			AlarmAction action = new AlarmAction();
			// The dialog is seeded from the text view rather than the stored value, so a time
			// chosen earlier in this visit is shown. Hour and minute are preset only when the text
			// splits on ":" into exactly two parts.
			task.doTime = timeTextView.getText().toString().trim();
			if (task.doTime != null && task.doTime.contains(":")) {

				String[] time = task.doTime.split(":");
				if (time.length == 2) {
					action.hour = time[0];
					action.minute = time[1];
				}
			}
			action.things=task;
			action.show(getSupportFragmentManager(), AlarmAction.ACTION_TAG);
		}
	}

	@Override
	public void onBackPressed() {

		saveSettings();
		super.onBackPressed();
	}

	private void saveSettings() {
		task.doTime = timeTextView.getText().toString().trim();
		task.is_remind = remindCheckBox.isChecked();
		// Marks the row as edited locally before the update is written.
		task.has_local_change = 1;
		if (task.is_remind) {
			AlarmTime alarmTime = new AlarmTime();
			if (task.doTime != null && task.doTime.contains(":")) {

				String[] time = task.doTime.split(":");
				if (time.length == 2) {
					// Parsing through integers drops leading zeros, so "08:05" stores hour "8" and
					// minute "5" in the task.
					alarmTime.hour = Integer.valueOf(time[0]);
					alarmTime.minute = Integer.valueOf(time[1]);

					task.hour = String.valueOf(alarmTime.hour);
					task.minute = String.valueOf(alarmTime.minute);
				}
			}
		}
		try {

			application.dbHelper.getThingsDao().update(task);
		} catch (Exception e) {

			Log.e(TAG, "Could not update task", e);
			// On a failed update the screen still closes, but it reports RESULT_CANCELED and skips
			// rescheduling.
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// Reminders are rebuilt only after the update succeeds: all are cancelled, then scheduled
		// again with the application object.
		AlarmScheduler.cancelAllReminders(context);
		AlarmScheduler.scheduleRepeatingReminders(context, application);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void OnActionTaken(Bundle data, String action) {

		if (action.equals(AlarmAction.ACTION_TAG)) {
			AlarmTime selectedTime = (AlarmTime) data.getSerializable("alarmTime");
			String minute = String.valueOf(selectedTime.minute);
			// Pads only the minute: hour 7 and minute 5 give "7:05", while hour 14 and minute 30
			// give "14:30".
			if (selectedTime.minute < 10) {

				minute = "0" + selectedTime.minute;
			}
			String whenTime = selectedTime.hour + ":" + minute;
			timeTextView.setText(whenTime);
		}
	}
}
