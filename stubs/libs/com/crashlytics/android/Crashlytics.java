// Stand-in for Fabric's com.crashlytics.android.Crashlytics kit, which no registry here serves.
// No crash reports are sent.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
