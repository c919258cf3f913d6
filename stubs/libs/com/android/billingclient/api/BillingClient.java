// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient (library 1.x API),
// which no registry here serves. It answers as for an unpaid user: no purchases, and a purchase
// flow that never completes. Only a test's own call to recordPurchaseForTest records a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface BillingResponse {
        int OK = 0;
    }

    private static final Map<String, List<Purchase>> purchases = new HashMap<>();
    private static PurchasesUpdatedListener lastListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        lastListener = listener;
    }

    /**
     * For tests only: records a purchase of the given type and tells the newest client's listener,
     * as the Play Store does when a purchase completes.
     */
    public static void recordPurchaseForTest(String skuType, Purchase purchase) {
        List<Purchase> list = new ArrayList<>();
        list.add(purchase);
        if (!purchases.containsKey(skuType))
            purchases.put(skuType, new ArrayList<Purchase>());
        purchases.get(skuType).add(purchase);
        if (lastListener != null)
            lastListener.onPurchasesUpdated(BillingResponse.OK, list);
    }

    /**
     * For tests only: forgets the recorded purchases and the newest client, so the next test starts
     * unpaid and no purchase reaches an earlier test's listener.
     */
    public static void clearPurchasesForTest() {
        purchases.clear();
        lastListener = null;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored, whereas the real builder keeps it to bind the Play Store's
        // billing service.
        return new Builder();
    }

    /** The store's service answers later, on the main thread, as a bound service does. */
    public void startConnection(final BillingClientStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = purchases.get(skuType);
        return new Purchase.PurchasesResult(BillingResponse.OK, list == null ? new ArrayList<Purchase>() : new ArrayList<>(list));
    }

    /**
     * The flow starts but never completes: no purchase is reported.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen is shown, unlike the real call, which opens the Play Store's purchase
        // dialog.
        return BillingResponse.OK;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            // A null listener is accepted here, whereas the real 1.x build() throws without one.
            return new BillingClient(listener);
        }
    }
}
