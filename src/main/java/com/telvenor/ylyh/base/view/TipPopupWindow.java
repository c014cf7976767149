package com.telvenor.ylyh.base.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;

/**
 * A tip (tipText) shown above or below the view it explains. A subclass measures the content in
 * measurePosition and places it with setOffset; a touch outside closes it.
 */
public abstract class TipPopupWindow {
	protected final Context context;
	protected int popupWidth;
	protected int screenHeight;
	public String tipText;
	private final PopupWindow popupWindow;
	private View contentView;
	private int yOffset;

	public TipPopupWindow(Context context) {
		this.context = context;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenHeight = metrics.heightPixels;
		popupWidth = metrics.widthPixels * 4 / 5;
		popupWindow = new PopupWindow(context);
		popupWindow.setWidth(popupWidth);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
	}

	/**
	 * The content; its TextView tip_text shows tipText.
	 */
	public void setContentLayout(int layoutRes) {
		contentView = LayoutInflater.from(context).inflate(layoutRes, null);
		popupWindow.setContentView(contentView);
	}

	/**
	 * Measures the content for the anchor's place on screen and calls setOffset.
	 */
	protected abstract void measurePosition(Rect anchorRect, View contentView);

	/**
	 * yOff is the tip's top edge on screen; onTop tells whether that puts it above the anchor.
	 */
	protected void setOffset(int yOff, boolean onTop) {
		yOffset = yOff;
	}

	public void show(View anchor) {
		((TextView) contentView.findViewById(R.id.tip_text)).setText(tipText);
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(),
				location[1] + anchor.getHeight());
		measurePosition(anchorRect, contentView);
		popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
	}
}
