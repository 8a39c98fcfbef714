// Stand-in for the charting library's LineData, which no registry here serves: only the members the
// app calls. The x labels and the data sets LineChart draws.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData {
    public final List<String> xVals;
    public final List<LineDataSet> dataSets;

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }
}
