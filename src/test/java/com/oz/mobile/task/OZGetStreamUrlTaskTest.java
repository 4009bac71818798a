package com.oz.mobile.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.oz.api.OZAPI2;
import com.oz.api.data.InAppStatusResponse;
import com.oz.api.data.Slot;
import com.oz.api.data.Video;
import com.oz.api.data.iap.IapProductsResponse;
import com.oz.stubs.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The stream URL task against the backend stand-in: a free video gets its playlist URL, an event
 * that has not started gets onStreamUrlFailed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OZGetStreamUrlTaskTest {

    private BackendStub backend;
    private String streamUrl;
    private boolean failed;

    /**
     * Only onStreamUrl and onStreamUrlFailed record anything; the other callbacks are left empty
     * because these tests never reach them.
     */
    private final PlayerExoTasksListener listener = new PlayerExoTasksListener() {
        @Override
        public void onStreamUrl(String url) {
            streamUrl = url;
        }

        @Override
        public void onStreamUrlFailed() {
            failed = true;
        }

        @Override
        public void onGetSlotResponse(Slot slot) {
        }

        @Override
        public void onGetVideoResponse(Video video) {
        }

        @Override
        public void onGoogleProductResponse(IapProductsResponse iapProductsResponse) {
        }

        @Override
        public void onInAppStatusResponse(InAppStatusResponse inAppStatusResponse) {
        }

        @Override
        public void onInAppStatusResponseError(InAppStatusResponse inAppStatusResponse) {
        }

        @Override
        public void onInAppStatusResponseServerError(InAppStatusResponse inAppStatusResponse) {
        }

        @Override
        public void onPatchQueuePurchase(boolean z) {
        }

        @Override
        public void onPostQueuePurchase(boolean z) {
        }

        @Override
        public void onPostQueuePurchasePending() {
        }
    };

    @Before
    public void startBackend() throws Exception {
        backend = BackendStub.start(0);
        OZAPI2.hostname = backend.getBaseUrl();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private void run(String link) throws Exception {
        OZGetStreamUrlTask task = new OZGetStreamUrlTask(listener);
        task.execute(link);
        // get() only waits for the background work, while AsyncTask hands its result to the main
        // thread, so the looper is idled next for the listener to be called.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void freeVideoGetsItsPlaylistUrl() throws Exception {
        run(OZAPI2.hostname + "channels/ch-city/videos/v-city-1/streamUrl");

        assertEquals(backend.getBaseUrl() + "hls/vod/v-city-1/master.m3u8", streamUrl);
    }

    @Test
    public void eventNotStartedYetFails() throws Exception {
        run(OZAPI2.hostname + "slots/s-city-tomorrow/streamUrl");

        // JUnit makes a new instance for each test, so failed starts false and true here means
        // onStreamUrlFailed ran during this run.
        assertTrue(failed);
    }
}
