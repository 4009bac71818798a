package com.oz.mobile.util.billing;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.a_2;
import com.android.billingclient.api.b_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.j;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;
import com.android.billingclient.api.n;
import com.oz.api.data.iap.IapProduct;
import com.oz.eon.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wraps the billing client for one activity. This instance is passed to the client builder, and
 * purchase results arrive in its onPurchasesUpdated override.
 */
public class BillingManager implements k {
    private final Activity activity;
    private final c_2 billingClient;

    /**
     * Set this before connect() or any purchase flow. The callbacks below call it without a null
     * check.
     */
    private BillingListener billingListener;
    private final String TAG = getClass().getSimpleName();

    public BillingManager(Activity activity) {
        this.activity = activity;

        c_2.a_2 builder = c_2.f(activity);
        builder.b();
        builder.c(this);

        billingClient = builder.a();
    }

    /**
     * The outcome is reported through onPurchaseConsumed, the same callback used for consumed
     * items. Callers therefore see acknowledged and consumed purchases alike.
     */
    private void acknowledgeSubscriptions(final j purchase) {
        a_2.a_3 builder = a_2.b();
        builder.b(purchase.b());

        a_2 acknowledgePurchaseParams = builder.a();

        billingClient.a(acknowledgePurchaseParams, new b_2() {
            @Override
            public void onAcknowledgePurchaseResponse(g_2 billingResult) {
                billingListener.onPurchaseConsumed(purchase.b());
            }
        });
    }

    private void consumePurchase(final j purchase) {
        h.a_2 builder = h.b();
        builder.b(purchase.b());

        h consumeParams =
                builder.a();

        // The listener hears only result code 0. On any other code nothing is reported.
        billingClient.b(consumeParams, new i() {
            @Override
            public void onConsumeResponse(g_2 billingResult, String purchaseToken) {
                if (billingResult.b() == 0) {
                    billingListener.onPurchaseConsumed(purchaseToken);
                }
            }
        });
    }

    /**
     * Runs executeOnSuccess immediately when billingClient.d() is true. Otherwise it starts the
     * connection with h() and runs the work from onBillingSetupFinished. A null runnable means
     * onReady() is called instead. If setup returns a non-zero code, or the service disconnects,
     * the work is dropped and no callback fires.
     */
    private void startServiceConnectionIfNeeded(final Runnable executeOnSuccess) {
        if (billingClient.d()) {

            if (executeOnSuccess != null) {
                executeOnSuccess.run();
            } else {
                billingListener.onReady();
            }
        } else {
            billingClient.h(new e_2() {
                @Override
                public void onBillingSetupFinished(g_2 billingResult) {
                    if (billingResult.b() == 0) {
                        String tag = TAG;

                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                        } else {
                            billingListener.onReady();
                        }
                    } else {
                        if (!TextUtils.isEmpty(billingResult.a())) {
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
     * With no runnable, a successful connection ends in billingListener.onReady().
     */
    public void connect() {
        startServiceConnectionIfNeeded(null);
    }

    public void destroy() {
        billingClient.c();
    }

    public boolean isReady() {
        return billingClient != null && billingClient.d();
    }

    @Override
    public void onPurchasesUpdated(g_2 billingResult, List<j> purchases) {
        // Any non-zero code goes to onPurchaseFailed before the purchase list is examined.
        if (billingResult.b() != 0) {
            billingListener.onPurchaseFailed();
            return;
        }

        // A successful update with a null or empty list does nothing.
        if (purchases == null || purchases.isEmpty()) return;

        for (j p : purchases) {
            // 1 = purchased, 2 = pending
            if (p.a() == 1) {
                // Only purchases whose c() is false are handled. d() chooses
                // acknowledgeSubscriptions over consumePurchase.
                if (!p.c()) {
                    if (p.d())
                        acknowledgeSubscriptions(p);
                    else
                        consumePurchase(p);
                }
            } else if (p.a() == 2) {
                // Pending purchases only show a toast. They are neither acknowledged nor consumed
                // here, so they are handled only when they arrive again in state 1.
                if (activity != null)
                    Toast.makeText(activity, activity.getString(R.string.purchase_pending_state), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Queries one product id. The result and list go to the listener unchanged, including non-zero
     * codes. If the connection setup fails, the listener is never called.
     */
    public void queryInAppSkuDetailsAsync(final IapProduct googleProduct, final n listener, final String skuType) {
        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                m.a_2 params = m.c();
                params.b(Arrays.asList(googleProduct.getProductIdentifier()));
                params.c(skuType);

                m skuDetailsParams = params.a();

                billingClient.g(skuDetailsParams, new n() {
                    @Override
                    public void onSkuDetailsResponse(g_2 mResult, List<l> skuDetailsList) {
                        listener.onSkuDetailsResponse(mResult, skuDetailsList);
                    }
                });
            }
        });
    }

    /**
     * products must be non-null. An empty list sends an empty id list. Ids are collected before
     * connecting, so the runnable uses this fixed snapshot.
     */
    public void queryMultipleSkuDetailsAsync(List<IapProduct> products, final n listener, final String skuType) {
        List<String> ids = new ArrayList<>();
        for (IapProduct p : products) {
            ids.add(p.getProductIdentifier());
        }

        final List<String> identifiers = ids;

        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                m.a_2 params = m.c();
                params.b(identifiers);
                params.c(skuType);

                m skuDetailsParams = params.a();

                billingClient.g(skuDetailsParams, new n() {
                    @Override
                    public void onSkuDetailsResponse(g_2 mResult, List<l> skuDetailsList) {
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
     * Nothing is returned here. The outcome of the flow is delivered later through
     * onPurchasesUpdated.
     */
    public void startPurchaseFlow(final l skuDetails) {
        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                f_2.a_2 builder = f_2.e();
                builder.b(skuDetails);

                f_2 flowParams = builder.a();
                billingClient.e(activity, flowParams);
            }
        });
    }

    /**
     * onPurchaseConsumed receives the purchase token for both consumed and acknowledged purchases.
     */
    public interface BillingListener {
        void onPurchaseConsumed(String purchaseToken);

        void onPurchaseFailed();

        void onReady();
    }
}
