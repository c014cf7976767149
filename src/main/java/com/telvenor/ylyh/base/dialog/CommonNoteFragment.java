/*
 * Shows a configurable note dialog whose title, body, body color and button labels come from a
 * NoteShowContent stored in the arguments under key_params. onCreate reads that object, and
 * onCreateView applies each value that is set while keeping the layout defaults for the rest.
 * Confirming hands the same arguments bundle back to the listener; back only dismisses.
 */
package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.model.NoteShowContent;
import com.telvenor.ylyh.base.util.LogUtil;

public class CommonNoteFragment extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG = LogUtil.getTag(CommonNoteFragment.class);


    /**
     * Returns a fragment without arguments; the caller must call setArguments with a bundle
     * holding key_params before it is created, because onCreate reads getArguments directly.
     */
    public static CommonNoteFragment newInstance() {
        CommonNoteFragment fragment = new CommonNoteFragment();
        return fragment;

    }

    NoteShowContent content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        content = (NoteShowContent) arguments.getSerializable("key_params");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_common_note, container, false);
        rootView.findViewById(R.id.btn_back).setOnClickListener(this);
        rootView.findViewById(R.id.btn_ok).setOnClickListener(this);
        TextView showContent = (TextView) rootView.findViewById(R.id.methodfull);
        TextView showOkContent = (TextView) rootView.findViewById(R.id.okContent);
        TextView showCancelContent = (TextView) rootView.findViewById(R.id.cancelContent);
        TextView showTitle= (TextView) rootView.findViewById(R.id.showTitle);
        // A missing key_params leaves content null, and the layout then shows all its defaults.
        if (content != null) {
        	if(!TextUtils.isEmpty(content.showTitle)){
        		showTitle.setText(content.showTitle);
        	}
        	if(!TextUtils.isEmpty(content.showContent)){
        		// The body is parsed as HTML, so markup in showContent is rendered as formatting.
        		showContent.setText(Html.fromHtml(content.showContent));
        	}
            // Zero means no color was chosen and keeps the layout's text color.
            if (content.showTextColor != 0) {
                showContent.setTextColor(content.showTextColor);
            }
            if (!TextUtils.isEmpty(content.okButtonContent)) {
                showOkContent.setText(content.okButtonContent);
            }
            if (!TextUtils.isEmpty(content.cancelButtonContent)) {
                showCancelContent.setText(content.cancelButtonContent);
            }
        }
        return rootView;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok) {
            // The original arguments, key_params included, are passed on, so the listener gets
            // everything the caller put there.
            Bundle args = getArguments();
            listener.OnActionTaken(args, TAG);
            dismiss();
        } else if (id == R.id.btn_back) {
            dismiss();
        }

    }
}
