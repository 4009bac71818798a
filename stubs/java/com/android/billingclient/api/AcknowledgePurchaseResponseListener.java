package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's AcknowledgePurchaseResponseListener callback (see BillingClient).
 */
public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
