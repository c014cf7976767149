/*
 * Looks up the content and time text views of one reply row once, so the caller can set them
 * without searching the row again.
 */
package com.telvenor.ylyh.base.holder;

import android.view.View;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;

/**
 * The views of one reply row (evaluatereplyitem).
 */
public class ReplyViewHolder {
	public TextView contentText;
	public TextView timeText;

	public ReplyViewHolder(View view) {
		contentText = (TextView) view.findViewById(R.id.reply_content);
		timeText = (TextView) view.findViewById(R.id.reply_time);
	}
}
