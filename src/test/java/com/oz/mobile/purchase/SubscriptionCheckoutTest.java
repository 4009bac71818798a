package com.oz.mobile.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MenuItem;
import android.webkit.WebView;

import com.oz.api.OZDataSingleton2;
import com.oz.eon.R;
import com.oz.host.Phone;
import com.oz.mobile.ui.OZSubscriptionActivity;
import com.oz.mobile.ui.OZSubscriptionFragment;
import com.oz.mobile.util.Prefs;
import com.oz.stubs.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The channel subscription web checkout: the buy icon of a club the user lacks opens the
 * subscription screen, whose plan buttons load the checkout page of the billing site. That site
 * is not here: the test acts as its page once paid, calling the page's JavaScript bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionCheckoutTest {

    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        backend = Phone.startBackend();
        // Each start is a new process: no session left from an earlier test.
        OZDataSingleton2.getInstance().clearData();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theBuyIconOpensTheCheckoutAndAPaidPageUnlocksTheClub() {
        Activity channel = Taps.adaOnHarbor();
        Phone.settle();
        MenuItem buy = Taps.menuItem(channel.getWindow().getDecorView(), R.id.buy_channel_icon);
        assertTrue(buy.isVisible());

        Taps.menuButton(channel.getWindow().getDecorView(), R.id.buy_channel_icon).performClick();
        Activity subscription = Phone.follow();
        assertTrue(subscription instanceof OZSubscriptionActivity);
        assertTrue(Phone.texts(subscription).toString(), Phone.texts(subscription).contains("Harbor United"));

        WebView page = subscription.findViewById(R.id.webview);
        String bearer = "Bearer " + Prefs.get().getAccessToken();
        subscription.findViewById(R.id.membership_button).performClick();
        assertEquals("https://www.streamhub.example/account/screen/subscribe?channel=harbor-united&plan=membership",
                shadowOf(page).getLastLoadedUrl());
        subscription.findViewById(R.id.daypass_button).performClick();
        assertEquals("https://www.streamhub.example/account/screen/subscribe?channel=harbor-united&plan=day-pass",
                shadowOf(page).getLastLoadedUrl());
        assertEquals(bearer, shadowOf(page).getLastAdditionalHttpHeaders().get("Authorization"));

        // The paid checkout page calls the app's bridge.
        OZSubscriptionFragment.WebAppInterface bridge =
                (OZSubscriptionFragment.WebAppInterface) shadowOf(page).getJavascriptInterface("Android");
        bridge.subscriptionSuccessful();
        bridge.finishTransaction();
        Phone.settle();

        assertTrue(subscription.isFinishing());
        assertEquals("Your purchase was successful, now you have access to the Harbor United club", ShadowToast.getTextOfLatestToast());
        assertFalse(Taps.menuItem(channel.getWindow().getDecorView(), R.id.buy_channel_icon).isVisible());
    }
}
