/*
 * Keeps, for one option row, its checkbox together with the test activity and the application, so
 * a reused row can reach all three.
 */
package com.telvenor.ylyh.base.viewholder;

import android.view.View;
import android.widget.CheckBox;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.activity.PregnantTestActivity;

/**
 * Row of one option of a readiness question (list_item_pregnanttest_list).
 */
public class QuestionViewHolder {
    public PregnantTestActivity activity;
    public YlyhApplication application;
    public CheckBox checkBox;

    /**
     * The activity and application are stored as given; only the checkbox is looked up from the
     * row view.
     */
    public QuestionViewHolder(PregnantTestActivity activity, YlyhApplication application, View view) {
        this.activity = activity;
        this.application = application;
        checkBox = (CheckBox) view.findViewById(R.id.optioncheckbox);
    }
}
