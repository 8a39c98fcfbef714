/*
 * Holds docname, a date and a prescription list of strings.
 */
package com.hx.app.models.Statistics;

import java.util.ArrayList;

public class DigitalPrescription {
    public String docname;
    public ArrayList<String> prescription;
    public String date;
}
