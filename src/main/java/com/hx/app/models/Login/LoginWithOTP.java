/*
 * Holds account flags, saved addresses, a message, referral code, id, mobile and a condition flag;
 * the primitive booleans default to false.
 */
package com.hx.app.models.Login;

import com.hx.app.models.Statistics.Address;

import java.util.ArrayList;

public class LoginWithOTP {
    public boolean new_account;
    public boolean premium;
    public ArrayList<Address> address;
    public String msg;
    public String referral_code;
    public String id;
    public String mobile;
    public boolean condition;
}
