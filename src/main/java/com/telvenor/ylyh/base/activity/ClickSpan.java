/*
 * Forwards a click on a span of text to the wrapped View.OnClickListener, passing along the
 * clicked view.
 */
package com.telvenor.ylyh.base.activity;

import android.text.style.ClickableSpan;
import android.view.View;

final class ClickSpan extends ClickableSpan implements View.OnClickListener {

	private final View.OnClickListener listener;

	public ClickSpan(View.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public final void onClick(View view) {
		this.listener.onClick(view);
	}
}
