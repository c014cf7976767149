/*
 * Dialog that shows methodName and offers share, ok and cancel buttons. Share and ok write flags
 * into the fragment's arguments Bundle, or into a new one when none were given, and hand it to the
 * host's OnActionTaken with this class's TAG before dismissing. Cancel only dismisses.
 */
package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.util.LogUtil;

public class FinishMethodDialog extends BaseDialogFragment implements
		View.OnClickListener {
	Bundle arguments;
	/**
	 * Set by the caller before the view is built; onCreateView copies it into the title text once,
	 * so later changes to it do not show.
	 */
	public String methodName = "";
	public static final String TAG=LogUtil.getTag(FinishMethodDialog.class);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		arguments = getArguments();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_finishmethod, null);

		TextView text = (TextView) view.findViewById(R.id.finsh_method_name);
		text.setText(methodName);

		view.findViewById(R.id.button_share).setOnClickListener(this);
		view.findViewById(R.id.btn_ok).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);

		return view;

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.button_share) {
			if (arguments == null) {
				arguments = new Bundle();
			}
			// Share also sends the method name under "treatment", while ok adds only the
			// isEvaluate flag.
			arguments.putString("treatment", methodName);
			arguments.putBoolean("isShare", true);
			listener.OnActionTaken(arguments, TAG);
			dismiss();
		} else if (id == R.id.btn_ok) {
			if (arguments == null) {
				arguments = new Bundle();
			}
			arguments.putBoolean("isEvaluate", true);
			listener.OnActionTaken(arguments, TAG);
			dismiss();
		} else if (id == R.id.btn_cancel) {
			dismiss();
		}

	}

}
