package com.telvenor.ylyh.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An ImageView that shows the picture at a URL, loaded through the app's image loader.
 */
public class AsyncImageView extends ImageView {

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setUrl(String url) {
		setImageUrl(url, true);
	}

	/**
	 * With cacheOnDisk the picture is also kept in the disk cache, so it shows later without a
	 * network (CacheUtil.isCached).
	 */
	public void setImageUrl(String url, boolean cacheOnDisk) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(cacheOnDisk).build();
		ImageLoader.getInstance().displayImage(url, this, options);
	}
}
