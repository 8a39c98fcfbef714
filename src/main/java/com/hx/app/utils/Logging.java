/*
 * Forwards a tagged message to Android's log at debug level.
 */
package com.hx.app.utils;

import android.util.Log;

public class Logging {

    public static void print(String TAG, String message) {
        Log.d(TAG, message);
    }
}
