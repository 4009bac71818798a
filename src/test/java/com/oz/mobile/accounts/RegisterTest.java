/*
 * Drives email registration through the real screens: the sign-in screen's create-account button
 * opens OZRegisterActivity, and the helper fills in the email and password and presses register. A
 * successful sign-up must land on the channel screen with the chosen channel and send a users POST
 * carrying termsAgreedAt. A short password must show the on-screen error, and an address the
 * backend already knows must surface the server's message as a toast. The backend stub is started
 * fresh before each test and stopped after it.
 */
package com.oz.mobile.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.oz.api.OZDataSingleton2;
import com.oz.eon.R;
import com.oz.host.Phone;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.ui.OZRegisterActivity;
import com.oz.stubs.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** Register with email and password, from the sign-in screen the launcher opens. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = Phone.startBackend();
        // The sign-up screen's keyboard listener changes the layout on every layout pass, which
        // keeps the frames coming; frames then run as the clock advances, not when it idles.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Returns the register screen itself, not what it leads to, so tests can read its error view.
     * The test that expects navigation calls Phone.follow afterwards.
     */
    private static Activity registerScreen(String email, String password) {
        Activity login = Phone.signInScreen();
        login.findViewById(R.id.btn_create_account).performClick();
        Activity register = Phone.follow();
        assertEquals(OZRegisterActivity.class, register.getClass());
        ((EditText) register.findViewById(R.id.edittext_register_email)).setText(email);
        ((EditText) register.findViewById(R.id.edittext_register_password)).setText(password);
        register.findViewById(R.id.btn_register).performClick();
        return register;
    }

    @Test
    public void registerSendsTheTermsTimeAndOpensTheChosenChannel() {
        registerScreen("cleo@example.com", "matchday9");
        assertEquals(OZChannelActivity.class, Phone.follow().getClass());
        assertEquals("cleo@example.com", OZDataSingleton2.getInstance().getUser().getEmail());
        assertEquals("ch-city", OZDataSingleton2.getInstance().getChannel().getId());
        String request = backend.getApiRequests().stream().filter(r -> r.startsWith("POST users ")).findFirst().get();
        // Only a value starting with "20" is required, which accepts any timestamp in the years
        // 2000 to 2099 because the exact send time is unknown to the test. The request text
        // doubles as the failure message.
        assertTrue(request, request.contains("\"termsAgreedAt\":\"20"));
    }

    @Test
    public void shortPasswordIsRefusedOnScreen() {
        // The error is checked right after the click with no wait, so the screen must refuse this
        // six-character password synchronously.
        Activity register = registerScreen("cleo@example.com", "abc123");
        TextView error = register.findViewById(R.id.registration_failed);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(register.getString(R.string.registration_password_too_short), error.getText().toString());
    }

    @Test
    public void takenEmailShowsTheServersMessage() {
        registerScreen("ada@example.com", "goal2026x");
        // The toast appears only after the backend answers, so the test waits for it before
        // comparing the text.
        Phone.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("An account with this email already exists.", ShadowToast.getTextOfLatestToast());
    }
}
