/*
 * Stand-in for the AChartEngine chart library's series (org.achartengine.model.XYSeries), which
 * no registry serves. Points in the order they were added; CategorySeries makes them.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

    public final String title;
    public final List<double[]> points = new ArrayList<>();

    public XYSeries(String title) {
        this.title = title;
    }
}
