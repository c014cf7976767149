package com.telvenor.ylyh.base.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.model.SymptomItemWithSelection;

/**
 * Entry row of one symptom: its name, one checkbox per degree (the degrees are the
 * "-"-separated parts of the item's description, at most four) and the chosen degree's name.
 * Subclasses decide what a checked box does.
 */
public abstract class SymptomItemHolder implements CompoundButton.OnCheckedChangeListener {
    /** True while bind() sets the boxes, so onCheckedChanged can ignore those changes. */
    protected boolean updating;
    protected int symptomId;
    protected CheckBox check1, check2, check3, check4;
    protected TextView nameText;
    protected TextView valueText;
    protected String[] levelLabels = new String[4];
    protected SymptomItemWithSelection item;

    public SymptomItemHolder(View view) {
        nameText = (TextView) view.findViewById(R.id.text_symptom_name);
        valueText = (TextView) view.findViewById(R.id.text_symptom_value);
        check1 = (CheckBox) view.findViewById(R.id.check_symptom1);
        check2 = (CheckBox) view.findViewById(R.id.check_symptom2);
        check3 = (CheckBox) view.findViewById(R.id.check_symptom3);
        check4 = (CheckBox) view.findViewById(R.id.check_symptom4);
        check1.setOnCheckedChangeListener(this);
        check2.setOnCheckedChangeListener(this);
        check3.setOnCheckedChangeListener(this);
        check4.setOnCheckedChangeListener(this);
    }

    /** Shows the item and checks the box of its selected degree (0 = none). */
    public void bind(SymptomItemWithSelection item) {
        updating = true;
        this.item = item;
        symptomId = item.symptom.id;
        nameText.setText(item.symptom.title);
        String[] parts = item.symptom.description == null ? new String[0]
                : item.symptom.description.split("-");
        CheckBox[] boxes = {check1, check2, check3, check4};
        for (int i = 0; i < 4; i++) {
            levelLabels[i] = i < parts.length ? parts[i] : "";
            boxes[i].setText(levelLabels[i]);
            boxes[i].setVisibility(i < parts.length ? View.VISIBLE : View.GONE);
            boxes[i].setChecked(item.selected == i + 1);
        }
        valueText.setText(item.selected > 0 && item.selected <= 4 ? levelLabels[item.selected - 1] : "");
        updating = false;
    }
}
