// Stand-in for Fabric's Kit (the Fabric SDK is served by no registry here): a kit that Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
