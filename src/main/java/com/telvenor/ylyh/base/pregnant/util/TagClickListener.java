/*
 * On click, copies the checkbox's checked state into PregnantTestHelper.checkedTags under its tag
 * ID. A CheckBox toggles before its click listener runs, so the stored value is the new state.
 */
package com.telvenor.ylyh.base.pregnant.util;

import android.view.View;
import android.widget.CheckBox;

public final class TagClickListener implements View.OnClickListener {
    final CheckBox checkBox;
    final int tagId;
    final PregnantTestHelper helper;

    public TagClickListener(PregnantTestHelper pregnantTestHelper, int tagId, CheckBox checkBox) {
        this.helper = pregnantTestHelper;
        this.tagId = tagId;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View view) {
        PregnantTestHelper.checkedTags.put(this.tagId, Boolean.valueOf(this.checkBox.isChecked()));
    }
}
