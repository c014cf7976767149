/*
 * Tells the user that an evaluation earned a reward and offers to open the treatment screen. Both
 * buttons report isSuccess true to the listener before dismissing. Only OK also starts
 * TreatmentActivity with the treatment set by the caller.
 */
package com.telvenor.ylyh.base.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.activity.TreatmentActivity;
import com.telvenor.ylyh.base.datamodel.MyTreatment;
import com.telvenor.ylyh.base.util.LogUtil;

/**
 * 评价后获得积分
 * 
 */
public class EvaluateSuccessFragment extends BaseDialogFragment implements
		View.OnClickListener {
	public static final String TAG = LogUtil
			.getTag(EvaluateSuccessFragment.class);
	/**
	 * Set by the caller before OK is pressed; it is passed to TreatmentActivity as the mytreatment
	 * extra.
	 */
	public MyTreatment treatment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_alertevalutesuccess,
				container, false); // 增加YoU币提示
		TextView tips = (TextView) rootView.findViewById(R.id.youandway);

		// The shown amount is the fixed number 1000 and is not read from any data.
		tips.setText(1000 + "");
		rootView.findViewById(R.id.btn_ok).setOnClickListener(this);
		rootView.findViewById(R.id.btn_cancel).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		Bundle args = new Bundle();
		args.putBoolean("isSuccess", true);
		int id = v.getId();
		if (id == R.id.btn_ok) {
			// The activity is started before the listener is told, and the dialog closes last.
			Intent intent = new Intent(activity, TreatmentActivity.class);
			intent.putExtra("isSuccess", true);
			intent.putExtra("mytreatment", treatment);
			activity.startActivity(intent);
			listener.OnActionTaken(args, TAG);
			dismiss();
		} else if (id == R.id.btn_cancel) {
			listener.OnActionTaken(args, TAG);
			dismiss();
		}
	}
}
