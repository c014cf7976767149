/*
 * Stand-in for the AChartEngine chart library's series style
 * (org.achartengine.renderer.SimpleSeriesRenderer), which no registry serves. Only the members the
 * app calls: the series colour, or one colour per value when several colours are enabled and
 * given, and the value texts.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

public class SimpleSeriesRenderer {

    public int color = Color.BLUE;
    public int[] colors;
    public boolean multipleColorsEnabled;
    public boolean displayChartValues;
    public float chartValuesTextSize = 10;
    public Paint.Align chartValuesTextAlign = Paint.Align.CENTER;

    public void setColor(int color) {
        this.color = color;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setMultipleColorsEnabled(boolean enabled) {
        multipleColorsEnabled = enabled;
    }

    public void setDisplayChartValues(boolean display) {
        displayChartValues = display;
    }

    public void setChartValuesTextSize(float size) {
        chartValuesTextSize = size;
    }

    public void setChartValuesTextAlign(Paint.Align align) {
        chartValuesTextAlign = align;
    }

    /** The colour of the value at the given index. */
    public int colorAt(int index) {
        return multipleColorsEnabled && colors != null && colors.length > 0 ? colors[index % colors.length] : color;
    }
}
