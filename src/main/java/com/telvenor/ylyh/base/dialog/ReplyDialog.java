/*
 * Reads the LoveContentRoot argument, shows the first message's content, and adds one Button per
 * matching answer, each carrying its LoveContent as its tag. Every click, on an answer or on
 * cancel, reaches onClick, which tells them apart by the tag alone. It then calls the listener
 * once and dismisses.
 */
package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.model.LoveContent;
import com.telvenor.ylyh.base.model.LoveContentRoot;
import com.telvenor.ylyh.base.util.LogUtil;

/**
 * Shows the partner's message (params_key, a LoveContentRoot: its first love_express_msg) with
 * one button per answer of love_express_answer of the same type. A chosen answer is reported
 * under TAG as replyContent; closing without one reports null.
 */
public class ReplyDialog extends BaseDialogFragment implements View.OnClickListener {
	public static final String TAG = LogUtil.getTag(ReplyDialog.class);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reply, null);
		LoveContentRoot root = (LoveContentRoot) getArguments().getSerializable("params_key");
		// get(0) throws on an empty list, so the argument must carry at least one message.
		LoveContent message = root.love_express_msg.get(0);
		((TextView) view.findViewById(R.id.message)).setText(message.content);
		LinearLayout answers = (LinearLayout) view.findViewById(R.id.answers);
		if (root.love_express_answer != null) {
			for (LoveContent answer : root.love_express_answer) {
				// A message with no type accepts every answer; otherwise only answers of equal
				// type are shown. For example, type "a" keeps answers typed "a" and drops those
				// with a null type.
				if (message.type == null || message.type.equals(answer.type)) {
					Button button = new Button(getActivity());
					button.setText(answer.content);
					button.setTag(answer);
					button.setOnClickListener(this);
					answers.addView(button);
				}
			}
		}
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = null;
		// The cancel button has no LoveContent tag, so it produces a null Bundle.
		if (v.getTag() instanceof LoveContent) {
			bundle = new Bundle();
			bundle.putSerializable("replyContent", (LoveContent) v.getTag());
		}
		listener.OnActionTaken(bundle, TAG);
		dismiss();
	}
}
