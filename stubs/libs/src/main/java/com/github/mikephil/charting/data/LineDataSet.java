// Stand-in for the charting library's LineDataSet, which no registry here serves: only the members
// the app calls. The public fields are what LineChart draws from.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet {
    public final List<Entry> entries;
    public final String label;
    public int color = Color.rgb(140, 234, 255), fillColor = Color.rgb(140, 234, 255), fillAlpha = 85;
    public float lineWidth = 1;
    public boolean drawCircles = true, drawCircleHole = true, drawValues = true, drawFilled, drawCubic;

    public LineDataSet(List<Entry> yVals, String label) {
        this.entries = yVals;
        this.label = label;
    }

    /** Lines are always drawn solid here. */
    public void disableDashedLine() {}
    public void setColor(int color) { this.color = color; }
    public void setLineWidth(float widthDp) { lineWidth = widthDp; }
    public void setDrawCircles(boolean b) { drawCircles = b; }
    public void setDrawCircleHole(boolean b) { drawCircleHole = b; }
    public void setDrawValues(boolean b) { drawValues = b; }
    public void setFillAlpha(int alpha) { fillAlpha = alpha; }
    public void setFillColor(int color) { fillColor = color; }
    public void setDrawFilled(boolean b) { drawFilled = b; }
    public void setDrawCubic(boolean b) { drawCubic = b; }
}
