/*
 * Part of the stand-in for the AChartEngine chart library (org.achartengine), which no registry
 * serves: the chart that a GraphicalView draws. It fills the margins with the margins colour, puts
 * the renderer's text labels (and grid lines at them) in the chart area, then draws each series
 * with its own style: as a line through its points, or as its points alone. A point outside the
 * axis range is left out, and so is a line to it.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

/**
 * Unlike AChartEngine, where XYChart is abstract and the line, scatter and bar charts are its
 * subclasses, this stub is one concrete class. Its lines flag chooses whether each series is
 * joined by lines or shown as its points alone.
 */
public class XYChart {

    protected final XYMultipleSeriesDataset dataset;
    protected final XYMultipleSeriesRenderer renderer;
    private final boolean lines;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The chart area inside the margins. */
    protected float left, top, right, bottom;
    private double minX, maxX, minY, maxY;

    public XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, boolean lines) {
        this.dataset = dataset;
        this.renderer = renderer;
        this.lines = lines;
    }

    /**
     * AChartEngine's draw also takes the x and y of the chart's corner and a Paint. This stub
     * always draws from the canvas origin (0, 0) with its own shared paint, so margins are
     * measured from the canvas edges.
     */
    public void draw(Canvas canvas, int width, int height) {
        int[] margins = renderer.margins;
        top = margins[0];
        left = margins[1];
        bottom = height - margins[2];
        right = width - margins[3];
        setRange();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.marginsColor);
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, bottom, width, height, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, width, bottom, paint);

        paint.setStrokeWidth(1);
        paint.setTextSize(renderer.labelsTextSize);
        for (Map.Entry<Double, String> label : renderer.yTextLabels.entrySet()) {
            float y = toY(label.getKey());
            if (y < top - 0.5f || y > bottom + 0.5f) {
                continue;
            }
            if (renderer.showGridX && renderer.showCustomTextGrid) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(left, y, right, y, paint);
            }
            if (renderer.showLabels) {
                paint.setColor(renderer.yLabelsColor);
                paint.setTextAlign(renderer.yLabelsAlign);
                float x = renderer.yLabelsAlign == Paint.Align.RIGHT ? left - 4
                        : renderer.yLabelsAlign == Paint.Align.CENTER ? left / 2 : 0;
                canvas.drawText(label.getValue(), x,
                        Math.max(renderer.labelsTextSize, Math.min(y + renderer.labelsTextSize / 3, height - 2)), paint);
            }
        }
        for (Map.Entry<Double, String> label : renderer.xTextLabels.entrySet()) {
            float x = toX(label.getKey());
            if (x < left - 0.5f || x > right + 0.5f) {
                continue;
            }
            if (renderer.showGridY && renderer.showCustomTextGrid) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(x, top, x, bottom, paint);
            }
            if (renderer.showLabels) {
                paint.setColor(renderer.xLabelsColor);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(label.getValue(), x, Math.min(bottom + renderer.labelsTextSize, height) - 2, paint);
            }
        }
        if (renderer.showAxes) {
            paint.setColor(renderer.labelsColor);
            canvas.drawLine(left, top, left, bottom, paint);
            canvas.drawLine(left, bottom, right, bottom, paint);
        }

        for (int i = 0; i < dataset.series.size() && i < renderer.seriesRenderers.size(); i++) {
            drawSeries(canvas, dataset.series.get(i), renderer.seriesRenderers.get(i));
        }
    }

    /** Draws one series: the line through its shown points, then the points and their values. */
    protected void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer style) {
        if (lines) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(style.lineWidth);
            paint.setColor(style.color);
            for (int k = 1; k < series.points.size(); k++) {
                double[] from = series.points.get(k - 1), to = series.points.get(k);
                if (shown(from) && shown(to)) {
                    canvas.drawLine(toX(from[0]), toY(from[1]), toX(to[0]), toY(to[1]), paint);
                }
            }
        }
        float size = renderer.pointSize;
        paint.setStrokeWidth(1);
        for (int k = 0; k < series.points.size(); k++) {
            double[] point = series.points.get(k);
            if (!shown(point)) {
                continue;
            }
            float x = toX(point[0]), y = toY(point[1]);
            paint.setStyle(style.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(style.colorAt(k));
            if (style.pointStyle == PointStyle.DIAMOND) {
                Path diamond = new Path();
                diamond.moveTo(x, y - size);
                diamond.lineTo(x + size, y);
                diamond.lineTo(x, y + size);
                diamond.lineTo(x - size, y);
                diamond.close();
                canvas.drawPath(diamond, paint);
            } else {
                canvas.drawCircle(x, y, size, paint);
            }
            drawValue(canvas, style, k, point[1], x, y - size - 4);
        }
    }

    /** Writes a value above its point or bar when the series shows its values. */
    protected void drawValue(Canvas canvas, SimpleSeriesRenderer style, int index, double value, float x, float y) {
        if (!style.displayChartValues) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(style.colorAt(index));
        paint.setTextSize(style.chartValuesTextSize);
        paint.setTextAlign(style.chartValuesTextAlign);
        canvas.drawText(value == Math.rint(value) ? Long.toString((long) value) : Double.toString(value), x, y, paint);
    }

    protected boolean shown(double[] point) {
        return point[0] >= minX && point[0] <= maxX && point[1] >= minY && point[1] <= maxY;
    }

    protected float toX(double x) {
        return (float) (left + (x - minX) * (right - left) / (maxX - minX));
    }

    protected float toY(double y) {
        return (float) (bottom - (y - minY) * (bottom - top) / (maxY - minY));
    }

    /** The renderer's axis range; an unset end is taken from the data. */
    private void setRange() {
        double dataMinX = Double.POSITIVE_INFINITY, dataMaxX = Double.NEGATIVE_INFINITY;
        double dataMinY = Double.POSITIVE_INFINITY, dataMaxY = Double.NEGATIVE_INFINITY;
        for (XYSeries series : dataset.series) {
            for (double[] point : series.points) {
                dataMinX = Math.min(dataMinX, point[0]);
                dataMaxX = Math.max(dataMaxX, point[0]);
                dataMinY = Math.min(dataMinY, point[1]);
                dataMaxY = Math.max(dataMaxY, point[1]);
            }
        }
        minX = Double.isNaN(renderer.xAxisMin) ? dataMinX : renderer.xAxisMin;
        maxX = Double.isNaN(renderer.xAxisMax) ? dataMaxX : renderer.xAxisMax;
        minY = Double.isNaN(renderer.yAxisMin) ? dataMinY : renderer.yAxisMin;
        maxY = Double.isNaN(renderer.yAxisMax) ? dataMaxY : renderer.yAxisMax;
        if (!(maxX > minX)) {
            maxX = minX + 1;
        }
        if (!(maxY > minY)) {
            maxY = minY + 1;
        }
    }
}
