/*
 * Shows a method-detail screen: the title comes from a string resource, the right header button is
 * hidden, and a fixed list view gets a MethodListAdapter built from two identical labels. The left
 * header button closes the screen, and resume and pause are reported to the Umeng analytics agent.
 */
package com.telvenor.ylyh.base.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.adapter.MethodListAdapter;
import com.telvenor.ylyh.base.view.FixedListView;
import com.umeng.analytics.MobclickAgent;

public class MethodDetailActivity extends BaseActivity2 implements View.OnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_method_detail);
		
		TextView title = (TextView) findViewById(R.id.header_title);
		title.setText(R.string.waydetail);
		findViewById(R.id.header_btn_right).setVisibility(View.GONE);
		
		// The adapter is handed two copies of the same label.
		String[] st = new String[2];
		for (int i = 0; i < 2; i++) {
			st[i]="制作方法";
		}
		FixedListView finshwaydetaillist = (FixedListView) findViewById(R.id.finshwaydetaillist);
		MethodListAdapter adapter = new MethodListAdapter(this, st);
		finshwaydetaillist.setAdapter(adapter);
	}
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.header_btn_left) {
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
