/*
 * Keeps the context and the views of one do/don't row (the do mark, the don't mark, the title and
 * the content), found once in the constructor. The fields are public, so the caller fills and
 * shows them directly.
 */
package com.telvenor.ylyh.base.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;

/**
 * Row of today's do (宜) and don't (忌) list.
 */
public class YijiViewHolder {
    public View yiView;
    public View jiView;
    public TextView titleText;
    public TextView contentText;
    public Context context;

    public YijiViewHolder(View view, Context context) {
        this.context = context;
        yiView = view.findViewById(R.id.yiji_yi);
        jiView = view.findViewById(R.id.yiji_ji);
        titleText = (TextView) view.findViewById(R.id.yiji_title);
        contentText = (TextView) view.findViewById(R.id.yiji_content);
    }
}
