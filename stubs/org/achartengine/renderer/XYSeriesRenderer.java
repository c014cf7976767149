/*
 * Stand-in for the AChartEngine chart library's line and point style
 * (org.achartengine.renderer.XYSeriesRenderer), which no registry serves. Only the members the app
 * calls.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {

    public PointStyle pointStyle = PointStyle.CIRCLE;
    public boolean fillPoints;
    public float lineWidth = 1;

    public void setPointStyle(PointStyle style) {
        pointStyle = style;
    }

    public void setFillPoints(boolean fill) {
        fillPoints = fill;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }
}
