/*
 * Keeps the test screen's tag selections and builds the views that show them. checkedTags is a
 * static map from tag ID to checked state that fillTags, QuestionAdapter, RadioChangeListener and
 * TagClickListener all read or write, so a selection made in one view is seen by the others. reset
 * must run before any of them, because checkedTags stays null until reset assigns it. reset also
 * drops the singleton, so the next getInstance binds a new activity.
 */
package com.telvenor.ylyh.base.pregnant.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.activity.PregnantTestActivity;
import com.telvenor.ylyh.base.datamodel.YMQuestion;
import com.telvenor.ylyh.base.viewholder.QuestionViewHolder;
import com.telvenor.ylyh.base.util.DensityUtil;
import com.telvenor.ylyh.base.widget.FlowLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public final class PregnantTestHelper {
    /**
     * Stays set across getInstance calls until reset, so later calls' arguments are ignored while
     * an instance exists.
     */
    static PregnantTestHelper instance;
    public YlyhApplication application;
    public PregnantTestActivity activity;
    public LayoutInflater inflater;
    // tagID -> 是否选中
    public static Map<Integer, Boolean> checkedTags;
    FragmentManager fragmentManager;

    private PregnantTestHelper(Context context, YlyhApplication application, FragmentManager
            fragmentManager) {
        this.application = application;
        // The context must be a PregnantTestActivity; any other Context throws ClassCastException
        // here.
        this.activity = (PregnantTestActivity) context;
        this.fragmentManager = fragmentManager;
    }

    public static void reset() {
        instance = null;
        checkedTags = new HashMap<>();
    }

    public static synchronized PregnantTestHelper getInstance(Context context, YlyhApplication
            application, FragmentManager fragmentManager) {
        if (instance == null) {
            instance = new PregnantTestHelper(context, application, fragmentManager);
        }
        return instance;
    }

    public final void fillTags(FlowLayout flowLayout, List<YMQuestion> list) {
        CheckBox checkBox;
        boolean checked;
        // Clearing first lets fillTags run again on the same layout without doubling the
        // checkboxes.
        flowLayout.removeAllViews();
        for (YMQuestion yMQuestion : list) {
            final int tagId = yMQuestion.tagID;
            checkBox = new CheckBox(activity);
            Drawable drawable = activity.getResources().getDrawable(R.drawable.selectcheckbox_button);
            drawable.setBounds(10, 10, 0, 10);
            checkBox.setButtonDrawable(drawable);
            checkBox.setBackgroundResource(R.drawable.checkbox_test_tag);
            checkBox.setText(yMQuestion.tag);
            // A tag ID missing from the map counts as unchecked.
            if (checkedTags.containsKey(tagId)) {
                checked = checkedTags.get(tagId).booleanValue();
            } else {
                checked = false;
            }
            checkBox.setChecked(checked);
            checkBox.setId(yMQuestion.tagID);
            // On API 16 and below, padding is set by hand, with dp values converted to pixels;
            // newer versions skip this step.
            if (Build.VERSION.SDK_INT <= 16) {
                checkBox.setPadding(DensityUtil.dip2px(activity, 26.0f), 0, DensityUtil.dip2px(activity, 11.0f), 0);
            }
            checkBox.setTextColor(activity.getResources().getColor(R.color.white));
            checkBox.setHeight(DensityUtil.dip2px(activity, 26.0f));
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so 15 is in density-independent pixels.
            checkBox.setTextSize(1, 15.0f);
            // The listener is attached after setChecked, so restoring the stored state does not
            // write back into checkedTags. From here on, each toggle stores the new state under
            // this tag's ID.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    checkedTags.put(tagId, isChecked);
                }
            });
            flowLayout.addView(checkBox);
        }
    }

    /**
     * Lists questions as checkable tags whose state lives in checkedTags rather than in the views,
     * so recycled rows are rebound from the map.
     */
    public final class QuestionAdapter extends BaseAdapter {
        List<YMQuestion> questions;

        public QuestionAdapter(List<YMQuestion> list) {
            this.questions = list;
        }

        @Override
        public final Object getItem(int position) {
            return getQuestion(position);
        }

        @Override
        public final int getCount() {
            return this.questions.size();
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        public final YMQuestion getQuestion(int position) {
            return this.questions.get(position);
        }

        @Override
        public final View getView(final int position, View view, ViewGroup viewGroup) {
            QuestionViewHolder questionViewHolder;
            boolean checked;
            // A new row gets a QuestionViewHolder stored as its view tag; a recycled row gets its
            // holder back from that tag.
            if (view == null) {
                view = PregnantTestHelper.this.inflater.inflate(R.layout.list_item_pregnanttest_list, null);
                QuestionViewHolder qh = new QuestionViewHolder(activity, application, view);
                view.setTag(qh);
                questionViewHolder = qh;
            } else {
                questionViewHolder = (QuestionViewHolder) view.getTag();
            }

            YMQuestion question = getQuestion(position);
            Map<Integer, Boolean> map = checkedTags;
            Integer valueOf = Integer.valueOf(question.tagID);
            if (map.containsKey(valueOf)) {
                checked = checkedTags.get(valueOf).booleanValue();
            } else {
                checked = false;
            }
            CheckBox checkBox = questionViewHolder.checkBox;
            checkBox.setChecked(checked);
            checkBox.setText(question.tag);
            // The listener is replaced on every bind, so a recycled row acts on its current
            // position. It flips the stored value instead of reading the checkbox, which keeps map
            // and view in step only because setChecked above made them equal before the click.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    boolean wasChecked;
                    if (checkedTags.containsKey(Integer.valueOf(getQuestion(position).tagID))) {
                        wasChecked = checkedTags.get(Integer.valueOf(getQuestion(position).tagID)).booleanValue();
                    } else {
                        wasChecked = false;
                    }
                    checkedTags.put(getQuestion(position).tagID, !wasChecked);
                }
            });
            return view;
        }
    }

}
