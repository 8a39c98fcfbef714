// Stand-in for the Crashlytics kit, which no registry here serves: only the members the app calls.
// Crash reports go to an outside service; this kit only logs an uncaught exception before handing
// it on to the previous handler.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    @Override
    protected void onStart(Context appContext) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            Log.e("Crashlytics", "Uncaught exception in " + thread.getName(), e);
            if (previous != null) previous.uncaughtException(thread, e);
        });
    }
}
