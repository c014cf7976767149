package com.telvenor.ylyh.base.holder;

import android.view.View;
import android.widget.TextView;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.model.SymptomRecord;

import java.text.ParseException;

/**
 * Row of one symptom's history: the day, then one column per degree with a mark under the
 * degree recorded that day.
 */
public class SymptomItemHolder {
    TextView dateText;
    TextView[] degreeViews = new TextView[4];

    public SymptomItemHolder(View view) {
        dateText = (TextView) view.findViewById(R.id.symptom_date);
        degreeViews[0] = (TextView) view.findViewById(R.id.symptom_degree1);
        degreeViews[1] = (TextView) view.findViewById(R.id.symptom_degree2);
        degreeViews[2] = (TextView) view.findViewById(R.id.symptom_degree3);
        degreeViews[3] = (TextView) view.findViewById(R.id.symptom_degree4);
    }

    /** degreeLength is the number of degree columns shown (2 to 4); the others stay hidden. */
    public void bind(SymptomRecord record, int degreeLength) {
        try {
            dateText.setText(AppConstants.SHORT_DATE_FORMAT.format(AppConstants.DATE_FORMAT.parse(record.date)));
        } catch (ParseException e) {
            dateText.setText(record.date);
        }
        for (int i = 0; i < 4; i++) {
            degreeViews[i].setVisibility(i < degreeLength ? View.VISIBLE : View.INVISIBLE);
            degreeViews[i].setText(record.select == i + 1 ? "●" : "");
        }
    }
}
