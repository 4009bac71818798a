package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play Billing's client (Google Play's billing service is not on this host). It
 * connects at once, lists a SkuDetails for every product id it is asked about, and answers every
 * purchase unpaid (USER_CANCELED), unless a test sets {@link #paid}: then a purchase succeeds,
 * and consuming or acknowledging it succeeds too. Answers arrive on the main thread, as from the
 * real service.
 */
public class BillingClient {

    /** Whether a purchase is paid; false unless a test sets it. */
    public static boolean paid;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;
    private int purchases;

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_DISCONNECTED = -1;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored, while Play Billing binds to the store's billing service with it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        // Ready is true before the setup callback runs, so isReady() holds at once, while Play
        // Billing turns ready only once setup succeeds.
        ready = true;
        post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final BillingResult result = result();
        final List<SkuDetails> details = new ArrayList<>();
        if (ready) {
            for (String sku : params.getSkusList()) {
                details.add(new SkuDetails(sku, params.getSkuType()));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(result, details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result();
        }
        final SkuDetails sku = params.getSkuDetails();
        final BillingResult answer;
        final List<Purchase> bought;
        if (paid) {
            purchases++;
            answer = new BillingResult(BillingResponseCode.OK, "");
            bought = Collections.singletonList(new Purchase(
                    "purchase-token-" + sku.getSku() + "-" + purchases, SkuType.SUBS.equals(sku.getType())));
        } else {
            answer = new BillingResult(BillingResponseCode.USER_CANCELED, "The purchase was not paid.");
            bought = null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(answer, bought);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final BillingResult result = result();
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(result, params.getPurchaseToken());
            }
        });
    }

    /**
     * The token is not checked: while connected, any token acknowledges (or, in consumeAsync,
     * consumes) with OK, where Play Billing rejects unknown tokens.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        final BillingResult result = result();
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    private BillingResult result() {
        return ready ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected.");
    }

    private void post(Runnable answer) {
        mainHandler.post(answer);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Nothing is checked here, while Play Billing's build() throws IllegalArgumentException
         * without a listener or without enablePendingPurchases().
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
