package com.telvenor.ylyh.base.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;

/**
 * The guide shown before the readiness test: it explains the test and returns RESULT_OK when the
 * user goes on, so the caller starts the test itself.
 */
public class GuideTestActivity extends BaseActivity2 implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidetest);
        ((TextView) findViewById(R.id.header_title)).setText(R.string.guidetest);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.header_btn_left) {
            finish();
        } else if (id == R.id.starttest) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
