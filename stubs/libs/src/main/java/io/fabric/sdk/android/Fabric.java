// Stand-in for the Fabric SDK, which no registry here serves: only the members the app calls. Crash
// reporting goes to an outside service; here with() just starts each kit once per process.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class Fabric {
    private static final Fabric INSTANCE = new Fabric();
    private final Set<Class<?>> started = new HashSet<>();

    public static synchronized Fabric with(Context context, Kit... kits) {
        for (Kit k : kits) if (INSTANCE.started.add(k.getClass())) k.onStart(context.getApplicationContext());
        return INSTANCE;
    }
}
