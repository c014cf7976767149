/*
 * Stand-in for the AChartEngine chart library's point shapes (org.achartengine.chart.PointStyle),
 * which no registry serves. Only the shapes the app uses.
 */
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE, DIAMOND
}
