package com.telvenor.ylyh.base.activity;

import android.os.Bundle;

import com.telvenor.ylyh.base.BaseActivity2;

/**
 * 体重图
 */

public class WeightDrawActivity extends BaseActivity2{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
