package com.hx.app.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.widget.LinearLayout;

/**
 * Small static helpers shared by the screens built in code.
 */
public class CommonFunction {

    /** dp converted to pixels for the screen's density, rounded. */
    public static int dpToPixels(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** A full-width line 1 dp high in the given colour. */
    public static LinearLayout drawLine(Context context, int colour) {
        LinearLayout line = new LinearLayout(context);
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPixels(context, 1)));
        line.setBackgroundColor(colour);
        return line;
    }

    /** The device owner's name from the profile contact, or null when there is none. */
    public static String getName(Context context) {
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
                new String[]{ContactsContract.Profile.DISPLAY_NAME}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The email of the device's first Google account, or null when there is none. */
    public static String getEmailId(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0].name : null;
    }

    /** Decodes an image's bytes (a VCard avatar); null when there are none. */
    public static Bitmap makeBitemap(byte[] bytes) {
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** The text with its first letter in upper case. */
    public static String capitalize(String text) {
        return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
