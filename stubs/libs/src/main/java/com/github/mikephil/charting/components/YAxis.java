// Stand-in for the charting library's YAxis, which no registry here serves: only the members the
// app calls.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }
    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    public YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    /** Whether the value range is stretched to include zero. */
    public boolean startAtZero = true;

    public void setStartAtZero(boolean b) { startAtZero = b; }
    public void setPosition(YAxisLabelPosition position) { this.position = position; }
    /** True when the labels take room beside the plot. */
    public boolean needsOffset() { return enabled && position == YAxisLabelPosition.OUTSIDE_CHART; }
}
