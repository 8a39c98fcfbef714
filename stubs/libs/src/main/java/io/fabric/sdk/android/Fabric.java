// Stand-in for the Fabric SDK, which no registry here serves: only the members the app calls. Crash
// reporting goes to an outside service; here with() starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
