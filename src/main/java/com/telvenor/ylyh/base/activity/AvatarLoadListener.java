package com.telvenor.ylyh.base.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.telvenor.ylyh.base.util.BitmapUtil;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Replaces each loaded bitmap with the one built by BitmapUtil.toRoundBitmap before it is
 * shown in the given ImageView.
 */
final class AvatarLoadListener extends SimpleImageLoadingListener{
	
	/** Host activity */
	final HomeActivity activity;
	
	/** ImageView */
	final ImageView imageView;
	
	/**
	 * Constructor
	 * 
	 * @param act - Host activity
	 * @param view
	 * 
	 */
	AvatarLoadListener(final HomeActivity act, final ImageView view){
		activity = act;
		imageView = view;
	}
	
	@Override
	public final void onLoadingComplete(final String imageUri, final View view, final Bitmap bitmap){
		Bitmap displayBitmap = BitmapUtil.toRoundBitmap(bitmap, activity.appContext);
		// The source bitmap is recycled right after conversion, so nothing may use it past this
		// point.
		bitmap.recycle();
		imageView.setImageBitmap(displayBitmap);
	}
}
