/*
 * Persists login and app state as single values in the app's default SharedPreferences, with one
 * key constant per value. Each setter writes one key through commit(), which saves synchronously
 * before returning. Each getter reads the same key and has its own fallback for when the key was
 * never set. MyService reads the token to decide whether to connect, and reads the mobile number
 * to use as its chat username.
 */
package com.hx.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtils {

    /**
     * Key strings under which each value is stored; renaming one makes values saved under the old
     * key unreadable through this class.
     */
    private static String PREFS_TOKEN = "LOGIN";
    private static String PREFS_CONDITION = "CONDITION";
    private static String PREFS_REFERRAL = "REFERRAL";
    private static String PREFS_MOBILE = "MOBILE";
    private static String PREFS_COOKIE = "COOKIE";
    private static String PREFS_FIRST_LOGIN = "FIRST";
    private static String PREFS_REG_ID = "REG_ID";
    private static String PREFS_APP_VERSION = "APP_VERSION";
    private static String PREFS_CHAT_FIRST_RUN = "CHAT_FIRST_RUN";

    public static void setToken(Context context, String token) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_TOKEN, token);
        // commit() writes synchronously; its success flag is not passed back to the caller.
        editor.commit();
    }

    public static String getToken(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when never set, which MyService treats as no session and so skips
        // connecting.
        return prefs.getString(PREFS_TOKEN, null);
    }

    /**
     * putBoolean takes a primitive, so a null condition is unboxed and throws
     * NullPointerException.
     */
    public static void setCondition(Context context, Boolean condition) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_CONDITION, condition);
        editor.commit();
    }

    public static Boolean getCondition(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(PREFS_CONDITION, false);
    }

    public static void setMobile(Context context, String mobile) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_MOBILE, mobile);
        editor.commit();
    }

    public static String getMobile(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when unset; MyService uses this value as its chat username.
        return prefs.getString(PREFS_MOBILE, null);
    }

    public static void setAppVersion(Context context, int version) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFS_APP_VERSION, version);
        editor.commit();
    }

    public static int getAppVersion(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Integer.MIN_VALUE is returned when no version was stored, so callers can tell an unset
        // version from a saved number.
        return prefs.getInt(PREFS_APP_VERSION, Integer.MIN_VALUE);
    }

    public static void setRegID(Context context, String regID) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_REG_ID, regID);
        editor.commit();
    }

    public static String getReferralCode(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string, not null, when unset.
        return prefs.getString(PREFS_REFERRAL, "");
    }

    public static void setReferralCode(Context context, String referral_code) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_REFERRAL, referral_code);
        editor.commit();
    }

    public static String getRegID(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string when no registration id was saved.
        return prefs.getString(PREFS_REG_ID, "");
    }

    /**
     * Always stores false, and nothing here sets the flag back to true, so after one call
     * getFirstLogin returns false until the preferences are cleared.
     */
    public static void setFirstLogin(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_FIRST_LOGIN, false);
        editor.commit();
    }

    public static Boolean getFirstLogin(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so a fresh install reads as a first login.
        return prefs.getBoolean(PREFS_FIRST_LOGIN, true);
    }

    /**
     * Follows the same one-way pattern as setFirstLogin, for the chat first-run flag.
     */
    public static void setChatFirstRun(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_CHAT_FIRST_RUN, false);
        editor.commit();
    }

    public static Boolean getChatFirstRun(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(PREFS_CHAT_FIRST_RUN, true);
    }

    public static String getJsonSessionCookie(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string when no cookie was saved.
        return prefs.getString(PREFS_COOKIE, "");
    }

    public static void setJsonSessionCookie(Context context, String cookie) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_COOKIE, cookie);
        editor.commit();
    }
}
