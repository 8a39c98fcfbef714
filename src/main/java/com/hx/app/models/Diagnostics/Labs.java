/*
 * Holds lab tests and home tests, each as a list of string ids and a list of LabsModel entries.
 */
package com.hx.app.models.Diagnostics;

import java.util.ArrayList;

public class Labs {
    public ArrayList<String> lab_tests_ids;
    public ArrayList<LabsModel> lab_test;
    public ArrayList<String> home_tests_ids;
    public ArrayList<LabsModel> home_test;
}
