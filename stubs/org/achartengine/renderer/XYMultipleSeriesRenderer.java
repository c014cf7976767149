/*
 * Stand-in for the AChartEngine chart library's chart style
 * (org.achartengine.renderer.XYMultipleSeriesRenderer), which no registry serves. Only the members
 * the app calls. The chart draws the given axis range, margins, text labels, grid and one style
 * per series; it has no title, legend, automatic labels, panning or zoom, so those settings are
 * accepted and have no effect.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {

    public final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
    public final TreeMap<Double, String> xTextLabels = new TreeMap<>();
    public final TreeMap<Double, String> yTextLabels = new TreeMap<>();
    /** Axis range; NaN = that of the data. */
    public double xAxisMin = Double.NaN, xAxisMax = Double.NaN, yAxisMin = Double.NaN, yAxisMax = Double.NaN;
    /** Top, left, bottom, right. */
    public int[] margins = {20, 30, 10, 20};
    public int marginsColor = Color.TRANSPARENT;
    public int labelsColor = Color.LTGRAY, xLabelsColor = Color.LTGRAY, yLabelsColor = Color.LTGRAY;
    public float labelsTextSize = 10;
    public Paint.Align yLabelsAlign = Paint.Align.CENTER;
    public boolean showLabels = true, showAxes = true, showGridX, showGridY, showCustomTextGrid;
    /** Bar width in pixels; 0 = half the room of one value. */
    public float barWidth;
    public float pointSize = 3;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public void addYTextLabel(double y, String text) {
        yTextLabels.put(y, text);
    }

    public void setXAxisMin(double min) {
        xAxisMin = min;
    }

    public void setXAxisMax(double max) {
        xAxisMax = max;
    }

    public void setYAxisMin(double min) {
        yAxisMin = min;
    }

    public void setYAxisMax(double max) {
        yAxisMax = max;
    }

    /** Min x, max x, min y, max y. */
    public void setRange(double[] range) {
        xAxisMin = range[0];
        xAxisMax = range[1];
        yAxisMin = range[2];
        yAxisMax = range[3];
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    /** Colour of the Y labels; the chart has one Y scale, so the scale index is not used. */
    public void setYLabelsColor(int scale, int color) {
        yLabelsColor = color;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public void setYLabelsAlign(Paint.Align align) {
        yLabelsAlign = align;
    }

    public void setShowLabels(boolean show) {
        showLabels = show;
    }

    public void setShowAxes(boolean show) {
        showAxes = show;
    }

    public void setShowGrid(boolean show) {
        showGridX = show;
        showGridY = show;
    }

    /** Lines across the chart at the Y labels. */
    public void setShowGridX(boolean show) {
        showGridX = show;
    }

    /** Lines up the chart at the X labels. */
    public void setShowGridY(boolean show) {
        showGridY = show;
    }

    /** Grid lines at the text labels, the only labels this chart has. */
    public void setShowCustomTextGrid(boolean show) {
        showCustomTextGrid = show;
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    public void setPointSize(float size) {
        pointSize = size;
    }

    public void setXLabels(int count) {
    }

    public void setYLabels(int count) {
    }

    public void setShowLegend(boolean show) {
    }

    public void setChartTitleTextSize(float size) {
    }

    public void setAxisTitleTextSize(float size) {
    }

    public void setPanEnabled(boolean x, boolean y) {
    }

    public void setZoomEnabled(boolean x, boolean y) {
    }

    public void setExternalZoomEnabled(boolean enabled) {
    }
}
