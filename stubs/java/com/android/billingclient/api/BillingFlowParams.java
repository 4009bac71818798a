package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's purchase request (see BillingClient).
 */
public class BillingFlowParams {

    private SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        /**
         * Returns one shared instance, while Play Billing builds a new one.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
