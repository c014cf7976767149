/*
 * Asks yes or no about creating a shortcut. Yes reports to the listener with a null bundle and
 * this class's TAG, so the listener can only tell this dialog apart by the tag; no only dismisses.
 */
package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.util.LogUtil;

/**
 * 创建快捷键的弹窗
 * 
 */
public class ShortcutAlertFragment extends BaseDialogFragment implements
		View.OnClickListener {
	public static final String TAG = LogUtil.getTag(ShortcutAlertFragment.class);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_alertshortcut,
				null);
		Button btnBack = (Button) rootView.findViewById(R.id.btn_cancel);
		btnBack.setOnClickListener(this);
		// Both button labels are set here from string resources, replacing whatever the layout
		// defines.
		btnBack.setText(R.string.no);
		rootView.findViewById(R.id.btn_ok).setOnClickListener(this);
		TextView okTextView = (TextView) rootView.findViewById(R.id.btn_ok_text);
		okTextView.setText(R.string.yes);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_ok) {
			// The listener must accept a null bundle here.
			listener.OnActionTaken(null, TAG);
			dismiss();
		} else if (id == R.id.btn_cancel) {
			dismiss();
		}
	}
}
