/*
 * Holds the owned one-time products and subscriptions last read from a billing client, and answers
 * whether the user is pro. BillingManager fills it through the package-private update. The client
 * it keeps lets updateOldAccount read the purchases again later.
 */
package com.calbetra.photoeditor.highqualitity.Billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Purchase state as the billing client last reported it. Without a report there are no
 * purchases, so nothing is unlocked.
 */
public class Inventory {

    private BillingClient billingClient;
    private List<Purchase> inAppPurchases = new ArrayList<>();
    private List<Purchase> subscriptions = new ArrayList<>();

    /**
     * Reads the owned one-time products and subscriptions from the client.
     */
    void update(BillingClient billingClient) {
        this.billingClient = billingClient;
        inAppPurchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
        subscriptions = billingClient.queryPurchases(BillingClient.SkuType.SUBS).getPurchasesList();
    }

    /**
     * Pro is either the one-time product or a subscription.
     */
    public boolean isPro() {
        // Other one-time products the user owns do not count toward pro.
        for (Purchase purchase : inAppPurchases) {
            if (BecomePro.SKU_ONE_TIME.equals(purchase.getSku()))
                return true;
        }
        return isSubscribe();
    }

    public boolean isSubscribe() {
        // Any owned subscription counts, whatever its sku.
        return !subscriptions.isEmpty();
    }

    /**
     * After the account changed, the purchases are read again for it.
     */
    public void updateOldAccount() {
        // Before the first update there is no client, so this does nothing.
        if (billingClient != null)
            update(billingClient);
    }
}
