/*
 * Lab result: labname, testname, date, a list of report strings and a Boolean pdf flag.
 */
package com.hx.app.models.Statistics;

import java.util.ArrayList;

public class LabTestResults {
    public String labname;
    public ArrayList<String> report;
    public Boolean pdf;
    public String testname;
    public String date;
}
