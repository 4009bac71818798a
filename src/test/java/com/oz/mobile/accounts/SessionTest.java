/*
 * Covers the session after sign-in: replacing a refused token from the sign-in service at launch,
 * logging out from the drawer footer and from settings, and the popup shown when newer terms
 * exist. Tests either sign in through the login screen with the helper or start from a saved
 * session through Phone.signedIn, then launch and follow the activities that open. The backend
 * stub, fresh per test, lets a test expire tokens or set the latest terms time, and it records the
 * API requests and events that the assertions read.
 */
package com.oz.mobile.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.Spanned;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.eon.R;
import com.oz.host.Phone;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.ui.OZClickableSpan;
import com.oz.mobile.ui.OZUserAgreementActivity;
import com.oz.mobile.util.Prefs;
import com.oz.stubs.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Token refresh, sign out, the terms page and the updated-terms popup, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = Phone.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Types the credentials into the launcher's sign-in screen, requires the login to lead to the
     * channel screen, and hands that screen to the caller.
     */
    private static Activity signInThroughTheScreen(String email, String password) {
        Activity login = Phone.signInScreen();
        ((EditText) login.findViewById(R.id.edittext_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.edittext_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        Activity channel = Phone.follow();
        assertEquals(OZChannelActivity.class, channel.getClass());
        return channel;
    }

    @Test
    public void refusedTokenIsRefreshedFromTheSignInService() {
        signInThroughTheScreen("ben@example.com", "kickoff77");
        String old = Prefs.get().getAccessToken();
        // Expiring tokens on the stub makes the next launch meet a refused token. The test then
        // waits until Prefs holds a different one.
        backend.expireTokens();
        Phone.launch();
        Phone.until(() -> !old.equals(Prefs.get().getAccessToken()));
        String fresh = Prefs.get().getAccessToken();
        assertNotEquals(old, fresh);
        assertEquals(fresh, OZDataSingleton2.getInstance().getAccessToken());
        assertTrue(backend.getEvents().toString().contains("OzApp.requestNewTokenFromFirebase"));
        OZDataSingleton2.getInstance().setAccessToken(fresh);
        // A call made with the fresh token must be accepted and must return this account's
        // username.
        assertEquals("benok", OZAPI2.refreshUser().getUsername());
    }

    @Test
    public void drawerLogoutSignsOutToTheGuestsChannel() {
        Phone.signedIn("ada@example.com", "goal2026");
        Phone.launch();
        Activity channel = Phone.follow();
        channel.findViewById(R.id.footer_logout).performClick();
        // Logging out passes through the splash screen before the guest channel opens, which is
        // why follow is called twice.
        assertEquals("com.oz.eon.OZSplashActivity", Phone.follow().getClass().getName());
        assertNull(Prefs.get().getAccessToken());
        assertTrue(channel.isFinishing());
        Activity guest = Phone.follow();
        assertTrue(guest instanceof OZChannelActivity);
        assertTrue(OZDataSingleton2.getInstance().getIsAnonymous());
        assertTrue(Phone.texts(guest).contains("Log in"));
    }

    @Test
    public void settingsLogoutSignsOutThroughTheChannelScreen() {
        Phone.signedIn("ada@example.com", "goal2026");
        Phone.launch();
        Activity channel = Phone.follow();
        channel.findViewById(R.id.footer_settings).performClick();
        Activity settings = Phone.follow();
        settings.findViewById(R.id.settings_logout).performClick();
        Phone.settle();
        // The splash screen is checked through the class name of the intent the settings flow
        // started, rather than by following into the activity.
        assertEquals("com.oz.eon.OZSplashActivity", Phone.waitForStartedActivity().getComponent().getClassName());
        assertNull(Prefs.get().getAccessToken());
    }

    @Test
    public void updatedTermsPopupRecordsTheAgreementAndLinksToTheTerms() {
        // Setting the latest terms one second in the past means they already exist at launch, so
        // the popup is expected over the channel screen.
        backend.setLatestTermsAt(System.currentTimeMillis() - 1000);
        Phone.signedIn("ada@example.com", "goal2026");
        Phone.launch();
        Activity channel = Phone.follow();
        Phone.settle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TextView text = popup.getContentView().findViewById(R.id.alert_popup_text);
        OZClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), OZClickableSpan.class);
        // The first clickable span in the popup text is taken as the terms link. It must open the
        // agreement screen with a URL ending in /terms.
        links[0].onClick(text);
        Activity terms = Phone.follow();
        assertEquals(OZUserAgreementActivity.class, terms.getClass());
        assertTrue(shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/terms"));
        popup.getContentView().findViewById(R.id.alert_popup_button).performClick();
        // The agreement reaches the backend later, so the test waits for the PATCH before
        // asserting on it and on the refreshed user.
        Phone.until(() -> backend.getApiRequests().toString().contains("PATCH users/me {\"termsAgreedAt\""));
        assertTrue(backend.getApiRequests().toString().contains("PATCH users/me {\"termsAgreedAt\""));
        assertTrue(OZAPI2.refreshUser().getLatestTermsAgreed());
    }
}
