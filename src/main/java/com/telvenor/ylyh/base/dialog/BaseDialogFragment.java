/*
 * Base for the app's dialog fragments. On attach it keeps the host activity, requires that
 * activity to implement OnActionListener so subclasses can report user actions to it, and looks up
 * the input method service. On create it takes a layout inflater and the application instance and
 * applies a frameless style. The dialog it then builds has a transparent window, closes on an
 * outside touch and, unless backKeyDisabled is set, closes on the back key.
 */
package com.telvenor.ylyh.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;

public class BaseDialogFragment extends DialogFragment {
	/**
	 * Callback the host activity implements; a subclass passes a Bundle of results plus its own
	 * tag, so the receiver can tell which fragment sent them.
	 */
	public interface OnActionListener {
		void OnActionTaken(Bundle arguments,String tag);

	}

	public Activity activity;

	protected InputMethodManager inputMethod;

	protected LayoutInflater layoutInflater;

	OnActionListener listener;

	protected YlyhApplication app;

	/**
	 * Read only in onCreateDialog, so a subclass must set it before the dialog is created for it
	 * to have any effect.
	 */
	protected boolean backKeyDisabled = false ;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.activity = activity;

			listener = (OnActionListener) activity;
			inputMethod = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnActionListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutInflater = getLayoutInflater(savedInstanceState);
		app = YlyhApplication.getInstance();
		// setStyle has to run here, before onCreateDialog builds the dialog, for the frameless
		// style and theme to apply.
		setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FragmentDialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

		dialog.setCanceledOnTouchOutside(true);

		if (!backKeyDisabled) {
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean consume = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						dismiss();
						consume = true;
					}
					return consume;

				}
			});
		}
		return dialog;

	}
	

}
