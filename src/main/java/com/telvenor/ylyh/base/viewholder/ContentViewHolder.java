/*
 * Keeps the three text views of a result row, looked up once from the inflated view so a reused
 * row needs no further lookups.
 */
package com.telvenor.ylyh.base.viewholder;

import android.view.View;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;

/**
 * Row of one result item (list_item_pergnant_result): title, description and advice.
 */
public class ContentViewHolder {
    public TextView titleView;
    public TextView descView;
    public TextView adviceView;

    public ContentViewHolder(View view) {
        titleView = (TextView) view.findViewById(R.id.resulttitle);
        descView = (TextView) view.findViewById(R.id.resultdesc);
        adviceView = (TextView) view.findViewById(R.id.resultadvice);
    }
}
