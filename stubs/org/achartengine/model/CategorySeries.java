/*
 * Stand-in for the AChartEngine chart library's category series
 * (org.achartengine.model.CategorySeries), which no registry serves. Only the members the app
 * calls. Values keep their order; as an XY series the n-th value stands at x = n (from 1), where
 * the app puts its bars and day slots.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {

    private final String title;
    private final List<Double> values = new ArrayList<>();

    public CategorySeries(String title) {
        this.title = title;
    }

    public void add(double value) {
        values.add(value);
    }

    /** The category names no label: the chart's labels come from its renderer. */
    public void add(String category, double value) {
        values.add(value);
    }

    public XYSeries toXYSeries() {
        XYSeries series = new XYSeries(title);
        for (int i = 0; i < values.size(); i++) {
            series.points.add(new double[] {i + 1, values.get(i)});
        }
        return series;
    }
}
