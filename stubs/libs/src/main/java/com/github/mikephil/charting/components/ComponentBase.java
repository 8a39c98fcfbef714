// Stand-in for the charting library's chart component base, which no registry here serves: only
// the members the app calls. Text sizes are in dp; LineChart reads the public fields.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {
    public boolean enabled = true;
    public float textSize = 10;
    public int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setTextSize(float sizeDp) { textSize = sizeDp; }
    public void setTextColor(int color) { textColor = color; }
}
