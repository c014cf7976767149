/*
 * Lets the user pick one or both wishes, health and children, before starting the first test list,
 * or go to registration instead. Tapping either row toggles its checkbox. The choices go to
 * YMFirstTestListActivity as the "isHealth" and "isChildren" extras. onActivityResult closes this
 * screen when either started activity returns OK.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.dialog.NoticeDialog;

public class WishActivity extends BaseActivity2 implements View.OnClickListener, BaseDialogFragment.OnActionListener {

	Context context;
	CheckBox healthCheckBox, childrenCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wish);
		context = this;
		RelativeLayout item1 = (RelativeLayout) findViewById(R.id.wish_layout_list_button1);
		RelativeLayout item2 = (RelativeLayout) findViewById(R.id.wish_layout_list_button2);
		TextView loginButton = (TextView) findViewById(R.id.wish_hflogin_button);
		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		healthCheckBox = (CheckBox) findViewById(R.id.wish_checkbox1);
		childrenCheckBox = (CheckBox) findViewById(R.id.wish_checkbox2);
	}

	@Override
	public void OnActionTaken(Bundle params, String action) {
	}

	@Override
	public void onClick(View arg0) {
		int viewId = arg0.getId();
		if (viewId == R.id.wish_layout_list_button1) {
			healthCheckBox.toggle();
		} else if (viewId == R.id.wish_layout_list_button2) {
			childrenCheckBox.toggle();
		} else if (viewId == R.id.wish_next_button) {
			// With neither box checked, a NoticeDialog in wish mode is shown and nothing starts.
			if ((!healthCheckBox.isChecked() && !childrenCheckBox.isChecked())) {
				NoticeDialog noticeDialog = new NoticeDialog();
				noticeDialog.wishMode = true;
				noticeDialog.show(getSupportFragmentManager(), NoticeDialog.TAG);
			} else {
				Intent intent = new Intent(this, YMFirstTestListActivity.class);
				intent.putExtra("isHealth", healthCheckBox.isChecked());
				intent.putExtra("isChildren", childrenCheckBox.isChecked());
				startActivityForResult(intent, 10001);
			}
		} else if (viewId == R.id.wish_hflogin_button) {
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivityForResult(intent, 10002);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than OK leave this screen open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10001:
				// Case 10001 has no break: after starting HomeActivity it falls through to finish.
				// A finished test list therefore leads home, while a successful registration
				// (10002) only closes this screen.
				Intent intent = new Intent(this, HomeActivity.class);
				startActivity(intent);
			case 10002:
				finish();
				break;
			default:
				break;
			}
		}
	}
}
