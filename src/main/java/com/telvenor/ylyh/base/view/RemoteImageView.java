package com.telvenor.ylyh.base.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The URL image view under the name the step player uses for its pages.
 */
public class RemoteImageView extends AsyncImageView {

	public RemoteImageView(Context context) {
		super(context);
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
