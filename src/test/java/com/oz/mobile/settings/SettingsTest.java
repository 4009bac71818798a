/*
 * Robolectric tests of the settings screen. Before each test, openSettings starts a BackendStub,
 * signs in an account, launches the app and follows the channel screen's settings footer to
 * OZSidebarActivity; the backend is stopped after each test. Tests drive rows, dialogs, switches
 * and the photo picker, then check both the views and what OZAPI2 reads back from the backend. The
 * dialog helpers call Phone.settle between the click and the fragment lookup by tag, so the dialog
 * is in place when it is sought. The photo tests write a red JPEG, run the crop activity and hand
 * its result back to the settings activity.
 */
package com.oz.mobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.eon.R;
import com.oz.host.Phone;
import com.oz.imagezoomcrop.imagecrop.ImageCropActivity;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.ui.OZSidebarActivity;
import com.oz.mobile.util.Prefs;
import com.oz.stubs.backend.BackendStub;
import com.oz.stubs.cloudinary.UploadStub;
import com.segment.analytics.Analytics;
import com.segment.analytics.integrations.BasePayload;
import com.segment.analytics.integrations.TrackPayload;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/**
 * The settings screen, reached from the channel drawer's Settings after a start with a signed-in
 * account, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private BackendStub backend;
    /**
     * Every helper looks up views on this activity, so openSettings must have reached it before a
     * test body runs.
     */
    private Activity settings;

    @Before
    public void openSettings() throws Exception {
        backend = Phone.startBackend();
        // This account's email shows in the email row, and "kickoff77" is the password that the
        // password test changes.
        Phone.signedIn("ben@example.com", "kickoff77");
        Phone.launch();
        Activity channel = Phone.follow();
        // The message is the activity's string form, so a failure shows which activity was reached
        // instead.
        assertTrue(String.valueOf(channel), channel instanceof OZChannelActivity);
        channel.findViewById(R.id.footer_settings).performClick();
        settings = Phone.follow();
        assertTrue(String.valueOf(settings), settings instanceof OZSidebarActivity);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Casts whatever view has the id to TextView; an id of another view type fails with
     * ClassCastException.
     */
    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    /** Opens a row's dialog, types the value and submits it. */
    private void submitDialog(int row, String tag, String value) {
        settings.findViewById(row).performClick();
        // Lets the click's pending work run, so the dialog fragment can be found by its tag.
        Phone.settle();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) settings).getSupportFragmentManager().findFragmentByTag(tag);
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        // The row dialog's field is not looked up by id; the first EditText in the dialog's view
        // tree is taken.
        EditText input = findEditText(alert);
        input.setText(value);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second settle lets the submitted update and its UI change run before the caller
        // asserts.
        Phone.settle();
    }

    private static EditText findEditText(Dialog dialog) {
        return findEditText(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first search in child order returning the first EditText, or null when the tree has
     * none; a null here makes submitDialog fail at setText.
     */
    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger's tap: the switch is pressed while it clicks. */
    private static void tap(android.view.View view) {
        view.setPressed(true);
        view.performClick();
        // Cleared afterwards so the next tap also starts from an unpressed view.
        view.setPressed(false);
    }

    private static void signInAgain(String email, String password) {
        // Replaces the stored token with one made from the credentials and authenticates again, so
        // the next getUser check reads the user as the backend returns it, not the copy the screen
        // edited.
        OZDataSingleton2.getInstance().setAccessToken(OZAPI2.createAccessToken(email, password));
        assertNotNull(OZAPI2.authenticateUser());
    }

    @Test
    public void rowsShowTheUserAndANewFirstNameIsKept() {
        assertEquals("Ben", text(R.id.settings_first_name_value));
        assertEquals("ben@example.com", text(R.id.settings_email_value));

        submitDialog(R.id.settings_first_name, "first_name", "Benjamin");
        // The row changes at once; the backend's copy is then polled through refreshUser until it
        // matches.
        assertEquals("Benjamin", text(R.id.settings_first_name_value));
        Phone.until(() -> "Benjamin".equals(OZAPI2.refreshUser().getFirstName()));
        signInAgain("ben@example.com", "kickoff77");
        assertEquals("Benjamin", OZDataSingleton2.getInstance().getUser().getFirstName());
    }

    @Test
    public void aNewEmailIsKeptAndSignsIn() {
        submitDialog(R.id.settings_email, "email", "benny@example.com");
        // The new address becomes the login: a token is issued for it with the same password, and
        // none for the old address.
        assertTrue(Phone.until(() -> "benny@example.com".equals(OZAPI2.refreshUser().getEmail())));
        assertEquals("benny@example.com", text(R.id.settings_email_value));
        assertNotNull(OZAPI2.createAccessToken("benny@example.com", "kickoff77"));
        assertNull(OZAPI2.createAccessToken("ben@example.com", "kickoff77"));
    }

    @Test
    public void aTakenEmailIsRefused() {
        // This address is the account SocialTest signs in with, so it is already held by another
        // user; a failure toast is expected and the stored email stays unchanged.
        submitDialog(R.id.settings_email, "email", "ada@example.com");
        assertTrue(Phone.until(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(settings.getString(R.string.settings_update_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("ben@example.com", OZAPI2.refreshUser().getEmail());
    }

    @Test
    public void sendFeedbackIsLoggedToSegment() throws Exception {
        // Collects every payload that passes the source middleware, so the test can inspect events
        // without a network.
        BlockingQueue<BasePayload> sent = new LinkedBlockingQueue<>();
        Analytics segment = new Analytics.Builder(settings, "settings-test-key")
                .useSourceMiddleware(chain -> sent.add(chain.payload())).build();
        // The static singleton field is replaced by reflection, so code using the shared Analytics
        // instance gets this one with the collecting middleware.
        Field singleton = Analytics.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, segment);

        settings.findViewById(R.id.settings_send_feedback).performClick();
        assertTrue(Phone.until(() -> sent.stream().anyMatch(payload -> payload instanceof TrackPayload
                && ((TrackPayload) payload).event().equals("Feedback Sent"))));
    }

    /** Opens the change-password dialog, types both passwords and submits them. */
    private void changePassword(String current, String next) {
        // Like submitDialog, but this dialog has two fields, so each is found by its id.
        settings.findViewById(R.id.settings_change_password).performClick();
        Phone.settle();
        AlertDialog alert = (AlertDialog) ((DialogFragment) ((FragmentActivity) settings).getSupportFragmentManager()
                .findFragmentByTag("change_password")).getDialog();
        ((EditText) alert.findViewById(R.id.current_password_field)).setText(current);
        ((EditText) alert.findViewById(R.id.new_password_field)).setText(next);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
    }

    @Test
    public void theRightCurrentPasswordChangesItAndAWrongOneIsRefused() {
        // The wrong password is tried first: if the correct change ran first, "kickoff77" would no
        // longer be the current password. Each attempt is checked by its toast and by which
        // password yields a token.
        changePassword("wrong-one", "newpass123");
        String failed = settings.getString(R.string.settings_update_password_failed);
        assertTrue(Phone.until(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
        assertNull(OZAPI2.createAccessToken("ben@example.com", "newpass123"));

        changePassword("kickoff77", "newpass123");
        String changed = settings.getString(R.string.settings_update_password_success);
        assertTrue(Phone.until(() -> changed.equals(ShadowToast.getTextOfLatestToast())));
        assertNotNull(OZAPI2.createAccessToken("ben@example.com", "newpass123"));
        assertNull(OZAPI2.createAccessToken("ben@example.com", "kickoff77"));
    }

    @Test
    public void lowDataModeIsKept() {
        ((Switch) settings.findViewById(R.id.settings_low_data_switch)).performClick();
        assertTrue(Prefs.get().isLowDataMode());
    }

    @Test
    public void facebookIsUnlinkedAndLinkedAgain() throws Exception {
        // Static fields on LoginManager and GraphRequest preset the Facebook account and the "me"
        // response; both carry the id "fb-1001".
        LoginManager.account = new AccessToken("fb-token-ben", "fb-1001", Collections.singleton("email"));
        GraphRequest.me = new JSONObject().put("id", "fb-1001");
        Switch facebook = (Switch) settings.findViewById(R.id.settings_facebook_switch);
        // The signed-in user starts with Facebook linked, so the switch starts checked.
        assertTrue(facebook.isChecked());

        tap(facebook);
        assertTrue(Phone.until(() -> !OZAPI2.refreshUser().hasFacebookAccount()));
        // The second tap waits until the switch is enabled again after the unlink.
        assertTrue(Phone.until(facebook::isEnabled));

        tap(facebook);
        assertTrue(Phone.until(() -> OZAPI2.refreshUser().hasFacebookAccount()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the picture's pixels are decoded
    public void aCroppedPhotoIsUploadedAndBecomesTheAvatar() throws Exception {
        UploadStub uploads = UploadStub.start(0);
        // Points the upload prefix property at this server; the finally block clears it and stops
        // the server even when an assertion fails.
        System.setProperty("oz.cloudinary.upload_prefix", uploads.getUploadPrefix());
        try {
            pickARedPhoto();

            // the settings row shows the uploaded picture, loaded at its transformed address
            ImageView photo = settings.findViewById(R.id.settings_profile_photo_image);
            // The cropped red photo has come back when the row's drawable is a bitmap whose centre
            // pixel passes isRed.
            assertTrue(Phone.until(() -> photo.getDrawable() instanceof BitmapDrawable
                    && isRed(((BitmapDrawable) photo.getDrawable()).getBitmap())));
            assertTrue(OZAPI2.refreshUser().getAvatarUrl().startsWith(uploads.getUploadPrefix()));
            // Exactly one image reached the upload server.
            assertEquals(1, uploads.getImageCount());
        } finally {
            System.clearProperty("oz.cloudinary.upload_prefix");
            uploads.stop();
        }
    }

    /** With the upload server gone, the row stops its spinner and shows the old picture again. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the picture's pixels are decoded
    public void aFailedPhotoUploadLeavesTheRowAsItWas() throws Exception {
        UploadStub uploads = UploadStub.start(0);
        System.setProperty("oz.cloudinary.upload_prefix", uploads.getUploadPrefix());
        // Stopped before the pick while the prefix still names it, so the upload request cannot
        // succeed.
        uploads.stop();
        try {
            pickARedPhoto();
            View spinner = settings.findViewById(R.id.settings_profile_photo_loading_indicator);
            assertTrue(Phone.until(() -> spinner.getVisibility() == View.GONE));
            assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_profile_photo_image).getVisibility());
        } finally {
            System.clearProperty("oz.cloudinary.upload_prefix");
        }
    }

    /** Picks a red picture from the gallery for the profile photo and crops it. */
    private void pickARedPhoto() throws Exception {
        // A 40x30 bitmap filled with red and saved as JPEG at quality 90; JPEG shifts the colour
        // slightly, hence isRed's margins.
        File picture = new File(settings.getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        settings.findViewById(R.id.settings_profile_photo).performClick();
        Phone.settle();
        // The mode chooser is a platform android.app DialogFragment, found through the platform
        // fragment manager rather than the support one; item 1 of its list is clicked.
        android.app.DialogFragment chooser = (android.app.DialogFragment) settings.getFragmentManager().findFragmentByTag("picModeSelector");
        shadowOf((android.app.AlertDialog) chooser.getDialog()).clickOnItem(1);

        // The first started activity is the crop screen; it is opened, and the pick intent it
        // starts is answered with the picture's file URI.
        Intent cropIntent = Phone.waitForStartedActivity();
        assertEquals(ImageCropActivity.class.getName(), cropIntent.getComponent().getClassName());
        Activity crop = Phone.open(cropIntent);
        Intent pick = Phone.waitForStartedActivity();
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Phone.until(crop::isFinishing);
        // Hands crop's result code and data back to settings as the result of the crop intent, as
        // the system would after crop finishes.
        shadowOf(settings).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    private static boolean isRed(Bitmap picture) {
        // Samples the centre pixel, (20, 15) for a 40x30 picture; red above 200 with green and
        // blue under 60 tolerates JPEG and scaling shifts.
        int pixel = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }
}
