package com.oz.mobile.util.billing;

import android.os.Bundle;

import com.oz.api.data.iap.IapProductsResponse;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Waits for the purchase list: the products response from the server and the store prices that
 * billing puts in the product map. Checks every half second; once both are there the listener
 * gets onSuccess, and after ten seconds without them onExhausted with what was missing. The
 * listener is called on the timer's thread.
 */
public class IapTimer {

    public interface Listener {
        void onExhausted(Bundle params);

        void onSuccess();
    }

    private static final long PERIOD_MS = 500;
    private static final int MAX_ATTEMPTS = 20;

    private Listener listener;
    private IapProductsResponse productsResponse;
    private HashMap<String, String> mapProducts;
    private Timer timer;
    private int attempts;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setProductsResponse(IapProductsResponse productsResponse) {
        this.productsResponse = productsResponse;
    }

    public void setMapProducts(HashMap<String, String> mapProducts) {
        this.mapProducts = mapProducts;
    }

    public synchronized void start() {
        stop();
        attempts = 0;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                check();
            }
        }, PERIOD_MS, PERIOD_MS);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void check() {
        attempts++;
        if (productsResponse != null && mapProducts != null && !mapProducts.isEmpty()) {
            stop();
            listener.onSuccess();
        } else if (attempts >= MAX_ATTEMPTS) {
            stop();
            Bundle params = new Bundle();
            params.putString("attempts", String.valueOf(attempts));
            params.putString("products_response_received", String.valueOf(productsResponse != null));
            params.putString("store_products_count", String.valueOf(mapProducts != null ? mapProducts.size() : 0));
            listener.onExhausted(params);
        }
    }
}
