// Stand-in for the charting library's MarkerView, which no registry here serves: only the members
// the app calls or overrides. Inflates the given layout; LineChart refreshes it for the touched
// point and draws it there, shifted by the offsets.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {
    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public abstract void refreshContent(Entry e, Highlight highlight);
    public abstract int getXOffset();
    public abstract int getYOffset();
}
