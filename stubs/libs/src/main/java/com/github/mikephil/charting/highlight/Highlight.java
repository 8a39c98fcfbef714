// Stand-in for the charting library's Highlight, which no registry here serves: the touched point
// that LineChart hands to a MarkerView.
package com.github.mikephil.charting.highlight;

public class Highlight {
    public final int xIndex, dataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }
}
