/*
 * One lab entry: id, name, add and logo strings, integer price, mrp and discount, and a float
 * rating.
 */
package com.hx.app.models.Diagnostics;

public class LabsModel {
    public String id;
    public String name;
    public String add;
    public int discount;
    public float rating;
    public int price;
    public int mrp;
    public String logo;
}
