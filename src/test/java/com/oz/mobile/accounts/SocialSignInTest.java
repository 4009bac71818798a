/*
 * Tests Facebook and Google sign-in and the profile screen that completes a sign-up. The accounts
 * the social sign-ins answer with come from static fields: LoginManager.account and
 * GraphRequest.me for Facebook, and GoogleSignIn.account for Google. Google is driven by answering
 * the activity-for-result that its button starts. The about screen is reached from the sign-up
 * screen's Facebook button or opened directly with an email profile, and its continue button
 * followed by the terms popup must open the main screen and send the registration request, which
 * the fresh per-test backend stub records.
 */
package com.oz.mobile.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.eon.R;
import com.oz.host.Phone;
import com.oz.mobile.ui.OZAboutActivity;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.ui.OZMainActivity;
import com.oz.stubs.backend.BackendStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** Facebook and Google sign-in and the Facebook sign-up's profile, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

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
        // These static fields outlive the test instance, so they are cleared after every test. The
        // cancelled-sign-in test relies on all three being null.
        LoginManager.account = null;
        GraphRequest.me = null;
        GoogleSignIn.account = null;
    }

    /**
     * Builds a token string of "fb-token-" plus the id, with email and public_profile permissions,
     * and parses the profile text into GraphRequest.me. Malformed JSON fails here with a
     * JSONException.
     */
    private static void facebookAccount(String id, String me) throws Exception {
        LoginManager.account = new AccessToken("fb-token-" + id, id, Arrays.asList("email", "public_profile"));
        GraphRequest.me = new JSONObject(me);
    }

    private static Activity signInScreen() {
        return Phone.signInScreen();
    }

    @Test
    public void facebookSignInOfARegisteredAccountOpensTheChannel() throws Exception {
        // The backend already knows this email, so the sign-in is expected to find the existing
        // account rather than start a sign-up, even with an empty birthday.
        facebookAccount("fb-1001", "{\"id\":\"fb-1001\",\"email\":\"ben@example.com\",\"birthday\":\"\"}");
        signInScreen().findViewById(R.id.btn_login_facebook).performClick();
        assertEquals(OZChannelActivity.class, Phone.follow().getClass());
        assertEquals("benok", OZDataSingleton2.getInstance().getUser().getUsername());
    }

    @Test
    public void cancelledFacebookAndGoogleSignInsLeaveTheScreenUsable() {
        Activity login = signInScreen();
        // No Facebook account is set, so this press is expected to come back without signing in.
        // The window must stay touchable after each such attempt.
        login.findViewById(R.id.btn_login_facebook).performClick();
        Phone.settle();
        assertTrue(touchable(login));
        googleSignIn(login);
        assertTrue(touchable(login));
        login.findViewById(R.id.btn_create_account).performClick();
        Activity signUp = Phone.follow();
        signUp.findViewById(R.id.btn_register_facebook).performClick();
        Phone.settle();
        assertTrue(touchable(signUp));
        ((EditText) login.findViewById(R.id.edittext_login_email)).setText("ben@example.com");
        ((EditText) login.findViewById(R.id.edittext_login_password)).setText("kickoff77");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(OZChannelActivity.class, Phone.follow().getClass());
    }

    @Test
    public void googleAccountOfAPasswordAccountAsksThePasswordAndLinks() {
        // This address belongs to a password account, so Google sign-in must ask for that
        // password. It must refuse a wrong one while leaving the screen usable, and link the
        // accounts on the right one.
        GoogleSignIn.account = googleAccount("g-77", "ada@example.com", "Ada Lind");
        Activity login = signInScreen();
        googleSignIn(login);
        enterPassword(login, "wrong-one");
        assertTrue(touchable(login));
        googleSignIn(login);
        enterPassword(login, "goal2026");
        assertEquals(OZChannelActivity.class, Phone.follow().getClass());
        assertEquals("adalind", OZDataSingleton2.getInstance().getUser().getUsername());
    }

    @Test
    public void googleAccountOfAFacebookOnlyAccountShowsUseFacebook() {
        // The account is created before the screen opens, so the Google sign-in meets an existing
        // address and the dialog is expected instead of a password prompt.
        OZAPI2.registerFacebookUser("cleo@example.com", "Cleo", "Moss", "cleomoss", "female", "03/09/1991", null,
                "fb-token-fb-3003", "fb-3003"); // signed up with Facebook: no password
        GoogleSignIn.account = googleAccount("g-88", "cleo@example.com", "Cleo Moss");
        Activity login = signInScreen();
        googleSignIn(login);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> texts = Phone.texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(login.getString(R.string.facebook_account_message)));
        find(dialog.getWindow().getDecorView(), Button.class, login.getString(R.string.popup_ok_button)).performClick();
        assertTrue(touchable(login));
    }

    @Test
    public void newFacebookAccountCompletesTheProfileAndOpensTheMainScreen() throws Exception {
        // A new address with every profile field filled, so the sign-up goes on to the about
        // screen, where only the username is typed.
        facebookAccount("fb-2002", "{\"id\":\"fb-2002\",\"email\":\"dana@example.com\",\"first_name\":\"Dana\","
                + "\"last_name\":\"Ray\",\"birthday\":\"07/14/1990\",\"gender\":\"female\"}");
        Activity about = aboutScreen();
        ((EditText) about.findViewById(R.id.about_user_name)).setText("danaray");
        // The test waits for continue to become enabled rather than expecting it right after
        // typing.
        Phone.until(() -> about.findViewById(R.id.btn_continue).isEnabled());
        about.findViewById(R.id.btn_continue).performClick();
        PopupWindow terms = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The terms popup must be accepted before the account is created. The request sent must
        // carry the Facebook profile's gender and termsAgreedAt.
        terms.getContentView().findViewById(R.id.alert_popup_button).performClick();
        assertEquals(OZMainActivity.class, Phone.follow().getClass());
        assertEquals("danaray", OZDataSingleton2.getInstance().getUser().getUsername());
        String request = backend.getApiRequests().stream().filter(r -> r.startsWith("POST users/facebook")).findFirst().get();
        assertTrue(request, request.contains("\"gender\":\"female\"") && request.contains("\"termsAgreedAt\""));
    }

    @Test
    public void takenUsernameKeepsContinueOff() throws Exception {
        facebookAccount("fb-2002", "{\"id\":\"fb-2002\",\"email\":\"dana@example.com\",\"birthday\":\"07/14/1990\",\"gender\":\"female\"}");
        Activity about = aboutScreen();
        ((EditText) about.findViewById(R.id.about_user_name)).setText("adalind");
        // The username typed above is one the backend already holds, so the screen must show this
        // message and keep continue disabled.
        String taken = about.getString(R.string.about_username_exists);
        Phone.until(() -> Phone.texts(about).contains(taken));
        assertTrue(Phone.texts(about).contains(taken));
        assertEquals(false, about.findViewById(R.id.btn_continue).isEnabled());
    }

    @Test
    public void emailSignUpProfileRegistersTheAccount() {
        java.util.HashMap<String, String> profile = new java.util.HashMap<>();
        profile.put("email", "erin@example.com");
        profile.put("password", "sideline5");
        // The screen is opened directly with a profile map holding only the email and password,
        // and with FACEBOOK_SIGN_UP false, so birthday, gender and username must all be entered on
        // this screen.
        Intent intent = new Intent(Phone.app(), OZAboutActivity.class).putExtra("USER_PROFILE", profile)
                .putExtra("FACEBOOK_SIGN_UP", false);
        Activity about = Phone.open(intent);
        about.findViewById(R.id.about_birthday).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March and the date set is 3 March 1992.
        picker.updateDate(1992, 2, 3);
        picker.getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick();
        ((android.widget.Spinner) about.findViewById(R.id.about_gender)).setSelection(3);
        // Runs pending work after the date and the gender spinner's fourth entry (position 3) are
        // set, before the username is typed.
        Phone.settle();
        ((EditText) about.findViewById(R.id.about_user_name)).setText("erinb");
        Phone.until(() -> about.findViewById(R.id.btn_continue).isEnabled());
        about.findViewById(R.id.btn_continue).performClick();
        PopupWindow terms = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        terms.getContentView().findViewById(R.id.alert_popup_button).performClick();
        assertEquals(OZMainActivity.class, Phone.follow().getClass());
        assertEquals("erin@example.com", OZDataSingleton2.getInstance().getUser().getEmail());
        assertTrue(backend.getApiRequests().toString().contains("POST users {\"email\":\"erin@example.com\""));
    }

    /**
     * Builds a token of three dot-separated parts: a fixed first part, a middle part holding the
     * sub and email claims as URL-safe Base64 without padding or line breaks, and "sig" as the
     * last part. A quote in sub or email would break the claims JSON, since the values are
     * inserted without escaping.
     */
    private static GoogleSignInAccount googleAccount(String sub, String email, String name) {
        String claims = "{\"sub\":\"" + sub + "\",\"email\":\"" + email + "\"}";
        return new GoogleSignInAccount(email, name, "e30."
                + Base64.encodeToString(claims.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".sig");
    }

    /** Taps Google; the account picker answers with GoogleSignIn.account, cancelled when there is none. */
    private static void googleSignIn(Activity login) {
        login.findViewById(R.id.btn_login_google).performClick();
        // The intent that the Google button started for a result. The answer below is delivered
        // for that same intent.
        Intent google = shadowOf(login).getNextStartedActivityForResult().intent;
        // Taking this start off the application's queue keeps it from being returned by a later
        // getNextStartedActivity call.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // Google's account picker answers:
        // The result is RESULT_OK with empty data in every case, so the outcome rests on
        // GoogleSignIn.account alone.
        shadowOf(login).receiveResult(google, Activity.RESULT_OK, new Intent());
        Phone.settle();
    }

    /** Answers the prompt that links the Google account to the account of its address. */
    private static void enterPassword(Activity login, String password) {
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // find with a null text matches the first EditText anywhere in the dialog, and that field
        // takes the password.
        find(prompt.getWindow().getDecorView(), EditText.class, null).setText(password);
        find(prompt.getWindow().getDecorView(), Button.class, login.getString(R.string.popup_ok_button)).performClick();
        Phone.settle();
    }

    /** The window takes touches: it is not left untouchable by a social sign-in. */
    private static boolean touchable(Activity activity) {
        // True when the FLAG_NOT_TOUCHABLE bit is clear in the window's flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
    }

    /**
     * Reaches the about screen through the sign-up screen's Facebook button, so the caller must
     * set the Facebook account first.
     */
    private static Activity aboutScreen() {
        signInScreen().findViewById(R.id.btn_create_account).performClick();
        Phone.follow().findViewById(R.id.btn_register_facebook).performClick();
        Activity about = Phone.follow();
        assertEquals(OZAboutActivity.class, about.getClass());
        return about;
    }

    /**
     * Searches depth-first from view, checking the view itself before its children in order, and
     * returns the first match or null. A non-null text is compared after casting the match to
     * TextView, so a text may be given only for types that are TextViews.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
