/*
 * Holds discount, lab minimum, points, delivery and pickup-charge values; the Float and Integer
 * fields may stay null.
 */
package com.hx.app.models.Common;

public class AermedPoints {
    public Float discount;
    public Integer lab_min;
    public String points;
    public String discount_message;
    public String discount_labs;
    public String delivery;
    public Integer pickup_charge;
}
