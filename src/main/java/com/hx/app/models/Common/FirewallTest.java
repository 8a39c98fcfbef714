/*
 * Holds session and account flags, saved addresses, charges, referral values and time strings;
 * update and premium are Boolean wrappers and may be null, unlike the primitive session.
 */
package com.hx.app.models.Common;

import com.hx.app.models.Statistics.Address;

import java.util.ArrayList;

public class FirewallTest {
    public boolean session;
    public Boolean update;
    public Boolean premium;
    public ArrayList<Address> address;
    public int delivery_charges;
    public int min_referral_order;
    public int refer_point;
    public float discount;
    public String referral_code;
    public String express_time;
    public String batch_time;
    public String chat_receiver;
}
