/*
 * Exercises the login screen the launcher opens. Good credentials must reach the channel screen
 * and store the email. A wrong password must leave the user on the screen with a toast and no
 * token, and a blank email must show the inline format error. Forgot password and the no-account
 * notice must lead to their screens. The helpers assert that the start screen is OZLoginActivity
 * and type into edit fields by id, and a fresh backend stub per test records the sign-in event.
 */
package com.oz.mobile.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oz.eon.R;
import com.oz.host.Phone;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.ui.OZForgotPasswordActivity;
import com.oz.mobile.ui.OZLoginActivity;
import com.oz.mobile.ui.OZNoAccountActivity;
import com.oz.mobile.util.Prefs;
import com.oz.stubs.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign in, forgot password and the "no account" notice, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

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
     * Fails early if the launcher opened anything but the login screen, so any later failure is
     * about the flow under test.
     */
    private static Activity signInScreen() {
        Activity login = Phone.signInScreen();
        assertEquals(OZLoginActivity.class, login.getClass());
        return login;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void signInWithEmailAndPasswordOpensTheChannel() {
        Activity login = signInScreen();
        type(login, R.id.edittext_login_email, "ben@example.com");
        type(login, R.id.edittext_login_password, "kickoff77");
        login.findViewById(R.id.btn_login).performClick();
        Activity next = Phone.follow();
        assertEquals(OZChannelActivity.class, next.getClass());
        assertEquals("ben@example.com", Prefs.get().getUserEmail());
        assertTrue(backend.getEvents().toString().contains("sign_in"));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStays() {
        Activity login = signInScreen();
        type(login, R.id.edittext_login_email, "ben@example.com");
        type(login, R.id.edittext_login_password, "wrong-one");
        login.findViewById(R.id.btn_login).performClick();
        Phone.settle();
        assertEquals("The sign-in was refused.", ShadowToast.getTextOfLatestToast());
        // Both values must be null: the refusal neither starts another screen nor saves a token.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(null, Prefs.get().getAccessToken());
    }

    @Test
    public void emptyEmailShowsTheFormatError() {
        Activity login = signInScreen();
        // A single space is used rather than an empty string, so the screen must treat
        // whitespace-only input as a format error.
        type(login, R.id.edittext_login_email, " ");
        type(login, R.id.edittext_login_password, "kickoff77");
        login.findViewById(R.id.btn_login).performClick();
        TextView error = login.findViewById(R.id.login_failed);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(Phone.texts(login).contains(error.getText().toString()));
    }

    @Test
    public void forgotPasswordSendsTheResetAndShowsEmailSent() {
        Activity login = signInScreen();
        login.findViewById(R.id.btn_forgot_pwd).performClick();
        Activity forgot = Phone.follow();
        assertEquals(OZForgotPasswordActivity.class, forgot.getClass());
        // The backend has no account for this address, so the reset must fail with the error toast
        // and leave the button enabled for another try.
        type(forgot, R.id.edittext_forgot_pwd_email, "nobody@example.com");
        forgot.findViewById(R.id.btn_reset_psw).performClick();
        Phone.settle();
        assertEquals(forgot.getString(R.string.forgot_password_error_message), ShadowToast.getTextOfLatestToast());
        assertTrue(forgot.findViewById(R.id.btn_reset_psw).isEnabled());
        // A known address then succeeds and shows a popup, and pressing the popup's button must
        // finish the forgot-password screen.
        type(forgot, R.id.edittext_forgot_pwd_email, "ada@example.com");
        forgot.findViewById(R.id.btn_reset_psw).performClick();
        Phone.settle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.alert_popup_button).performClick();
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void noAccountNoticeSignsOutToTheSplash() {
        Activity login = signInScreen();
        // The no-account notice is reached from the forgot-password screen, not directly from
        // login.
        login.findViewById(R.id.btn_forgot_pwd).performClick();
        Activity forgot = Phone.follow();
        forgot.findViewById(R.id.no_account).performClick();
        Activity notice = Phone.follow();
        assertEquals(OZNoAccountActivity.class, notice.getClass());
        notice.findViewById(R.id.btn_no_account).performClick();
        // The check compares the started intent's class name because the splash class lives in
        // another package that is not imported here.
        assertEquals("com.oz.eon.OZSplashActivity", Phone.waitForStartedActivity().getComponent().getClassName());
    }
}
