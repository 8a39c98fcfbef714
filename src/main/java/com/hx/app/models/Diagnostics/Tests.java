/*
 * Serializable test record with id, name, a list of secondary names, desc, type, and integer max
 * and min.
 */
package com.hx.app.models.Diagnostics;

import java.io.Serializable;
import java.util.ArrayList;

public class Tests implements Serializable {
    public String id;
    public String name;
    public ArrayList<String> secondary_name;
    public String desc;
    public String type;
    public int max;
    public int min;
}
