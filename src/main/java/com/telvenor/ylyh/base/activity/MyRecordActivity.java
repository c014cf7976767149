/*
 * Shows a menu of the user's record histories and opens the matching history screen for each
 * tapped entry. onStart and onDestroy report entering and leaving, with the time spent in seconds.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;

/**
 * 我的纪录
 * 
 */
public class MyRecordActivity extends BaseActivity2 implements View.OnClickListener {
	TextView headerTitle, historyTemperatureView, historyWeightView,
			historySymptomView, historyMenstruationView, historyTizhiView;
	long startTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myrecord);
		headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText(R.string.myrecord);
		historySymptomView = (TextView) findViewById(R.id.historySymptom);
		// Each entry routes its clicks to this activity's onClick, which dispatches by view id.
		historySymptomView.setOnClickListener(this);
		historyTemperatureView = (TextView) findViewById(R.id.historytemperature);
		historyTemperatureView.setOnClickListener(this);
		historyMenstruationView = (TextView) findViewById(R.id.historyMenstruation);
		historyMenstruationView.setOnClickListener(this);
		historyTizhiView = (TextView) findViewById(R.id.historytizhi);
		historyTizhiView.setOnClickListener(this);
		historyWeightView = (TextView) findViewById(R.id.historyweight);
		historyWeightView.setOnClickListener(this);

	}

	/**
	 * Each history entry opens its own screen: temperature the temperature chart, weight the
	 * weight chart, each with its "title" extra.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.header_btn_left) {
			finish();
		} else if (id == R.id.historySymptom) {
			// The symptom and menstruation entries open their screens without extras.
			startActivity(new Intent(this, HistorySymptomActivity.class));
		} else if (id == R.id.historytizhi) {
			// On API level 11 and above the dedicated history screen opens. Older devices get the
			// result screen instead, with "goneresult" set to true and the user's ymType passed as
			// "result".
			if (Build.VERSION.SDK_INT >= 11) {
				startActivity(new Intent(this, TizhiHistotyActivity.class));
			}
			else
			{
				Intent intent=new Intent(this, YMResultActivity.class);
				intent.putExtra("goneresult", true);
				intent.putExtra("result", application.user.ymType);
				startActivity(intent);
			}
		} else if (id == R.id.historytemperature) {
			Intent gotoDraw = new Intent();
			gotoDraw.setClass(this, TemperatureDrawHorizontalActivity.class);
			gotoDraw.putExtra("title", "temperature");
			startActivity(gotoDraw);
		} else if (id == R.id.historyMenstruation) {
			startActivity(new Intent(this, MensesLogActivity.class));
		} else if (id == R.id.historyweight) {
			Intent draw = new Intent();
			draw.setClass(this, WeightDrawActivity.class);
			draw.putExtra("title", "weight");

			startActivity(draw);
		}

	}

	@Override
	protected void onStart() {
		// Reset on every start, so the reported time counts from the most recent onStart rather
		// than from creation.
		startTime = System.currentTimeMillis();
		application.trackEvent("RecordCatalogPage", "enter", "other",
				null);
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Integer division truncates: 59,900 ms elapsed are reported as "59".
		startTime = (System.currentTimeMillis() - startTime) / 1000;
		application.trackEvent("RecordCatalogPage", "exit",
				String.valueOf(startTime), null);
		super.onDestroy();
	}

}
