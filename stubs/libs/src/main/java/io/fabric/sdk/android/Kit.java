// Stand-in for the Fabric SDK's Kit, which no registry here serves: a component that Fabric.with
// starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected void onStart(Context appContext) {}
}
