/*
 * Result badge that switches among a status label, a fading progress dot and a health percentage.
 * The constructor fills the status text from XML attributes. Callers then call
 * setProgressDotAnimation while an animation runs, followed by showStatusText or showResult, each
 * of which hides the views it does not show.
 */
package com.telvenor.ylyh.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.pregnant.util.ResultLevel;

public class ShowResultStatusView extends LinearLayout {

    public TextView statusText, currentStatusText, healthPercentText;
    public ImageView progressDot;
    public RelativeLayout allLayout;
    public LinearLayout currentStatusLayout;
    /**
     * Read only in the constructor, where it still holds false, so the current status layout
     * starts gone until a later call shows it.
     */
    public boolean showCurrentStatus = false;
    /**
     * Kept for the string lookups in showResult.
     */
    Context context;

    public ShowResultStatusView(Context context) {
        this(context, null);
    }

    public ShowResultStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.showresultstatusview, this);
        progressDot = (ImageView) findViewById(R.id.progress_dot);
        statusText = (TextView) findViewById(R.id.status);
        currentStatusText = (TextView) findViewById(R.id.currentStatus);
        healthPercentText = (TextView) findViewById(R.id.healthPercent);
        allLayout = (RelativeLayout) findViewById(R.id.allLayout);
        currentStatusLayout = (LinearLayout) findViewById(R.id.showCurrentStatus);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ShowResultStatusView, 0, 0);
        attributes.getDrawable(0);
        CharSequence status = attributes.getText(1);
        if (!TextUtils.isEmpty(status)) {

            // A four-character status is split into two lines of two, so "ABCD" shows as "AB"
            // above "CD".
            if (status.toString().length() == 4) {
                String status1 = status.toString().substring(0, 2);
                String status2 = status.toString().substring(2, 4);
                status = status1 + "\n" + status2;
                statusText.setText(status);
            } else {
                statusText.setText(status);
            }
        }
        // The current status line shows the same attribute, without the split.
        currentStatusText.setText(attributes.getText(1));
        if (showCurrentStatus) {
            currentStatusLayout.setVisibility(View.VISIBLE);
        } else {
            currentStatusLayout.setVisibility(View.GONE);
        }
        attributes.recycle();
    }

    //动画执行中
    public final void setProgressDotAnimation(int alpha) {
        statusText.setVisibility(GONE);
        progressDot.setVisibility(VISIBLE);
        // The int overload of ImageView.setAlpha takes values from 0 to 255.
        progressDot.setAlpha(alpha);
    }

    //动画执行完毕，显示文字
    public final void showStatusText() {
        progressDot.setVisibility(GONE);
        currentStatusLayout.setVisibility(GONE);
        statusText.setVisibility(VISIBLE);
    }

    //动画执行完毕，显示结果 百分比
    public final void showResult(ResultLevel resultLevel, int percent) {
        statusText.setVisibility(GONE);
        currentStatusLayout.setVisibility(VISIBLE);
        progressDot.setVisibility(GONE);
        healthPercentText.setVisibility(VISIBLE);
        // For BAD results the complement is shown: a percent of 30 displays 70 through
        // outhealthpercent.
        if (resultLevel == ResultLevel.BAD) {
            healthPercentText.setText(context.getString(R.string.outhealthpercent, 100 - percent));
        } else {
            healthPercentText.setText(context.getString(R.string.healthpercent, percent));
        }
    }
}
