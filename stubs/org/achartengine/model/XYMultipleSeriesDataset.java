/*
 * Stand-in for the AChartEngine chart library's dataset
 * (org.achartengine.model.XYMultipleSeriesDataset), which no registry serves. Only the member the
 * app calls; the series are drawn in the order they were added.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

    public final List<XYSeries> series = new ArrayList<>();

    public void addSeries(XYSeries xySeries) {
        series.add(xySeries);
    }
}
