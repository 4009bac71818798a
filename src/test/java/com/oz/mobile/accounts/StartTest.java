/*
 * Launches the app and checks where start-up leads. With no saved token it opens the guests'
 * channel, and with a saved session it opens the user's channel. It opens the sign-in,
 * force-update or maintenance screen when the backend stub expires tokens or is switched into a
 * refusal mode before launch. The stub is started before each test and stopped after it, so modes
 * and expired tokens do not carry over between tests.
 */
package com.oz.mobile.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.oz.api.OZDataSingleton2;
import com.oz.host.Phone;
import com.oz.mobile.OZApp;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.ui.OZForceUpdateActivity;
import com.oz.mobile.ui.OZLoginActivity;
import com.oz.mobile.ui.OZMaintenanceActivity;
import com.oz.mobile.util.Prefs;
import com.oz.stubs.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Start-up, splash and server refusals, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = Phone.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void startWithoutTokenStoresVersionEnqueuesRefreshAndOpensTheGuestsChannel() throws Exception {
        Phone.launch();
        Activity next = Phone.follow();
        assertEquals(OZChannelActivity.class, next.getClass());
        // The channel arrives as a Parcelable in the started intent's CHANNEL extra and is read
        // back as the API's Channel type.
        assertEquals("ch-city", ((com.oz.api.data.Channel) next.getIntent().getParcelableExtra("CHANNEL")).getId());
        // The tab titles appear only once content loads, so the test waits for Schedule before
        // checking the full set.
        Phone.until(() -> Phone.text(next.getWindow().getDecorView(), "Schedule") != null);
        assertTrue(Phone.texts(next).containsAll(List.of("Log in", "Home", "Schedule", "Browse")));
        Context app = Phone.app();
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // Start-up must save the installed versionName under application_version_number in the
        // default shared preferences.
        assertEquals(version, android.preference.PreferenceManager.getDefaultSharedPreferences(app)
                .getString("application_version_number", null));
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("com.oz.eon.drsports:refresh-token-work").get();
        // Exactly one entry under the unique work name: start-up enqueues the refresh work once.
        assertEquals(1, work.size());
    }

    @Test
    public void savedTokenSignsInAndOpensTheUsersChannel() {
        Phone.signedIn("ada@example.com", "goal2026");
        Phone.launch();
        Activity next = Phone.follow();
        assertEquals(OZChannelActivity.class, next.getClass());
        assertEquals("ch-city", OZDataSingleton2.getInstance().getChannel().getId());
        assertEquals("adalind", OZDataSingleton2.getInstance().getUser().getUsername());
    }

    @Test
    public void expiredTokenSendsToSignIn() {
        Phone.signedIn("ada@example.com", "goal2026");
        // The tokens are expired after the saved session is set up, so launch meets a token the
        // backend refuses and must end on the login screen.
        backend.expireTokens();
        Phone.launch();
        assertEquals(OZLoginActivity.class, Phone.follow().getClass());
    }

    @Test
    public void outOfDateClientOpensForceUpdate() {
        Phone.signedIn("ada@example.com", "goal2026");
        backend.setMode(BackendStub.MODE_CLIENT_OUT_OF_DATE);
        Phone.launch();
        assertEquals(OZForceUpdateActivity.class, Phone.follow().getClass());
    }

    @Test
    public void maintenanceOpensMaintenanceScreen() {
        Phone.signedIn("ada@example.com", "goal2026");
        backend.setMode(BackendStub.MODE_MAINTENANCE);
        Phone.launch();
        assertEquals(OZMaintenanceActivity.class, Phone.follow().getClass());
    }
}
