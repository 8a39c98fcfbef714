// Stand-in for the charting library's Legend, which no registry here serves: only the members the
// app calls. When enabled, LineChart lists each data set's colour and label under the plot.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
