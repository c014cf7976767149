package com.telvenor.ylyh.base.holder;

import android.view.View;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;

/**
 * Row of the all-symptoms history: a symptom's name and the degree recorded that day.
 */
public class AllSymptomItemHolder {
    public TextView symptomNameView;
    public TextView degreeNameView;

    public AllSymptomItemHolder(View view) {
        symptomNameView = (TextView) view.findViewById(R.id.symptom_name_text);
        degreeNameView = (TextView) view.findViewById(R.id.degree_name_text);
    }
}
