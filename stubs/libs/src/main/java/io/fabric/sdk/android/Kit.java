// Stand-in for the Fabric SDK's Kit, which no registry here serves: a component handed to
// Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
