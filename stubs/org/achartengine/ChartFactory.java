/*
 * Stand-in for the AChartEngine chart library's factory (org.achartengine.ChartFactory), which no
 * registry serves. Only the members the app calls: getLineChartView() draws each series as a line
 * through its points (the temperature curves), getScatterChartView() as its points alone (the
 * marker layers), and checkParameters() refuses a dataset and renderer that do not pair up.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.XYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

    public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        checkParameters(dataset, renderer);
        return new GraphicalView(context, new XYChart(dataset, renderer, true));
    }

    public static GraphicalView getScatterChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        checkParameters(dataset, renderer);
        return new GraphicalView(context, new XYChart(dataset, renderer, false));
    }

    /** Throws IllegalArgumentException unless both are given and each series has one renderer. */
    public static void checkParameters(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        if (dataset == null || renderer == null
                || dataset.series.size() != renderer.getSeriesRendererCount()) {
            throw new IllegalArgumentException("each series of the dataset needs one renderer");
        }
    }
}
