package com.telvenor.ylyh.base.util;

import android.graphics.Bitmap;

import com.telvenor.ylyh.base.YlyhApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Image files kept on the device: remote images in the image loader's disk cache, and bitmaps
 * the app makes itself (e.g. a cropped avatar) under their name in the app's cache folder.
 */
public class CacheUtil {
	private static final String TAG = LogUtil.getTag(CacheUtil.class);

	/**
	 * True when the image at url is in the disk cache, so it shows without a network.
	 */
	public static boolean isCached(String url) {
		try {
			File file = ImageLoader.getInstance().getDiskCache().get(url);
			return file != null && file.exists();
		} catch (Exception e) {
			// image loader not set up: nothing is cached
			return false;
		}
	}

	/**
	 * The file that saveBitmap writes for name.
	 */
	public static File getCacheFile(String name) {
		YlyhApplication app = YlyhApplication.getInstance();
		File dir = app.getExternalCacheDir();
		if (dir == null) {
			dir = app.getCacheDir();
		}
		return new File(dir, name);
	}

	/**
	 * Writes bitmap as PNG to getCacheFile(name). False when the file can't be written.
	 */
	public static boolean saveBitmap(String name, Bitmap bitmap) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(getCacheFile(name));
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			LogUtil.e(TAG, "saveBitmap " + e.getLocalizedMessage());
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.getLocalizedMessage();
				}
			}
		}
	}
}
