/*
 * Serializable medicine record with pack, price, count and remaining fields, plus a timing list of
 * numeric strings that get_timing_total sums.
 */
package com.hx.app.models.OrderMedicine;

import java.io.Serializable;
import java.util.ArrayList;

public class Medicine implements Serializable {
    public String id;
    public String name;
    public String type;
    public int pack_size;
    public float pack_price;
    public float price;
    public int packs;
    public int remaining;
    public int count;
    public int num_of_days;
    public ArrayList<String> timing;
    public float med_remaining;
    public int med_remaining_count;
    public boolean expired;

    /**
     * Parses each timing entry as a float and adds them, so ["1","0","0.5"] gives 1.5 and an empty
     * list gives 0; a non-numeric entry throws NumberFormatException.
     */
    public float get_timing_total(){
        float total = 0f;
        for (int i=0;i<timing.size();i++){
            total = total + Float.parseFloat(timing.get(i));
        }
        return total;
    }
}
