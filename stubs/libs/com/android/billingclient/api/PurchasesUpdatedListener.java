// Stand-in for Google Play Billing's com.android.billingclient.api.PurchasesUpdatedListener
// (library 1.x API).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
