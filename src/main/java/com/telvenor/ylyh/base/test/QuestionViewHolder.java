/*
 * Keeps the context, application, fragment manager and the views of one question-group row of the
 * readiness test, all looked up once in the constructor. The holder fills nothing itself: the
 * fields are public, and the code that owns the row sets the title, multiple-choice hint,
 * description, tags and content.
 */
package com.telvenor.ylyh.base.test;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.widget.FlowLayout;

/**
 * Row of one question group of the readiness test (list_item_pregnanttest).
 */
public class QuestionViewHolder {
    public Context activity;
    public YlyhApplication application;
    public FragmentManager fragmentManager;
    public TextView titleText;
    public TextView multiChoiceHint;
    public TextView descriptionText;
    public FlowLayout tagLayout;
    public LinearLayout contentLayout;

    public QuestionViewHolder(Context activity, YlyhApplication application, View view,
            FragmentManager fragmentManager) {
        this.activity = activity;
        this.application = application;
        this.fragmentManager = fragmentManager;
        titleText = (TextView) view.findViewById(R.id.questiontitle);
        multiChoiceHint = (TextView) view.findViewById(R.id.multichoicehint);
        descriptionText = (TextView) view.findViewById(R.id.questiondescription);
        // The cast needs the questiontags view to be the app's FlowLayout; any other view type
        // there throws ClassCastException when the row is created.
        tagLayout = (FlowLayout) view.findViewById(R.id.questiontags);
        contentLayout = (LinearLayout) view.findViewById(R.id.questioncontent);
    }
}
