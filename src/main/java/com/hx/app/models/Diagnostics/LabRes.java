/*
 * One lab test row: labName, name, price and mrp as strings, plus a float discount.
 */
package com.hx.app.models.Diagnostics;

public class LabRes {
    public String labName;
    public String name;
    public String price;
    public String mrp;
    public float discount;
}
