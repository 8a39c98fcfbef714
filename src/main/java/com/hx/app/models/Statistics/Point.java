/*
 * Serializable point with a string id, a long x and a float y.
 */
package com.hx.app.models.Statistics;

import java.io.Serializable;

public class Point implements Serializable {
    public String id;
    public long x;
    public float y;
}
