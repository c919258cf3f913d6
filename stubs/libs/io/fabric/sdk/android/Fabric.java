// Stand-in for Fabric's io.fabric.sdk.android.Fabric, which no registry here serves. Nothing is
// reported off this machine: it only keeps the kits it was started with.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;
    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    /**
     * Ignores context and never starts the kits, unlike Fabric.
     */
    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null)
            singleton = new Fabric(kits);
        return singleton;
    }
}
