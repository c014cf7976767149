package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.util.LogUtil;

/**
 * A progress dialog with an optional message. Set message before show().
 */
public class LoadingDialog extends BaseDialogFragment {
	public static final String TAG = LogUtil.getTag(LoadingDialog.class);
	public String message;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_loading, null);
		if (!TextUtils.isEmpty(message)) {
			((TextView) rootView.findViewById(R.id.loading_message)).setText(message);
		}
		return rootView;
	}

	/** True while the dialog is on screen. */
	public boolean isShowing() {
		return getDialog() != null && getDialog().isShowing();
	}
}
