/*
 * Asks the user to confirm going back, showing text passed in the arguments. It extends
 * DialogFragment directly, so onAttach takes the host activity itself as the OnActionListener.
 * Confirming sends the incoming status and back set to true to that listener; cancel only
 * dismisses.
 */
package com.telvenor.ylyh.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.util.LogUtil;

/**
 * 确认返回的提示弹窗
 * 
 */
public class BackMenstruationDialogFragment extends DialogFragment implements
		View.OnClickListener {
	public static final String TAG = LogUtil
			.getTag(BackMenstruationDialogFragment.class);
	Bundle arguments;
	BaseDialogFragment.OnActionListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws a ClassCastException with a readable message when the host activity does not
		// implement OnActionListener, since every confirm goes through listener.
		try {
			host = activity;
			listener = (BaseDialogFragment.OnActionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnActionListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_backmenstruation,
				null);
		TextView showtext = (TextView) rootView.findViewById(R.id.shownotice);
		Button btnCanel = (Button) rootView.findViewById(R.id.btn_cancel);
		// Arguments must be set before showing; the same bundle is read again in onClick for
		// status.
		arguments = getArguments();
		showtext.setText(arguments.getString("boxContent"));
		btnCanel.setText("取消");
		rootView.findViewById(R.id.btn_ok).setOnClickListener(this);
		rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Frameless FragmentDialog style; together with the transparent window background set
		// below, only the inflated layout is visible.
		setStyle(STYLE_NO_FRAME, R.style.FragmentDialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Touching outside the dialog does not close it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_ok) {
			Bundle args = new Bundle();
			// Bundle.getInt yields 0 when status was not supplied.
			args.putInt("status", arguments.getInt("status"));
			args.putBoolean("back", true);
			listener.OnActionTaken(args, TAG);
			dismiss();
		} else if (id == R.id.btn_cancel) {
			dismiss();
		}
	}

	public Activity host;
}
