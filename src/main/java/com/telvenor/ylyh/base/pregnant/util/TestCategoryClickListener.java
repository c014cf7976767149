/*
 * On click, asks the helper's activity to show the fragment registered under TestCategory.TAG,
 * passing that same activity as the first argument.
 */
package com.telvenor.ylyh.base.pregnant.util;

import android.view.View;

import com.telvenor.ylyh.base.dialog.TestCategory;

public final class TestCategoryClickListener implements View.OnClickListener {
    final PregnantTestHelper helper;

    public TestCategoryClickListener(PregnantTestHelper pregnantTestHelper) {
        this.helper = pregnantTestHelper;
    }

    @Override
    public final void onClick(View view) {
        this.helper.activity.showFragment(this.helper.activity, TestCategory.TAG);
    }
}
