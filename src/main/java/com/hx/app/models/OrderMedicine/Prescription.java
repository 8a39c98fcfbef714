/*
 * Serializable prescription: id, date, name, its Medicine list, an expired flag and an integer
 * max_validity.
 */
package com.hx.app.models.OrderMedicine;

import java.io.Serializable;
import java.util.ArrayList;

public class Prescription implements Serializable {
    public String id;
    public String date;
    public ArrayList<Medicine> medicines;
    public String name;
    public boolean prescription_expired;
    public int max_validity;

}
