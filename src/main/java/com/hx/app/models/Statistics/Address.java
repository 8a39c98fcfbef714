/*
 * Address lines, city, and integer pincode and id.
 */
package com.hx.app.models.Statistics;

public class Address {
    public String add1;
    public String add2;
    public String city;
    public int pincode;
    public int id;
}
