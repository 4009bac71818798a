package com.oz.mobile.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.oz.eon.R;
import com.oz.host.Phone;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.ui.OZLoginActivity;
import com.oz.stubs.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * From the app's start: signing in identifies the user in Segment (the app's own client, whose
 * upload queue holds what it will send) and in Firebase Analytics, and links Crashlytics; the
 * screens the user then opens are logged to both, with AppendingContextMiddleware's context.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingFirebaseAnalytics.class)
public class SignInAnalyticsTest {

    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        backend = Phone.startBackend();
        RecordingFirebaseAnalytics.CALLS.clear();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void signInIdentifiesTheUserAndScreensReachBothServices() throws Exception {
        Activity login = Phone.signInScreen();
        assertTrue(login instanceof OZLoginActivity);
        ((EditText) login.findViewById(R.id.edittext_login_email)).setText("ada@example.com");
        ((EditText) login.findViewById(R.id.edittext_login_password)).setText("goal2026");
        login.findViewById(R.id.btn_login).performClick();
        Activity channel = Phone.follow();
        assertTrue(channel instanceof OZChannelActivity);

        // the identify, with the context AppendingContextMiddleware adds
        assertTrue(Phone.until(() -> segmentQueue().contains("\"type\":\"identify\"")));
        String identify = segmentQueue();
        assertTrue(identify.contains("\"userId\":\"u-ada\""));
        assertTrue(identify.contains("\"context\":{\"group_id\":\"Organization/example-org\"}"));
        assertTrue(identify.contains("\"group_id\":\"Organization/drsports\",\"hostname\":\"app.android.drsports\""));
        assertTrue(identify.contains("\"userAgent\":\"OZ-Android/"));
        assertTrue(RecordingFirebaseAnalytics.CALLS.contains("userId u-ada"));
        assertEquals("u-ada", FirebaseApp.getInstance().get(FirebaseCrashlytics.class).getUserId());

        // a screen the user opens
        Phone.tap(channel, "Schedule");
        assertTrue(Phone.until(() -> segmentQueue().contains("\"type\":\"screen\"")));
        assertTrue(segmentQueue().contains("\"name\":\"Schedule\""));
        assertTrue(RecordingFirebaseAnalytics.CALLS.contains("screen_schedule {}"));
    }

    /** The payloads the app's Segment client has queued for upload, as text. */
    private static String segmentQueue() {
        File queue = new File(Phone.app().getDir("segment-disk-queue", Context.MODE_PRIVATE), "YOUR_SEGMENT_WRITE_KEY");
        try {
            return queue.exists() ? new String(Files.readAllBytes(queue.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            return "";
        }
    }
}
