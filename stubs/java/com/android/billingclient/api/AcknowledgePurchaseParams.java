package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's acknowledge request (see BillingClient).
 */
public class AcknowledgePurchaseParams {

    private String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class Builder {
        private final AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Nothing is checked here, while Play Billing's build() throws without a purchase token.
         */
        public AcknowledgePurchaseParams build() {
            return params;
        }
    }
}
