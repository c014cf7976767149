/*
 * Keeps one ThingsExtend copy from the arguments and edits its hour and minute in place. It opens
 * AlarmAction on that same object when the time row is tapped. The host passes the picked
 * AlarmTime back into setAlarm, which updates the shown time. OK then joins the time into doTime
 * and sends the object out together with its list position.
 */
package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.model.AlarmTime;
import com.telvenor.ylyh.base.model.ThingsExtend;
import com.telvenor.ylyh.base.util.LogUtil;

/**
 * Adds a method with its reminder time. Arguments "things" (ThingsExtend) and "position"; the
 * time row opens AlarmAction, whose result the host hands back through setAlarm. OK reports
 * "things" with the time set and "position" under ACTION.
 */
public class AlarmSetDialog extends BaseDialogFragment implements View.OnClickListener {
	public static final String ACTION = LogUtil.getTag(AlarmSetDialog.class);
	ThingsExtend things;
	int position;
	TextView timeText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Precondition: "things" must be in the arguments, because it is dereferenced right after.
		things = (ThingsExtend) getArguments().getSerializable("things");
		position = getArguments().getInt("position");
		// If either part is missing, both are reset, so a lone hour is replaced by 20:30.
		if (things.hour == null || things.minute == null) {
			things.hour = "20";
			things.minute = "30";
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_alarmset, container, false);
		((TextView) contentView.findViewById(R.id.text_title)).setText(things.title);
		timeText = (TextView) contentView.findViewById(R.id.alarm_time);
		View timeLayout = contentView.findViewById(R.id.changedotimelayout);
		timeLayout.setOnClickListener(this);
		// A task without a reminder is added as it is.
		timeLayout.setVisibility(things.is_remind ? View.VISIBLE : View.GONE);
		showTime();
		contentView.findViewById(R.id.btn_ok).setOnClickListener(this);
		contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
		return contentView;
	}

	/** Takes the time picked in AlarmAction. */
	public void setAlarm(AlarmTime alarmTime) {
		// A null result leaves the time as it was.
		if (alarmTime == null) {
			return;
		}
		// The hour stays unpadded and the minute is padded. For example, hour 7 and minute 5 are
		// stored as "7" and "05" and shown as 7:05.
		things.hour = String.valueOf(alarmTime.hour);
		things.minute = alarmTime.minute < 10 ? "0" + alarmTime.minute : String
				.valueOf(alarmTime.minute);
		showTime();
	}

	private void showTime() {
		// Before onCreateView there is no text view yet. things still keeps the time, and
		// onCreateView shows it.
		if (timeText != null) {
			timeText.setText(things.hour + ":" + things.minute);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.changedotimelayout) {
			AlarmAction alarmAction = new AlarmAction();
			// AlarmAction gets no hour of its own, so it opens at things.hour and things.minute,
			// which onCreate has already filled.
			alarmAction.things = things;
			alarmAction.show(getFragmentManager(), AlarmAction.ACTION_TAG);
		} else if (id == R.id.btn_ok) {
			// If the user never changes the time, this is the default, for example "20:30".
			things.doTime = things.hour + ":" + things.minute;
			Bundle args = new Bundle();
			args.putSerializable("things", things);
			args.putInt("position", position);
			listener.OnActionTaken(args, ACTION);
			dismiss();
		} else if (id == R.id.btn_cancel) {
			dismiss();
		}
	}
}
