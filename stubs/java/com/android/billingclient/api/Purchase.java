package com.android.billingclient.api;

/**
 * Stand-in for a Play Billing purchase (see BillingClient): a paid one, not yet acknowledged.
 */
public class Purchase {

    private final String purchaseToken;
    private final boolean autoRenewing;

    Purchase(String purchaseToken, boolean autoRenewing) {
        this.purchaseToken = purchaseToken;
        this.autoRenewing = autoRenewing;
    }

    /** Purchase.PurchaseState.PURCHASED. */
    public int getPurchaseState() {
        return 1;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return false;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }
}
