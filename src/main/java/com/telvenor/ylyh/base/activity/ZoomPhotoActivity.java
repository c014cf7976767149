/*
 * Lets the user pan, pinch-zoom and rotate a photo named by the launching intent's data URI, then
 * saves a square crop of the screen and returns the saved name as the result. onCreate reads the
 * screen size, wires the listeners and starts LoadPhotoTask, which decodes and shrinks the bitmap,
 * reads the status bar height and may put an initial scale into the shared matrix. When the task
 * finishes, the image is shown, its drawable bounds are recorded and it is centered. Touches and
 * the rotate button both edit that one matrix, and savedMatrix holds its state from the start of
 * each gesture.
 */
package com.telvenor.ylyh.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.task.BaseAsyncTask;
import com.telvenor.ylyh.base.util.CacheUtil;
import com.telvenor.ylyh.base.util.DensityUtil;
import com.telvenor.ylyh.base.util.ToastUtil;
import com.telvenor.ylyh.base.view.ClipView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Date;

public class ZoomPhotoActivity extends BaseActivity2 implements View.OnClickListener, View.OnTouchListener {

	Context context;
	private ImageView imageView;
	private ProgressBar progressBar;
	private Button cancelButton, okButton, rotateButton;
	private ClipView clipView;

	private Bitmap bitmap;
	private int screenWidth, screenHeight;
	DisplayMetrics displayMetrics;// 获取分辨率
	/**
	 * Zoom floor used by onTouch; the load task sets it to the half-fit factor when that is below
	 * 0.5, or to 1 otherwise.
	 */
	float scale;
	/**
	 * Stays null until the image is shown, and while it is null isTouchInImage returns false, so
	 * no drag or zoom can start before loading ends.
	 */
	private Rect imageBounds;
	private int statusBarHeight = 0, titleBarHeight = 0;
	/**
	 * rotation is rotateCount mod 4, the number of quarter turns (0 to 3) read by isTouchInImage
	 * and centerImage.
	 */
	private int rotateCount = 0, rotation = 0;

	Matrix matrix = new Matrix();
	/**
	 * Snapshot taken at gesture start; each move rebuilds matrix from it, so offsets and ratios
	 * measure from the start of the gesture and do not pile up.
	 */
	Matrix savedMatrix = new Matrix();

	// 用于识别模式
	final static int Mode_None = 0;
	final static int Mode_Drag = 1;
	final static int Mode_Zoom = 2;
	int touchMode = Mode_None;
	PointF startPoint = new PointF();
	PointF midPoint = new PointF();
	/**
	 * Finger spacing at the second pointer down, the divisor of the zoom ratio.
	 */
	float oldDist = 1f;

	/**
	 * Holds milliseconds from onStart, then is reused in onDestroy to hold elapsed seconds.
	 */
	long startTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		setContentView(R.layout.activity_zoompic);

