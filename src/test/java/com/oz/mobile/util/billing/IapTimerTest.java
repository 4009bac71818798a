package com.oz.mobile.util.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.oz.api.data.iap.IapProductsResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IapTimerTest {

    private final CountDownLatch done = new CountDownLatch(1);
    private String outcome;
    private Bundle exhaustedParams;

    private IapTimer timer() {
        IapTimer timer = new IapTimer();
        timer.setListener(new IapTimer.Listener() {
            @Override
            public void onExhausted(Bundle params) {
                outcome = "exhausted";
                exhaustedParams = params;
                done.countDown();
            }

            @Override
            public void onSuccess() {
                outcome = "success";
                done.countDown();
            }
        });
        return timer;
    }

    @Test
    public void succeedsOnceTheProductsAndTheirStorePricesAreThere() throws Exception {
        IapTimer timer = timer();
        HashMap<String, String> mapProducts = new HashMap<>();
        timer.setMapProducts(mapProducts);
        timer.start();

        timer.setProductsResponse(new IapProductsResponse());
        mapProducts.put("season_pass", "9,99 €");

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("success", outcome);
    }

    @Test
    public void isExhaustedWhenTheProductsNeverCome() throws Exception {
        IapTimer timer = timer();
        timer.setMapProducts(new HashMap<String, String>());
        timer.start();

        assertTrue(done.await(15, TimeUnit.SECONDS));
        assertEquals("exhausted", outcome);
        assertEquals("false", exhaustedParams.getString("products_response_received"));
    }
}
