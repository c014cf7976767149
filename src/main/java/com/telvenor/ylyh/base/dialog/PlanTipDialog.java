package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.util.LogUtil;

/**
 * Tells the user, on entering the plan, that its methods will remind them; OK closes it.
 */
public class PlanTipDialog extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG = LogUtil.getTag(PlanTipDialog.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_plantip, container, false);
        rootView.findViewById(R.id.btn_ok).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
