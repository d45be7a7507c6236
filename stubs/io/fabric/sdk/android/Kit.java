// Stand-in for Fabric's Kit (crash reporting service, not served): a service started by Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
