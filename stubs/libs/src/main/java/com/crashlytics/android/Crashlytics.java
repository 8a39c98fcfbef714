// Stand-in for the Crashlytics kit, which no registry here serves: only the members the app calls.
// Crash reports go to an outside service; this kit does nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
