/*
 * Binds one PregnantResultContent to a result row. bind first picks the title colour from the
 * dimension's pregnantState, then passes each of the three texts to show. show decides visibility
 * and whether the text is rendered as HTML.
 */
package com.telvenor.ylyh.base.test;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.model.DimensionResult;
import com.telvenor.ylyh.base.model.PregnantResultContent;

/**
 * Row of one result item of a readiness dimension (list_item_pergnantnew_result): the title in
 * the dimension's state colour, the description and the advice (HTML); empty parts are hidden.
 */
public class ResultViewHolder {
    TextView titleView;
    TextView descView;
    TextView adviceView;

    public ResultViewHolder(View view) {
        titleView = (TextView) view.findViewById(R.id.resulttitle);
        descView = (TextView) view.findViewById(R.id.resultdesc);
        adviceView = (TextView) view.findViewById(R.id.resultadvice);
    }

    public void bind(PregnantResultContent content, Context context, DimensionResult dimensionResult) {
        // With no dimension result or no state the colour is not set. A reused row then keeps the
        // title colour of the item bound before it.
        if (dimensionResult != null && dimensionResult.pregnantState != null) {
            switch (dimensionResult.pregnantState) {
            case NORMAL:
                titleView.setTextColor(context.getResources().getColor(R.color.yellownormal));
                break;
            case NEEDATTENTION:
                titleView.setTextColor(context.getResources().getColor(R.color.redneedattention));
                break;
            // Any state other than NORMAL and NEEDATTENTION takes the green colour.
            default:
                titleView.setTextColor(context.getResources().getColor(R.color.greenbeautiful));
                break;
            }
        }
        // Title and description are set as plain text; only the advice is parsed as HTML.
        show(titleView, content.title, false);
        show(descView, content.desc, false);
        show(adviceView, content.advices, true);
    }

    private static void show(TextView view, String text, boolean html) {
        // isEmpty treats null and "" alike, so either one hides the view with GONE and its space
        // collapses. Non-empty text sets VISIBLE again, which a reused row needs after one of its
        // parts was hidden.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(html ? Html.fromHtml(text) : text);
        }
    }
}
