package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.model.LoveContent;
import com.telvenor.ylyh.base.util.LogUtil;

/**
 * Confirms a love expression before it is sent. Arguments: title_key (the chosen subject),
 * content_key (the text the user may add) and type_key. Send reports, under TAG, content_key as
 * a LoveContent of that type holding the added text, or the subject when nothing was added.
 */
public class ContentDialog extends BaseDialogFragment implements View.OnClickListener {
	public static final String TAG = LogUtil.getTag(ContentDialog.class);
	EditText contentEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_content, null);
		Bundle args = getArguments();
		((TextView) view.findViewById(R.id.title)).setText(args.getString("title_key"));
		contentEdit = (EditText) view.findViewById(R.id.content);
		contentEdit.setText(args.getString("content_key"));
		view.findViewById(R.id.btn_ok).setOnClickListener(this);
		view.findViewById(R.id.btn_cancel).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_ok) {
			Bundle args = getArguments();
			LoveContent content = new LoveContent();
			content.type = args.getString("type_key");
			String text = contentEdit.getText().toString().trim();
			content.content = TextUtils.isEmpty(text) ? args.getString("title_key") : text;
			Bundle bundle = new Bundle();
			bundle.putSerializable("content_key", content);
			listener.OnActionTaken(bundle, TAG);
		}
		dismiss();
	}
}
