/*
 * On click, asks the helper's activity to show the fragment registered under
 * RecordWeightFragment.TAG, passing that same activity as the first argument.
 */
package com.telvenor.ylyh.base.pregnant.util;

import android.view.View;

import com.telvenor.ylyh.base.dialog.RecordWeightFragment;

public final class ResultCategoryClickListener implements View.OnClickListener {
    final PregnantTestHelper helper;

    public ResultCategoryClickListener(PregnantTestHelper pregnantTestHelper) {
        this.helper = pregnantTestHelper;
    }

    @Override
    public final void onClick(View view) {
        this.helper.activity.showFragment(this.helper.activity, RecordWeightFragment.TAG);
    }
}
