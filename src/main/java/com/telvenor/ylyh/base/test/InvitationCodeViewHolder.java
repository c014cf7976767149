package com.telvenor.ylyh.base.test;

import android.view.View;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;

/**
 * One row of the redeem code list (invitationcodelistview): the code, its description, and the
 * activate button, share button or used mark that the adapter shows.
 */
public class InvitationCodeViewHolder {
	public TextView codeTextView;
	public TextView descriptionTextView;
	public View activateButton;
	public View shareButton;
	public View usedTextView;

	public InvitationCodeViewHolder(View view) {
		codeTextView = (TextView) view.findViewById(R.id.invitationcode_code);
		descriptionTextView = (TextView) view.findViewById(R.id.invitationcode_desc);
		activateButton = view.findViewById(R.id.invitationcode_activate);
		shareButton = view.findViewById(R.id.invitationcode_share);
		usedTextView = view.findViewById(R.id.invitationcode_used);
	}
}
