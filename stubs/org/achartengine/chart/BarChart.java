/*
 * Stand-in for the AChartEngine chart library's bar chart (org.achartengine.chart.BarChart),
 * which no registry serves. Only the members the app calls. Each value is a bar from the bottom
 * of the axis range up to the value, centred on its x, in the value's colour; the series are drawn
 * in the order of the dataset.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class BarChart extends XYChart {

    public enum Type {
        STACKED
    }

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        super(dataset, renderer, false);
    }

    @Override
    protected void drawSeries(Canvas canvas, XYSeries series, XYSeriesRenderer style) {
        float halfWidth = renderer.barWidth > 0 ? renderer.barWidth / 2 : (toX(1) - toX(0)) / 4;
        paint.setStyle(Paint.Style.FILL);
        for (int k = 0; k < series.points.size(); k++) {
            double[] point = series.points.get(k);
            if (!shown(point)) {
                continue;
            }
            float x = toX(point[0]), y = toY(point[1]);
            paint.setColor(style.colorAt(k));
            canvas.drawRect(x - halfWidth, y, x + halfWidth, bottom, paint);
            drawValue(canvas, style, k, point[1], x, y - 4);
        }
    }
}
