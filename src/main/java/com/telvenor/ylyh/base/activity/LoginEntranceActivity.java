package com.telvenor.ylyh.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;

/**
 * The entrance for a user who is not signed in: log in or register (RegisterActivity), or try
 * the app without an account (WishActivity). A login that ends well goes on to home.
 */
public class LoginEntranceActivity extends BaseActivity2 implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_entrance);
		findViewById(R.id.welcome_btn_login).setOnClickListener(this);
		findViewById(R.id.welcom_btn_try).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.welcome_btn_login) {
			startActivityForResult(new Intent(this, RegisterActivity.class), 10002);
		} else if (v.getId() == R.id.welcom_btn_try) {
			startActivity(new Intent(this, WishActivity.class));
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10002 && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, HomeActivity.class);
			if (data != null) {
				intent.putExtras(data);
			}
			startActivity(intent);
			finish();
		}
	}
}
