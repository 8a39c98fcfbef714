/*
 * Serializable series: a type string and its list of Point values.
 */
package com.hx.app.models.Statistics;

import java.io.Serializable;
import java.util.ArrayList;

public class DataPoint implements Serializable {
    public String type;
    public ArrayList<Point> data;
}
