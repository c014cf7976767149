package com.telvenor.ylyh.base.test;

import android.view.View;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;

/**
 * Row of the custom symptom list: its name and a delete button.
 */
public class SymptomViewHolder {
    public TextView nameView;
    public View deleteButton;

    public SymptomViewHolder(View view) {
        nameView = (TextView) view.findViewById(R.id.mysymptom_name);
        deleteButton = view.findViewById(R.id.mysymptom_delete);
    }
}
