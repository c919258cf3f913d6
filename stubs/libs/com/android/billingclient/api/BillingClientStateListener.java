// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClientStateListener
// (library 1.x API).
package com.android.billingclient.api;

/**
 * The real interface also declares onBillingServiceDisconnected(), which this stub lacks.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);
}
