package com.telvenor.ylyh.base.viewholder;

import android.view.View;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;

/**
 * Group header of one readiness dimension (list_header_pregnant_result): its name and status.
 */
public class DimensionViewHolder {
    public TextView statusView;
    public TextView nameView;

    public DimensionViewHolder(View view) {
        statusView = (TextView) view.findViewById(R.id.dimensionstatus);
        nameView = (TextView) view.findViewById(R.id.dimensionname);
    }
}