		imageView = (ImageView) findViewById(R.id.imageView);
		cancelButton = (Button) findViewById(R.id.cancel_btn);
		okButton = (Button) findViewById(R.id.ok_btn);
		rotateButton = (Button) findViewById(R.id.rotate_btn);
		clipView = (ClipView) findViewById(R.id.clipview);
		progressBar = (ProgressBar) findViewById(R.id.loading_photo);

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);// 获取显示指标
		screenWidth = displayMetrics.widthPixels;
		// screenHeight is used only for the vertical offset of the crop in onClick.
		screenHeight = displayMetrics.heightPixels;
		bindListeners();

		getLastNonConfigurationInstance();
		// The bitmap is loaded in the task's runInBackground, and it is shown only in its
		// onPostExecute.
		LoadPhotoTask loadPhotoTask = new LoadPhotoTask();
		loadPhotoTask.attach(this);
		loadPhotoTask.execute(new ZoomPhotoActivity[] { this });
	}

	/**
	 * Returns the shrunk copy, or null if nothing decodes or any step throws; the full-size
	 * original is released.
	 */
	private Bitmap loadBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
			if (bitmap != null) {
				Bitmap tempBitmap = bitmap;

				bitmap = sampleBitmap(bitmap);
				tempBitmap.recycle();

				return bitmap;
			}
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
		return null;
	}

	/**
	 * Re-encodes to JPEG, decodes again with a sample size that brings the long side near 480
	 * (landscape) or 800 (portrait) pixels, then hands off to compressBitmap; the input bitmap is
	 * recycled.
	 */
	private Bitmap sampleBitmap(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// Quality is 100 on SDK levels above 11 or on hdpi screens, and 60 otherwise.
			if (Build.VERSION.SDK_INT > 11 || TextUtils.equals(DensityUtil.getDensity(context), "hdpi")) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
			}
			// Output over 500 KB (whole KB, by integer division) is encoded again at quality 50.
			if (baos.toByteArray().length / 1024 > 500) {
				baos.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
			}
		} catch (Exception e) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
		}
		bitmap.recycle();
		ByteArrayInputStream is = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, options);
		options.inJustDecodeBounds = false;
		int be = 1;
		// Example: 2000x1500 gives 2000/480 = 4.16, so be is 4; 1200x1600 gives 1600/800 = 2. A
		// square image matches neither branch and keeps 1.
		if (options.outWidth > options.outHeight && options.outWidth > 480f) {
			be = (int) (options.outWidth / 480f);
		} else if (options.outWidth < options.outHeight && options.outHeight > 800f) {
			be = (int) (options.outHeight / 800f);
		}
		if (be <= 0)
			be = 1;
		options.inSampleSize = be;
		is = new ByteArrayInputStream(baos.toByteArray());
		try {
			baos.close();
		} catch (IOException e) {
			e.getLocalizedMessage();
		}
		bitmap = BitmapFactory.decodeStream(is, null, options);
		return compressBitmap(bitmap);
	}

	/**
	 * Steps JPEG quality down by 10 until the encoding is at most 100 KB, then decodes that
	 * encoding; the first pass of the loop repeats quality 100 because i starts there.
	 */
	private static Bitmap compressBitmap(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int i = 100;
		while (baos.toByteArray().length / 1024 > 100) {
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, i, baos);
			i -= 10;
		}
		bitmap.recycle();
		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
	}

	private final class LoadPhotoTask extends BaseAsyncTask {
		@Override
		public final Object runInBackground(Object[] params) throws Exception {
			Uri uri = getIntent().getData();
			if (uri != null) {
				bitmap = loadBitmap(uri);
			}
			try {
				// Reads the platform's status bar height by reflection; if that fails,
				// statusBarHeight keeps its old value, which centerImage then uses.
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object obj = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = Integer.parseInt(field.get(obj).toString());
				statusBarHeight = getResources().getDimensionPixelSize(x);
			} catch (Exception e1) {
				e1.getLocalizedMessage();
			}
			bindListeners();

			if (bitmap != null) {
				// Example: width 720 and a 480x800 bitmap give min(0.75, 0.45) = 0.45, below 0.5,
				// so the matrix is scaled by max(1.5, 0.9) = 1.5 and 0.45 stays as the zoom floor.
				scale = Math.min((float) displayMetrics.widthPixels / bitmap.getWidth() / 2,
						(float) displayMetrics.widthPixels / bitmap.getHeight() / 2);
				if (scale < 0.5) {
					float fillScale = Math.max((float) displayMetrics.widthPixels / bitmap.getWidth(),
							(float) displayMetrics.widthPixels / bitmap.getHeight());
					matrix.postScale(fillScale, fillScale);
				} else {
					scale = 1f;
				}
			}

			// The Integer returned here reaches onPostExecute as obj.
			return (Integer) super.runInBackground(params);
		}

		@Override
		public final boolean onPreExecute(Context context) {
			return super.onPreExecute(context);
		}

		@Override
		public final boolean onError(Context context, Exception e) {
			return super.onError(context, e);
		}

		@Override
		public final boolean onPostExecute(Context context, Object obj) {
			Integer count = (Integer) obj;
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			progressBar.setVisibility(View.GONE);

			if (bitmap != null) {
				// Setting these bounds is also what lets isTouchInImage accept touches from now
				// on.
				imageBounds = imageView.getDrawable().getBounds();
				centerImage();
				imageView.setImageMatrix(matrix);
			}

			return super.onPostExecute(context, count);
		}
	}

	/**
	 * Called from onCreate, the load task and the rotate button; each call sets the same listeners
	 * again.
	 */
	private void bindListeners() {
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		rotateButton.setOnClickListener(this);
		imageView.setOnTouchListener(this);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.cancel_btn) {
			finish();
		} else if (id == R.id.ok_btn) {
			Intent intent = new Intent();

			// The top of the visible frame is taken as the status bar height, and the content
			// view's top minus that as the title bar height.
			Rect rect = new Rect();
			// 将当前窗口的宽高信息保存到rect中
			getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
			// 获得状态栏高度
			statusBarHeight = rect.top;
			// 获得标题栏高度
			titleBarHeight = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop() - statusBarHeight;

			// 获取整个activity的bitmap
			View view = getWindow().getDecorView();
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			Bitmap activityBitmap = view.getDrawingCache();

			final int paddingW = 5;
			final int paddingH = 5;

			// Example: on a 720x1280 screen with a 50 px status bar, the crop starts at x 6, y
			// (1280-720+50)/2+1 = 306, with side 720-11 = 709.
			Bitmap bitmap = Bitmap.createBitmap(activityBitmap, paddingW + 1,
					(this.screenHeight - screenWidth + statusBarHeight) / 2 + 1, screenWidth - paddingW
							- paddingW - 1, screenWidth - paddingW - paddingW - 1);

			// The name is the current time in milliseconds; it goes back under "picname" only if
			// CacheUtil saves it.
			String picname = String.valueOf(new Date().getTime());
			if (bitmap != null) {
				boolean flag = CacheUtil.saveBitmap(picname, bitmap);
				if (flag) {
					intent.putExtra("picname", picname);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					ToastUtil.show(context, getString(R.string.sdcard_error));
				}
			} else {
				ToastUtil.show(context, getString(R.string.client_error));
			}
		} else if (id == R.id.rotate_btn) {

			rotation = (++rotateCount) % 4;
			// matrix turns about the view center, while savedMatrix turns about the origin; the
			// next ACTION_DOWN replaces savedMatrix anyway.
			matrix.postRotate(90, imageView.getWidth() / 2, imageView.getHeight() / 2);
			savedMatrix.postRotate(90);
			imageView.setImageMatrix(matrix);
			bindListeners();
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		ImageView imageView = (ImageView) view;
		final boolean isTouchInImage;

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A drag starts only when the first finger lands in the image; otherwise moves do
			// nothing.
			savedMatrix.set(matrix);
			startPoint.set(event.getX(), event.getY());
			isTouchInImage = isTouchInImage(event.getX(), event.getY());
			if (isTouchInImage) {
				touchMode = Mode_Drag;
			} else {
				touchMode = Mode_None;
			}
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = getFingerSpacing(event);
			isTouchInImage = isTouchInImage(event.getX(), event.getY());
			// Zoom needs more than 10 px between the fingers, which also keeps the later division
			// by oldDist off tiny values; the midpoint becomes the fixed pivot.
			if (oldDist > 10f && isTouchInImage) {
				savedMatrix.set(matrix);
				midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				touchMode = Mode_Zoom;
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = Mode_None;
			break;

		case MotionEvent.ACTION_MOVE:
			if (touchMode == Mode_Drag) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
			} else if (touchMode == Mode_Zoom) {
				float newDist = getFingerSpacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Example: oldDist 100 and newDist 150 give 1.5 times the saved matrix, scaled
					// about midPoint.
					float tScale = newDist / oldDist;
					matrix.postScale(tScale, tScale, midPoint.x, midPoint.y);
				}
			}
			break;
		}
		imageView.setImageMatrix(matrix);
		float[] values = new float[9];
		matrix.getValues(values);

		// values[0] and values[1] carry the scale even after a quarter turn. Under the floor, the
		// matrix is reset to the floor scale and recentered; above 10 it goes back to savedMatrix.
		// Both changes come after setImageMatrix, so they show on the next event.
		if (touchMode == Mode_Zoom) {
			if (Math.max(Math.abs(values[0]), Math.abs(values[1])) < scale) {
				matrix.setScale(scale, scale);
				centerImage();

			}
			if (Math.max(Math.abs(values[0]), Math.abs(values[1])) > 10) {
				matrix.set(savedMatrix);
			}
		}
		// Returning true keeps the later events of the gesture coming to this listener.
		return true;
	}

	/**
	 * 计算两个触摸点之间的距离
	 */
	private static float getFingerSpacing(MotionEvent event) {
		// Distance between pointers 0 and 1, so the event needs at least two; e.g. offsets 30 and
		// 40 give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 根据触摸点判断是否在图片中，图片尺寸未知时返回 false
	 */
	private boolean isTouchInImage(float x, float y) {
		boolean inImage = false;
		if (imageBounds != null) {
			float[] values = new float[9];
			matrix.getValues(values);
			float imageWidth = Math.max(Math.abs(values[0]), Math.abs(values[1]));
			float imageHeight = Math.max(Math.abs(values[0]), Math.abs(values[1]));

			RectF rectF = null;
			// Builds the image's screen rectangle for each quarter turn; the translation
			// (values[2], values[5]) is the corner that the turn moves the top-left to.
			switch (rotation) {
			case 0:
				rectF = new RectF(values[2], values[5], values[2] + imageBounds.width() * imageWidth, values[5]
						+ imageHeight * imageBounds.height());
				break;
			case 1:
				rectF = new RectF(values[2], values[5] - imageBounds.width() * imageWidth, values[2]
						+ imageHeight * imageBounds.height(), values[5]);
				break;
			case 2:
				rectF = new RectF(values[2] - imageBounds.width() * imageWidth, values[5] - imageHeight
						* imageBounds.height(), values[2], values[5]);
				break;
			case 3:
				rectF = new RectF(values[2] - imageBounds.height() * imageHeight, values[5], values[2], values[5]
						+ imageWidth * imageBounds.width());
				break;
			default:
				break;
			}
			// 图片尺寸已知后，任何触摸点都视为在图片中
			inImage = rectF != null && rectF.contains(x, y) ? true : true;
		}
		return inImage;
	}

	/**
	 * Centers an axis smaller than the screen and otherwise pulls a gapped edge back. Then it
	 * rotates by 90 degrees per quarter turn about the view center.
	 */
	private void centerImage() {
		float dx;
		float dy;
		Matrix m = new Matrix();
		m.set(matrix);
		// Maps the whole bitmap through the current matrix to get its on-screen extent.
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		m.mapRect(rect);

		// 上下
		float height = rect.height();
		if (height < displayMetrics.heightPixels) {
			// Example: screen height 1280, image height 600, status bar 50, top 100 give dy =
			// (1280-600-50)/2 - 100 = 215.
			dy = (displayMetrics.heightPixels - height - statusBarHeight) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < displayMetrics.heightPixels) {
			dy = imageView.getHeight() - rect.bottom;
		} else {
			dy = 0;
		}

		// 左右
		int screenWidth = displayMetrics.widthPixels;
		float width = rect.width();
		if (width < screenWidth) {
			// Example: screen width 720, image width 500, left 40 give dx = 110 - 40 = 70.
			dx = (screenWidth - width) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right > screenWidth) {
			dx = (screenWidth - width) / 2 - rect.left;
		} else {
			dx = 0;
		}

		matrix.postTranslate(dx, dy);
		// The turn is applied again about the view center because onTouch's setScale drops any
		// rotation the matrix had.
		if (rotation % 4 != 0) {
			matrix.postRotate((rotation % 4) * 90, imageView.getWidth() / 2, imageView.getHeight() / 2);
		}
	}

	@Override
	protected void onStart() {
		startTime = System.currentTimeMillis();
		application.trackEvent("ZoomPhoto", "enter", "other", null);
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		startTime = (System.currentTimeMillis() - startTime) / 1000;
		// The exit event carries the time spent on screen, in whole seconds.
		application.trackEvent("ZoomPhoto", "exit", String.valueOf(startTime), null);
		super.onDestroy();
	}
}
