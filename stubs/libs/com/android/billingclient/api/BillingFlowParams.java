// Stand-in for Google Play Billing's com.android.billingclient.api.BillingFlowParams (library 1.x
// API): which product and type a purchase flow is for.
package com.android.billingclient.api;

/**
 * The sku and type are kept, but without the real class's getSku() and getSkuType().
 */
public class BillingFlowParams {
    private String sku;
    private String skuType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            params.skuType = type;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
