/*
 * Stand-in for the AChartEngine chart library's chart view (org.achartengine.GraphicalView),
 * which no registry serves: a plain View that draws its chart (the series it is given, in the
 * renderer's colours) to its own size.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.achartengine.chart.XYChart;

public class GraphicalView extends View {

    private final XYChart chart;

    public GraphicalView(Context context, XYChart chart) {
        super(context);
        this.chart = chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        chart.draw(canvas, getWidth(), getHeight());
    }
}
