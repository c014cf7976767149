/*
 * Turns a radio group choice into a single selected tag. Each change first marks every question in
 * the given list as unchecked in PregnantTestHelper.checkedTags, then marks one fixed tag ID as
 * checked according to the chosen radio button.
 */
package com.telvenor.ylyh.base.pregnant.util;

import android.widget.RadioGroup;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.datamodel.YMQuestion;

import java.util.List;

public final class RadioChangeListener implements RadioGroup.OnCheckedChangeListener {
    final List questions;
    final PregnantTestHelper helper;

    public RadioChangeListener(PregnantTestHelper pregnantTestHelper, List list) {
        this.helper = pregnantTestHelper;
        this.questions = list;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // 先清空本组的选择，再选中当前项对应的标签
        for (YMQuestion yMQuestion : (List<YMQuestion>) this.questions) {
            PregnantTestHelper.checkedTags.put(yMQuestion.tagID, false);
        }
        // Each of the five radio IDs maps to one tag ID. Any other checkedId, such as -1 when the
        // group is cleared, leaves every tag in the list unchecked.
        if (checkedId == R.id.nostart) {
            PregnantTestHelper.checkedTags.put(228, true);
        } else if (checkedId == R.id.lowerthreemonth) {
            PregnantTestHelper.checkedTags.put(219, true);
        } else if (checkedId == R.id.halfyear) {
            PregnantTestHelper.checkedTags.put(220, true);
        } else if (checkedId == R.id.oneyear) {
            PregnantTestHelper.checkedTags.put(221, true);
        } else if (checkedId == R.id.highoneyear) {
            PregnantTestHelper.checkedTags.put(229, true);
        }
    }
}
