/*
 * Draws a square crop frame as wide as the view and centred vertically. The strips above, below
 * and 5 pixels at each side are shaded translucent black, and the frame has white edges. For a
 * 300×500 view, the frame spans y 100 to 400.
 */
package com.telvenor.ylyh.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.telvenor.ylyh.base.util.LogUtil;

public class ClipView extends View{
	private static final String TAG = LogUtil.getTag(ClipView.class);
	public ClipView(Context context) {
		super(context);
	}
	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int canvaseWidth=this.getWidth();
		int canvaseHeight=this.getHeight();
		int drawW=canvaseWidth;
		int drawH=canvaseHeight;
		// A view shorter than it is wide gives a negative top and a bottom beyond the height.
		int drawTop=(drawH-drawW)/2;
		int drawBottom=(drawH+drawW)/2;
		
		//裁剪框外的半透明遮罩
		Paint paint = new Paint();
		// ARGB colour: alpha 0xaa over black, so the content beneath stays partly visible.
		paint.setColor(0xaa000000); 
		canvas.drawRect(0, 0, drawW, drawTop, paint);
		canvas.drawRect(0, drawTop, 5, drawBottom, paint);
		canvas.drawRect(drawW-5, drawTop, drawW, drawBottom, paint);
		canvas.drawRect(0, drawBottom, drawW, drawH, paint);
		
		//裁剪框白色边线
		Paint paint2 = new Paint();
		paint2.setColor(Color.WHITE);
		canvas.drawLine(5, drawTop, drawW-5, drawTop, paint2);
		canvas.drawLine(5, drawTop, 5, drawBottom, paint2);
		canvas.drawLine(5, drawBottom, drawW-5, drawBottom, paint2);
		canvas.drawLine(drawW-5, drawTop, drawW-5, drawBottom, paint2);
	}
	
}
