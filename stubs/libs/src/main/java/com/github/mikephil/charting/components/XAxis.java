// Stand-in for the charting library's XAxis, which no registry here serves: only the members the
// app calls.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    public XAxisPosition position = XAxisPosition.TOP;
    public boolean avoidFirstLastClipping;

    public void setPosition(XAxisPosition position) { this.position = position; }
    /** Keeps the first and last labels inside the chart's bounds. */
    public void setAvoidFirstLastClipping(boolean b) { avoidFirstLastClipping = b; }
}
