/*
 * Shows the list that DiseaseResultAdapter builds from the integer list passed in the "select"
 * extra, and leaves the list empty when that extra is missing or empty. The header button closes
 * without setting a result, while the back button closes with RESULT_OK.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.adapter.DiseaseResultAdapter;
import com.telvenor.ylyh.base.view.FixedListView;
import com.telvenor.ylyh.base.view.ScrollViewExtend;

import java.util.List;

public class PregnantDiseaseResultActivity extends BaseActivity2 implements View.OnClickListener {
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pregnantdiseaseresult);
        context = this;
        TextView title = (TextView) findViewById(R.id.header_title);
        title.setText(R.string.advicefordoctor);
        FixedListView resultList = (FixedListView) findViewById(R.id.diseaseresultlist);
        ScrollViewExtend scrollView = (ScrollViewExtend) findViewById(R.id.scrollview);
        // The extra may be absent, in which case this is null; the check below then skips creating
        // the adapter.
        List<Integer> selectedAge = getIntent().getIntegerArrayListExtra("select");
        if (selectedAge != null && selectedAge.size() > 0) {
            DiseaseResultAdapter adapter = new DiseaseResultAdapter(context, selectedAge);
            resultList.setAdapter(adapter);
        }
        scrollView.smoothScrollBy(0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.header_btn_left) {
            finish();
        } else if (id == R.id.backbutton) {
            setResult(RESULT_OK);
            finish();
        }

    }
}
