/*
 * Lets the user choose an image, crops it, and saves the result as the user's avatar. Two chained
 * activity results drive the flow. The pick result sends the image Uri to ZoomPhotoActivity, and
 * the crop result stores the avatar and closes this screen.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.util.CacheUtil;

/**
 * Sets the user's avatar: the user picks an image, crops it in ZoomPhotoActivity, and the cropped
 * file becomes application.user.avatar, saved, with RESULT_OK.
 */
public class UploadHeaderPicActivity extends BaseActivity2 implements View.OnClickListener {
	/**
	 * These request codes tell onActivityResult which of the two chained steps has just returned.
	 */
	private static final int REQUEST_PICK = 1;
	private static final int REQUEST_CROP = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uploadheaderpic);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.header_btn_left) {
			finish();
		} else if (id == R.id.pickphoto) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or crop, or a result with no Intent, leaves the avatar unchanged and
		// keeps the screen open.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// A pick result with no Uri fails this test and also fails the REQUEST_CROP test below, so
		// it is ignored.
		if (requestCode == REQUEST_PICK && data.getData() != null) {
			Intent intent = new Intent(this, ZoomPhotoActivity.class);
			intent.setData(data.getData());
			startActivityForResult(intent, REQUEST_CROP);
		} else if (requestCode == REQUEST_CROP) {
			application.user.avatar = Uri.fromFile(CacheUtil.getCacheFile(data.getStringExtra("picname"))).toString();
			application.saveUser();
			// The result is set before finish so the caller receives RESULT_OK.
			setResult(RESULT_OK);
			finish();
		}
	}
}
