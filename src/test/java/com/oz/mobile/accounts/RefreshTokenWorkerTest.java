/*
 * Checks the periodic token refresh end to end by signing in through the Firebase client, calling
 * RefreshTokenTask's doWork directly on the test thread, and waiting until the stored token
 * changes. The new token must match in Prefs and OZDataSingleton2, must be accepted by the API,
 * and must show up among the events of the backend stub, which is started fresh before the test
 * and stopped after it.
 */
package com.oz.mobile.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import com.google.firebase.auth.FirebaseAuth;
import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.host.Phone;
import com.oz.mobile.task.RefreshTokenTask;
import com.oz.mobile.util.Prefs;
import com.oz.stubs.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.UUID;

/**
 * The periodic token refresh, run as WorkManager runs it, stores a new token from the sign-in
 * service and tells the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshTokenWorkerTest {

    private BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = Phone.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private void runWorker() {
        // The parameters are built by hand so the task runs without a WorkManager queue.
        // Runnable::run is the executor, so any work handed to it runs at once on the calling
        // thread, and Data.EMPTY gives the task no input.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        new RefreshTokenTask(Phone.app(), parameters).doWork();
    }

    @Test
    public void theWorkerStoresAFreshTokenAndReportsTheRefresh() throws Exception {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ada@example.com", "goal2026");
        assertTrue(Phone.until(() -> FirebaseAuth.getInstance().getCurrentUser() != null));
        // Read before the worker runs so the test can show that the stored token is a different
        // one afterwards. getIdToken(false) asks for the current token without forcing a refresh.
        String oldToken = FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).getResult().getToken();

        runWorker();

        assertTrue(Phone.until(() -> Prefs.get().getAccessToken() != null));
        assertNotEquals(oldToken, Prefs.get().getAccessToken());
        assertEquals(Prefs.get().getAccessToken(), OZDataSingleton2.getInstance().getAccessToken());
        OZDataSingleton2.getInstance().setAccessToken(Prefs.get().getAccessToken());
        assertNotNull(OZAPI2.authenticateUser().getId());
        // The event name is read from "kind", falling back to "type" when that key is absent, so a
        // refresh_token event passes under either field.
        assertTrue(Phone.until(() -> backend.getEvents().stream()
                .anyMatch(event -> "refresh_token".equals(event.optString("kind", event.optString("type"))))));
    }
}
