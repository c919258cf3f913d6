/*
 * Connects a Play Billing client, refreshes the shared Inventory held by QuasatroApplication
 * whenever the client reports, and passes results on to one BillingManagerListener. initInventory
 * must run before buyProduct, because only initInventory creates the client. Purchase flows report
 * back through onPurchasesUpdated, because this object is registered as the client's listener.
 */
package com.calbetra.photoeditor.highqualitity.Billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;

import java.util.List;

import us.quasatro.utils.L;

/**
 * Play Billing wrapper: fills the application's inventory from the purchases the client reports,
 * and starts purchase flows.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public interface BillingManagerListener {
        void onInventoryInitFinished();

        void onPurchasesUpdated(Purchase purchase);
    }

    private final BillingManagerListener listener;
    /**
     * Null until initInventory runs; the Inventory is handed this same client on each update and
     * keeps it.
     */
    private BillingClient billingClient;

    public BillingManager(BillingManagerListener listener) {
        this.listener = listener;
    }

    /**
     * The listener hears onInventoryInitFinished once the client has answered, also when it could
     * not connect; the inventory then stays without purchases.
     */
    public void initInventory(Activity activity) {
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode == BillingClient.BillingResponse.OK)
                    QuasatroApplication.get().getInventory().update(billingClient);
                else
                    L.e("Billing setup failed: " + responseCode);
                listener.onInventoryInitFinished();
            }
        });
    }

    /**
     * skuType is a BillingClient.SkuType value such as INAPP or SUBS; the outcome arrives later in
     * onPurchasesUpdated, not as a return value here.
     */
    public void buyProduct(Activity activity, String sku, String skuType) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(sku).setType(skuType).build();
        billingClient.launchBillingFlow(activity, params);
    }

    /**
     * The inventory is read again from the client before the listener hears of each purchase.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // A non-OK code, such as a cancelled purchase, or a null list leaves both the inventory
        // and the listener untouched.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            QuasatroApplication.get().getInventory().update(billingClient);
            for (Purchase purchase : purchases)
                listener.onPurchasesUpdated(purchase);
        }
    }
}
