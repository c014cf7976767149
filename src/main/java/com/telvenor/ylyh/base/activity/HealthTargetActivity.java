/*
 * Builds one CheckBox for each stored health target and tags it with the target's integer code. On
 * OK it collects the checked codes in list order and starts TreatmentStoreListActivity for a
 * result, passing them as a JSON list ("selecttag") and as an int array ("target"), with
 * getDefault set to true. When the launching intent carries clear_method, every remind Things from
 * ThingsManager is deleted before the store opens. A RESULT_OK from the store is passed on to this
 * screen's caller and the screen closes; any other result leaves it open.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.datamodel.Things;
import com.telvenor.ylyh.base.datamodel.YBMatterMaster;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.ThingsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择健康目标: the targets (YBMatterMaster) to choose from; OK opens TreatmentStoreListActivity
 * with the chosen codes, its default methods added. With "clear_method" the user's current methods
 * are given up first. Returns RESULT_OK when the store list does.
 */
public class HealthTargetActivity extends BaseActivity2 implements View.OnClickListener {
	private static final String TAG = LogUtil.getTag(HealthTargetActivity.class);
	private static final int STORELIST_REQUEST_CODE = 10005;
	/**
	 * The boxes keep the DAO's row order, so the codes are collected in that order too.
	 */
	List<CheckBox> targetBoxes = new ArrayList<CheckBox>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthtarget);
		((TextView) findViewById(R.id.header_title)).setText("选择健康目标");
		LinearLayout targetLayout = (LinearLayout) findViewById(R.id.targetlayout);
		// If the query fails, the error is logged and no boxes are built, so OK can only show the
		// at-least-one-target toast.
		try {
			for (YBMatterMaster matter : application.dbHelper.getYBMatterMasterDao().queryForAll()) {
				CheckBox box = new CheckBox(this);
				box.setText(matter.name);
				// The code is autoboxed to an Integer, and the cast in onClick depends on the tag
				// holding exactly that type.
				box.setTag(matter.code);
				targetLayout.addView(box);
				targetBoxes.add(box);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getLocalizedMessage());
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.header_btn_left) {
			finish();
		} else if (id == R.id.btn_ok) {
			List<Integer> codes = new ArrayList<Integer>();
			for (CheckBox box : targetBoxes) {
				if (box.isChecked()) {
					codes.add((Integer) box.getTag());
				}
			}
			// With nothing checked the screen shows a toast and stays open, and no methods are
			// deleted.
			if (codes.isEmpty()) {
				Toast.makeText(this, "请至少选择一个目标", Toast.LENGTH_SHORT).show();
				return;
			}
			// The deletion runs before the store list opens and is not undone if the user leaves
			// that list without OK.
			if (getIntent().getBooleanExtra("clear_method", false)) {
				List<Things> things = ThingsManager.getInstance().getRemindThings();
				if (things != null) {
					for (Things t : things) {
						ThingsManager.deleteThings(this, t);
					}
				}
			}
			// The same codes are also unboxed into an int array, because the store list reads them
			// under two different extras.
			int[] target = new int[codes.size()];
			for (int i = 0; i < target.length; i++) {
				target[i] = codes.get(i);
			}
			Intent intent = new Intent(this, TreatmentStoreListActivity.class);
			intent.putExtra("selecttag", JsonUtil.getInstance().toJson(codes));
			intent.putExtra("getDefault", true);
			intent.putExtra("target", target);
			startActivityForResult(intent, STORELIST_REQUEST_CODE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK from the store list closes this screen; pressing back there leaves the user
		// on the target choice.
		if (requestCode == STORELIST_REQUEST_CODE && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
