/*
 * Draws a pie for the one test result given at construction: a grey slice and a coloured slice
 * that together fill a circle, plus a centred white text of the type code and the rounded score.
 * Width comes from the parent, and height is fixed to the 160 dp minimum.
 */
package com.telvenor.ylyh.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.telvenor.ylyh.base.model.YMTestResult;

/**
 * Pie of the menstrual-type test: the score's share of 100 in colour, the rest in grey, with the
 * type code in the middle.
 */
public class ChartView extends View {
    private final YMTestResult result;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public ChartView(Context context, YMTestResult result) {
        super(context);
        this.result = result;
        // 160 dp converted to pixels with the screen density; onMeasure uses this minimum as the
        // view's height.
        setMinimumHeight((int) (160 * context.getResources().getDisplayMetrics().density));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // heightMeasureSpec is ignored, so the view takes the suggested minimum height whatever
        // the parent offers.
        setMeasuredDimension(width, getSuggestedMinimumHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The pie fills 90% of the shorter side and is centred; a 400×300 px view gives a 270 px
        // circle at left 65, top 15.
        float size = Math.min(getWidth(), getHeight()) * 0.9f;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        oval.set(left, top, left + size, top + size);
        double score = Math.max(0, Math.min(100, result.score));
        // The score is clamped to 0..100 first, so a score of 75 sweeps 270 degrees clockwise from
        // the top (-90), and grey fills the other 90.
        float sweep = (float) (score * 360 / 100);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawArc(oval, -90 + sweep, 360 - sweep, true, paint);
        paint.setColor(Color.parseColor("#E87A90"));
        canvas.drawArc(oval, -90, sweep, true, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size / 6);
        // The text size is a sixth of the diameter, and the baseline is moved down by size/18 so
        // the text sits near the centre; a null code shows only the score.
        canvas.drawText((result.tizhiCode == null ? "" : result.tizhiCode) + " " + Math.round(score),
                getWidth() / 2f, getHeight() / 2f + size / 18, paint);
    }
}
