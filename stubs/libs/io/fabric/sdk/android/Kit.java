// Stand-in for Fabric's io.fabric.sdk.android.Kit, which no registry here serves: a part that
// Fabric.with starts.
package io.fabric.sdk.android;

/**
 * No abstract methods, unlike Fabric's Kit.
 */
public abstract class Kit {
}
