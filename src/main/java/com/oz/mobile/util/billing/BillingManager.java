/*
 * Wraps a Play Billing BillingClient for one Activity. The constructor builds the client with this
 * object as its purchase listener. Each public query or purchase call goes through
 * startServiceConnectionIfNeeded, which runs the work at once or after a successful connection.
 * Purchase results arrive in onPurchasesUpdated, which acknowledges auto-renewing purchases and
 * consumes the rest, and both paths report back through the BillingListener. The listener is
 * called without a null check, so setBillingListener has to run before connect or any purchase.
 */
package com.oz.mobile.util.billing;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.oz.api.data.iap.IapProduct;
import com.oz.eon.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    private final Activity activity;
    /**
     * Built once in the constructor; every billing call in this class goes through this one
     * client.
     */
    private final BillingClient billingClient;

    /**
     * Receives the ready, consumed and failed callbacks; it is read from inside billing library
     * callbacks, so it must be set before the connection or purchase flow starts.
     */
    private BillingListener billingListener;
    private final String TAG = getClass().getSimpleName();

    public BillingManager(Activity activity) {
        this.activity = activity;

        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        // The billing library requires this before build() and throws otherwise; it also lets
        // purchases come back in the pending state that onPurchasesUpdated handles with a Toast.
        builder.enablePendingPurchases();
        // Registers this object, so results of launchBillingFlow come back to onPurchasesUpdated.
        builder.setListener(this);

        billingClient = builder.build();
    }

    /**
     * Acknowledges an auto-renewing purchase by its token. When the acknowledge call answers, the
     * token goes to onPurchaseConsumed whatever the response code, so the listener uses one
     * callback for acknowledged and consumed purchases.
     */
    private void acknowledgeSubscriptions(final Purchase purchase) {
        AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());

        AcknowledgePurchaseParams acknowledgePurchaseParams = builder.build();

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                billingListener.onPurchaseConsumed(purchase.getPurchaseToken());
            }
        });
    }

    /**
     * Consumes a one-time purchase so the same product can be bought again. Only response code 0
     * (BillingResponseCode.OK) passes the token on, so a failed consume produces no callback.
     */
    private void consumePurchase(final Purchase purchase) {
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());

        ConsumeParams consumeParams =
                builder.build();

        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == 0) {
                    billingListener.onPurchaseConsumed(purchaseToken);
                }
            }
        });
    }

    /**
     * Runs executeOnSuccess immediately when billingClient.isReady() is true. Otherwise it starts the
     * connection with startConnection() and runs the work from onBillingSetupFinished. A null runnable means
     * onReady() is called instead. If setup returns a non-zero code, or the service disconnects,
     * the work is dropped and no callback fires.
     */
    private void startServiceConnectionIfNeeded(final Runnable executeOnSuccess) {
        if (billingClient.isReady()) {

            if (executeOnSuccess != null) {
                executeOnSuccess.run();
            } else {
                billingListener.onReady();
            }
        } else {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == 0) {
                        String tag = TAG;

                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                        } else {
                            billingListener.onReady();
                        }
                    } else {
                        if (!TextUtils.isEmpty(billingResult.getDebugMessage())) {
                            String tag = TAG;
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    String tag = TAG;
                }
            });
        }
    }

    /**
     * Connects with no pending work, so success ends in billingListener.onReady(); if the client
     * is already connected, onReady fires right away.
     */
    public void connect() {
        startServiceConnectionIfNeeded(null);
    }

    /**
     * Ends the client's connection; isReady() then reports false.
     */
    public void destroy() {
        billingClient.endConnection();
    }

    /**
     * Delegates to the client, so the result reflects the live connection state rather than a
     * cached flag.
     */
    public boolean isReady() {
        return billingClient != null && billingClient.isReady();
    }

    /**
     * Called by the billing library after launchBillingFlow. Any non-zero code, a user cancel
     * included, reports onPurchaseFailed and skips the list.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() != 0) {
            billingListener.onPurchaseFailed();
            return;
        }

        // A successful result may carry no purchases; nothing is reported then.
        if (purchases == null || purchases.isEmpty()) return;

        for (Purchase p : purchases) {
            // 1 = purchased, 2 = pending
            if (p.getPurchaseState() == 1) {
                // Only purchases whose isAcknowledged() is false are handled. isAutoRenewing() chooses
                // acknowledgeSubscriptions over consumePurchase.
                if (!p.isAcknowledged()) {
                    if (p.isAutoRenewing())
                        acknowledgeSubscriptions(p);
                    else
                        consumePurchase(p);
                }
            } else if (p.getPurchaseState() == 2) {
                // Pending purchases are only announced to the user; this branch neither
                // acknowledges nor consumes them.
                if (activity != null)
                    Toast.makeText(activity, activity.getString(R.string.purchase_pending_state), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Looks up details for one product id of the given skuType, connecting first if needed. The
     * caller's listener receives the library result and list unchanged. If setup fails, the
     * listener is never called.
     */
    public void queryInAppSkuDetailsAsync(final IapProduct googleProduct, final SkuDetailsResponseListener listener, final String skuType) {
        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                // Builds a list holding exactly one product id.
                params.setSkusList(Arrays.asList(googleProduct.getProductIdentifier()));
                params.setType(skuType);

                SkuDetailsParams skuDetailsParams = params.build();

                billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult mResult, List<SkuDetails> skuDetailsList) {
                        listener.onSkuDetailsResponse(mResult, skuDetailsList);
                    }
                });
            }
        });
    }

    /**
     * Like the single lookup, but for many products. The ids are collected before connecting, so
     * the Runnable only captures the finished list. An empty products list still reaches
     * querySkuDetailsAsync with an empty id list.
     */
    public void queryMultipleSkuDetailsAsync(List<IapProduct> products, final SkuDetailsResponseListener listener, final String skuType) {
        List<String> ids = new ArrayList<>();
        for (IapProduct p : products) {
            ids.add(p.getProductIdentifier());
        }

        final List<String> identifiers = ids;

        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(identifiers);
                params.setType(skuType);

                SkuDetailsParams skuDetailsParams = params.build();

                billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult mResult, List<SkuDetails> skuDetailsList) {
                        listener.onSkuDetailsResponse(mResult, skuDetailsList);
                    }
                });
            }
        });
    }

    public void setBillingListener(BillingListener billingListener) {
        this.billingListener = billingListener;
    }

    /**
     * Opens the Play purchase screen for a SkuDetails object, normally one returned by the query
     * methods. The outcome does not return here; it arrives in onPurchasesUpdated.
     */
    public void startPurchaseFlow(final SkuDetails skuDetails) {
        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setSkuDetails(skuDetails);

                BillingFlowParams flowParams = builder.build();
                // The purchase UI is shown over the Activity given to the constructor.
                billingClient.launchBillingFlow(activity, flowParams);
            }
        });
    }

    /**
     * Callbacks from this manager; onPurchaseConsumed fires both for consumed one-time purchases
     * and for acknowledged subscriptions.
     */
    public interface BillingListener {
        void onPurchaseConsumed(String purchaseToken);

        void onPurchaseFailed();

        void onReady();
    }
}
