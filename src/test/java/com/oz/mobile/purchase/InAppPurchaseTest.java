/*
 * Drives the in-app purchase flow of the Robolectric-hosted app against a BackendStub, then checks
 * the API requests it records and the state of the player's views. Before each test, setUp starts
 * a new backend and clears the shared session. After each test, tearDown resets the static paid
 * flag of BillingClient and the https property. openProducts taps Get access and returns the
 * products dialog. requested matches recorded requests by prefix. The unpaid test expects the
 * purchase to be queued and then marked failed, the paid test expects a posted purchase, refreshes
 * and playback, and the guest test expects the sign-in screen.
 */
package com.oz.mobile.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.oz.api.OZDataSingleton2;
import com.oz.eon.R;
import com.oz.host.Phone;
import com.oz.host.StandInCodecs;
import com.oz.mobile.ui.OZLoginActivity;
import com.oz.stubs.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * In-app access from the player: a video of a members-only club shows "Get access";
 * the products come from the backend, priced by Play Billing, in the products dialog; the
 * choice is queued and bought through Play Billing, which answers unpaid here.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {

    /**
     * Replaced in each setUp and stopped in tearDown, so request checks see only the current
     * test's traffic.
     */
    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        backend = Phone.startBackend();
        // Each start is a new process: no session left from an earlier test.
        OZDataSingleton2.getInstance().clearData();
        // The stand-in serves its streams over plain http.
        System.setProperty("oz.hls.https", "false");
        StandInCodecs.install();
    }

    @After
    public void tearDown() {
        // The flag is static and lives for the whole JVM, so a paid test would otherwise make the
        // next test's billing answer paid.
        BillingClient.paid = false;
        // Cleared so the next test runs with the default stream scheme.
        System.clearProperty("oz.hls.https");
        backend.stop();
    }

    /** Get access on the player, and the products dialog once billing has priced the products. */
    private Dialog openProducts(Activity player) {
        // The overlay and its message must already be on the player before tapping, or the click
        // would reach a hidden view.
        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_iap).getVisibility());
        assertTrue(Phone.texts(player).contains("A subscription or pass is required to watch this content."));
        player.findViewById(R.id.rl_iap_get_access).performClick();
        // The dialog appears after the click's work is done, so the test polls until a dialog
        // exists and is showing.
        assertTrue(Phone.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog products = ShadowDialog.getLatestDialog();
        // Lets pending work run so the prices from billing are in the dialog before callers read
        // its texts.
        Phone.settle();
        return products;
    }

    private boolean requested(String request) {
        // A prefix lets a check name only the leading part of a request: "POST iap/queue
        // {\"channelId\":...\"productIdentifier\":\"harbor_day_pass\"" has no closing brace, so it
        // matches whatever fields follow in the recorded body.
        return backend.getApiRequests().stream().anyMatch(r -> r.startsWith(request));
    }

    @Test
    public void unpaidPurchaseIsCancelledWithTheErrorPopupAndTheVideoStaysLocked() {
        Activity player = Taps.playCupFinal(Taps.adaOnHarbor());

        Dialog products = openProducts(player);
        List<String> listed = Taps.texts(products);
        assertTrue(listed.toString(), listed.containsAll(List.of("Day pass", "Membership", "$0.99", "Cancel")));
        // The products request must carry the platform and flavor, and it must go out before the
        // dialog lists them.
        assertTrue(requested("GET videos/v-harbor-1/iap-products {platform=google, flavor=drsports}"));

        Taps.tappable(products.getWindow().getDecorView(), "Day pass").performClick();
        // The latest dialog changes from the products dialog to the error popup once the purchase
        // fails.
        assertTrue(Phone.until(() -> ShadowDialog.getLatestDialog() != products));
        Phone.settle();
        assertTrue(requested("POST iap/queue {\"channelId\":\"ch-harbor\",\"productIdentifier\":\"harbor_day_pass\""));
        // Passes the recorded request list as the failure message, so a missing PATCH shows what
        // was sent instead.
        assertTrue(backend.getApiRequests().toString(), requested("PATCH iap/queue {\"status\":\"failed\"}"));
        List<String> popup = Taps.texts(ShadowDialog.getLatestDialog());
        assertTrue(popup.toString(), popup.contains("The purchase could not be completed."));

        // Nothing was bought: no purchase reached the backend and the video stays behind Get access.
        assertFalse(requested("POST iap/google/purchases"));
        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_iap).getVisibility());
        assertTrue(player.findViewById(R.id.rl_iap_get_access).isEnabled());
    }

    @Test
    public void aPaidPurchaseIsPostedRefreshesTheUserAndPlaysTheVideo() {
        // Set before the player opens, so every billing answer in this run is paid.
        BillingClient.paid = true;
        Activity player = Taps.playCupFinal(Taps.adaOnHarbor());
        Dialog products = openProducts(player);

        Taps.tappable(products.getWindow().getDecorView(), "Membership").performClick();
        TextView state = player.findViewById(R.id.player_state_view);
        // The player's state text reaches ready only after access is granted and the stream loads;
        // a failure prints the last state.
        assertTrue(state.getText().toString(), Phone.until(() -> state.getText().toString().equals("playWhenReady=true, playbackState=ready")));
        assertTrue(requested("POST iap/google/purchases {\"purchaseToken\":\"purchase-token-harbor_membership-1\""));
        List<String> requests = backend.getApiRequests();
        // Finds the position of the first purchase post, so the refreshes below are checked only
        // among the requests that follow it.
        int posted = requests.indexOf(requests.stream().filter(r -> r.startsWith("POST iap/google/purchases")).findFirst().get());
        assertTrue(requests.subList(posted, requests.size()).toString(),
                requests.subList(posted, requests.size()).containsAll(List.of("GET users/me", "GET channels/ch-harbor/videos/v-harbor-1")));
        assertEquals(View.GONE, player.findViewById(R.id.rl_iap).getVisibility());
        // An HLS request naming the video shows that the stream itself was fetched, not only the
        // screen state.
        assertTrue(backend.getHlsRequests().toString(), backend.getHlsRequests().stream().anyMatch(r -> r.contains("v-harbor-1")));
    }

    @Test
    public void aGuestIsSentToSignIn() {
        // With no sign-in, the route to the club goes through the portal by tapping its name.
        Activity portal = Phone.portal();
        Phone.until(() -> Taps.tappable(portal.getWindow().getDecorView(), "Harbor United") != null);
        Taps.tappable(portal.getWindow().getDecorView(), "Harbor United").performClick();
        Activity channel = Phone.follow();
        Phone.until(() -> Taps.tappable(channel.getWindow().getDecorView(), "Classic games") != null);
        Activity player = Taps.playCupFinal(channel);

        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_iap).getVisibility());
        player.findViewById(R.id.rl_iap_get_access).performClick();
        // For a guest, Get access opens the login activity instead of the products dialog.
        assertEquals(OZLoginActivity.class.getName(), Phone.waitForStartedActivity().getComponent().getClassName());
        // The products are never requested on this path.
        assertFalse(requested("GET videos/v-harbor-1/iap-products"));
    }
}
