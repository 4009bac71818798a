/*
 * Logs analytics events through OZAnalytics and reads what reaches both services. Segment payloads
 * are caught by a source middleware that queues each one and does not pass it on, and Firebase
 * calls are read from RecordingFirebaseAnalytics.CALLS, which is cleared before each test. Tests
 * run under a plain Application so the app's own start does not run, except the tracker test,
 * which uses OZApp. logged runs an action, then idles the main looper and polls the queue until a
 * payload arrives or the time runs out.
 */
package com.oz.mobile.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.oz.api.data.Video;
import com.oz.mobile.OZApp;
import com.oz.mobile.analytics.events.AnalyticsEvent;
import com.oz.mobile.analytics.events.IdentifyEvent;
import com.oz.mobile.analytics.events.ProductEvent;
import com.oz.mobile.analytics.events.ScreenEvent;
import com.oz.mobile.analytics.metadata.ProductMetadata;
import com.oz.mobile.util.metrics.OZTracker;
import com.segment.analytics.Analytics;
import com.segment.analytics.Middleware;
import com.segment.analytics.integrations.BasePayload;
import com.segment.analytics.integrations.IdentifyPayload;
import com.segment.analytics.integrations.ScreenPayload;
import com.segment.analytics.integrations.TrackPayload;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * OZAnalytics hands each event to Segment, seen here through a Segment middleware, and to
 * Firebase Analytics, whose calls RecordingFirebaseAnalytics records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = RecordingFirebaseAnalytics.class)
public class OZAnalyticsTest {

    /**
     * Shared between the middleware and logged. A blocking queue lets logged wait with a timeout.
     */
    private final BlockingQueue<BasePayload> segmentPayloads = new LinkedBlockingQueue<>();
    private Analytics segment;

    /**
     * Segment keeps one instance per process and refuses a second one; the app's own start may
     * have set it in an earlier test, so the test puts its instance in place and takes it out
     * again afterwards.
     */
    @Before
    public void setUpSegment() throws Exception {
        RecordingFirebaseAnalytics.CALLS.clear();
        Application application = RuntimeEnvironment.getApplication();
        // Granted first because Segment's builder requires the INTERNET permission.
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET);
        segment = new Analytics.Builder(application, "test-write-key")
                .useSourceMiddleware(new Middleware() {
                    @Override
                    public void intercept(Chain chain) {
                        // Records the payload without calling proceed on the chain, so nothing
                        // goes further into Segment.
                        segmentPayloads.add(chain.payload());
                    }
                })
                .build();
        setSegmentSingleton(segment);
    }

    @After
    public void tearDownSegment() throws Exception {
        // Cleared before shutdown so that nothing later reaches the shut-down instance through the
        // singleton.
        setSegmentSingleton(null);
        segment.shutdown();
    }

    private static void setSegmentSingleton(Analytics analytics) throws Exception {
        // Written by reflection because the field is private and static. A null argument empties
        // it.
        Field singleton = Analytics.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, analytics);
    }

    private BasePayload log(AnalyticsEvent event) throws InterruptedException {
        return logged(() -> OZAnalytics.with(RuntimeEnvironment.getApplication()).log(event));
    }

    /** What Segment receives when the action logs one event. */
    private BasePayload logged(Runnable action) throws InterruptedException {
        segmentPayloads.clear();
        action.run();
        // Up to 400 rounds of idling and a 50 ms poll give about 20 seconds before giving up.
        // Idling first lets main-thread work queued by the action run.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            BasePayload payload = segmentPayloads.poll(50, TimeUnit.MILLISECONDS);
            if (payload != null) {
                return payload;
            }
        }
        throw new AssertionError("Segment received nothing");
    }

    @Test
    public void productEventIsTrackedWithItsProductProperties() throws Exception {
        // The metadata values are positional, and the assertions below rely on the first being the
        // product id, the fourth the name and the fifth the brand.
        ProductEvent event = new ProductEvent(ProductEvent.ProductName.PRODUCT_CLICKED,
                new ProductMetadata("v1", "Inapplicable", "Video", "Final", "Club", "Inapplicable", 0, 1, "", ""));

        TrackPayload track = (TrackPayload) log(event);

        assertEquals("Product Clicked", track.event());
        assertEquals("v1", track.properties().get("product_id"));
        assertEquals("Club", track.properties().get("brand"));
        // The recorded Firebase call is the event name in lower case with underscores, followed by
        // its parameters in braces, each written as key=value;.
        assertTrue(RecordingFirebaseAnalytics.CALLS.get(0).startsWith("product_clicked {"));
        assertTrue(RecordingFirebaseAnalytics.CALLS.get(0).contains("name=Final;"));
    }

    @Test
    public void screenEventIsAScreenWithItsMetadata() throws Exception {
        HashMap<String, String> metadata = new HashMap<>();
        metadata.put("videoIdentifier", "v1");
        ScreenEvent event = new ScreenEvent(ScreenEvent.ScreenType.VIDEO_PLAYER, metadata);

        ScreenPayload screen = (ScreenPayload) log(event);

        assertEquals("Video Player", screen.name());
        assertEquals("v1", screen.properties().get("videoIdentifier"));
        // Screens reach Firebase as an event named screen_ plus the screen name in lower case with
        // underscores.
        assertEquals("screen_video_player {videoIdentifier=v1;}", RecordingFirebaseAnalytics.CALLS.get(0));
    }

    /**
     * OZTracker's error trackers send the data they build as track events, to Segment and to
     * Firebase (names in lower case with underscores), the values as text.
     */
    @Test
    @Config(application = OZApp.class)
    public void trackerErrorsAreTrackedInBothServices() throws Exception {
        Video video = new Video();
        video.setId("v-city-1");
        video.setTitle("City FC 3-1 Rovers");

        // Each tracker call is captured separately because logged clears the queue before running
        // its action.
        TrackPayload playback = (TrackPayload) logged(() -> OZTracker.trackPlayBackError(video, null));
        TrackPayload loading = (TrackPayload) logged(() -> OZTracker.trackLoadingError("Schedule", "500: ServerError"));

        assertEquals("Playback Error", playback.event());
        assertEquals("City FC 3-1 Rovers", playback.properties().get("Video title"));
        assertEquals("v-city-1", playback.properties().get("Video ID"));
        // The second argument to the playback error is null, and the payload must then carry no
        // Channel ID key.
        assertFalse(playback.properties().containsKey("Channel ID"));
        assertEquals("Loading Error", loading.event());
        assertEquals("Schedule", loading.properties().get("Screen"));
        assertEquals("500: ServerError", loading.properties().get("Error"));
        // The expected strings list the parameter keys in sorted order: Video ID before Video
        // title, and Error before Screen.
        assertTrue(RecordingFirebaseAnalytics.CALLS.contains("playback_error {Video ID=v-city-1;Video title=City FC 3-1 Rovers;}"));
        assertTrue(RecordingFirebaseAnalytics.CALLS.contains("loading_error {Error=500: ServerError;Screen=Schedule;}"));
    }

    @Test
    public void identifyEventIdentifiesTheUserInBothServices() throws Exception {
        IdentifyEvent event = new IdentifyEvent("user-1");

        IdentifyPayload identify = (IdentifyPayload) log(event);

        assertEquals("user-1", identify.userId());
        // The group id sits in a map stored under "context" inside the payload's own context.
        assertEquals("Organization/example-org", ((Map<?, ?>) identify.context().get("context")).get("group_id"));
        // Identify reaches Firebase as a user id call, recorded as "userId" followed by the id.
        assertEquals("userId user-1", RecordingFirebaseAnalytics.CALLS.get(0));
    }
}
