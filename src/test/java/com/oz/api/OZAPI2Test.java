/*
 * Robolectric tests that run OZAPI2 calls against a BackendStub started before each test and
 * stopped after it. Each test points OZAPI2.hostname at the stub's base URL and clears the shared
 * OZDataSingleton2, so a signed-in user from one test does not carry over into the next. A private
 * EventBus with this class registered collects OZRefreshTokenEvent posts in refreshEvents. The
 * tests cover registration and sign-in, paging through a channel's moments, comments and likes,
 * live stream playlists, token expiry, and maintenance errors.
 */
package com.oz.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.oz.api.data.Channel;
import com.oz.api.data.Comment;
import com.oz.api.data.Comments;
import com.oz.api.data.FeedObjects;
import com.oz.api.data.Moment;
import com.oz.api.data.Moments;
import com.oz.api.data.Slot;
import com.oz.api.data.StreamUrl;
import com.oz.api.event.OZRefreshTokenEvent;
import com.oz.hlsparser.OZHLSParser;
import com.oz.hlsparser.OZHLSPlaylist;
import com.oz.hlsparser.OZHLSProfiles;
import com.oz.stubs.backend.BackendStub;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * OZAPI2 against the backend stand-in, started on loopback for each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OZAPI2Test {

    private BackendStub backend;
    /**
     * JUnit creates a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<OZRefreshTokenEvent> refreshEvents = new ArrayList<>();

    @Subscribe
    public void onEvent(OZRefreshTokenEvent event) {
        refreshEvents.add(event);
    }

    @Before
    public void startBackend() throws Exception {
        backend = BackendStub.start(0);
        // A freshly built bus instead of the default one, so only this test instance receives the
        // refresh events it registers for.
        EventBus bus = EventBus.builder().build();
        bus.register(this);
        OZAPI2.initAPI(RuntimeEnvironment.getApplication(), "1.10.0", bus);
        // The tests then build request URLs from this hostname plus relative paths, such as
        // moments/m-2/comments.
        OZAPI2.hostname = backend.getBaseUrl();
        OZDataSingleton2.getInstance().clearData();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * The same two steps as in the registration test: the token goes into the singleton before
     * authenticateUser, which takes no arguments.
     */
    private void signIn(String email, String password) {
        OZDataSingleton2.getInstance().setAccessToken(OZAPI2.createAccessToken(email, password));
        OZAPI2.authenticateUser();
    }

    @Test
    public void registeredUserSignsInOnlyWithTheRightPassword() {
        // The second registration with the same email must give 409 rather than creating a second
        // account.
        assertEquals(201, OZAPI2.registerUser("nia@example.com", "longpass1", "2026-12-17T10:00:00.000Z").getStatus().getCode());
        assertEquals(409, OZAPI2.registerUser("nia@example.com", "longpass1", "2026-12-17T10:00:00.000Z").getStatus().getCode());

        // A wrong password yields a null token rather than an exception.
        assertNull(OZAPI2.createAccessToken("nia@example.com", "wrongpass"));
        String token = OZAPI2.createAccessToken("nia@example.com", "longpass1");
        assertNotNull(token);

        OZDataSingleton2.getInstance().setAccessToken(token);
        OZAPI2.authenticateUser();
        // After authenticateUser, the signed-in user is loaded into the singleton and the session
        // is no longer anonymous.
        assertEquals("nia@example.com", OZDataSingleton2.getInstance().getUser().getEmail());
        assertFalse(OZDataSingleton2.getInstance().getIsAnonymous());
    }

    @Test
    public void channelHomeThenItsMomentsPageByPage() {
        Channel channel = OZAPI2.getChannelById("ch-city");
        assertEquals("City FC", channel.getName());

        // The home feed must start with a now-playing-linear card and still offer a next page.
        FeedObjects home = OZAPI2.getChannelHome(channel.getId());
        assertEquals("now-playing-linear", home.getObjects().get(0).getType());
        assertNotNull(home.getNextUrl());

        // The moments come in two pages: 20 on the first and the remaining 2 on the second, which
        // has no next URL but links back to the previous page.
        FeedObjects firstPage = OZAPI2.getFeedObjectsUsingUrl(channel.getLinks().getMomentsV2(), true);
        assertEquals(20, firstPage.getObjects().size());
        FeedObjects secondPage = OZAPI2.getFeedObjectsUsingUrl(firstPage.getNextUrl(), true);
        assertEquals(2, secondPage.getObjects().size());
        assertEquals("new-moment", secondPage.getObjects().get(0).getType());
        assertNull(secondPage.getNextUrl());
        assertNotNull(secondPage.getPreviousUrl());
    }

    @Test
    public void postedCommentIsReadBackAndLikesToggle() {
        signIn("ada@example.com", "goal2026");

        // The freshly posted comment is expected at index 0 of the list read back.
        Comment comment = OZAPI2.postCommentOnMoment("m-2", "Great goal");
        assertEquals("Great goal", comment.getMessage());
        Comments comments = OZAPI2.getCommentsUsingUrl(OZAPI2.hostname + "moments/m-2/comments");
        assertEquals("Great goal", comments.getComments().get(0).getMessage());

        // momentOfFirstVideo fetches the moments again on every call, so each count and liked flag
        // checked here comes from the server after the like or unlike call.
        assertTrue(OZAPI2.likeCard("moment", "m-2"));
        assertEquals(1, momentOfFirstVideo("m-2").getMeta().getNumberOfLikes());
        assertTrue(momentOfFirstVideo("m-2").getUserInfo().isLiked());
        assertTrue(OZAPI2.unlikeCard("moment", "m-2"));
        assertEquals(0, momentOfFirstVideo("m-2").getMeta().getNumberOfLikes());
    }

    /**
     * Returns null when the id is absent, which makes the calling assertion fail on a
     * NullPointerException.
     */
    private Moment momentOfFirstVideo(String id) {
        Moments moments = OZAPI2.getMomentsUsingUrl(OZAPI2.hostname + "videos/v-city-1/moments");
        for (Moment moment : moments.getMoments()) {
            if (moment.getId().equals(id)) {
                return moment;
            }
        }
        return null;
    }

    @Test
    public void liveSlotStreamLeadsToALivePlaylist() throws Exception {
        Slot slot = OZAPI2.getSlotUsingUrl(OZAPI2.hostname + "slots/s-city-live");
        StreamUrl streamUrl = OZAPI2.getStreamUrlUsingUrl(slot.getLinks().getStreamUrl());
        assertNotNull(streamUrl.getToken());

        OZHLSProfiles profiles = OZHLSParser.parseProfiles(streamUrl.getUrl());
        // The best profile is expected to carry a bandwidth of 2400.
        assertEquals(2400, profiles.getBest().getBandwidth());
        // OZHLSProfile turns every profile URL into https; the stand-in answers plain http.
        OZHLSPlaylist playlist = OZHLSParser.parsePlaylist(profiles.getBest().geturl().replaceFirst("https", "http"));
        assertTrue(playlist.isLive());
        assertTrue(playlist.getSegmentCount() > 0);

        // A stream URL request for another channel's video must come back as null.
        assertNull(OZAPI2.getStreamUrlUsingUrl(OZAPI2.hostname + "channels/ch-harbor/videos/v-harbor-2/streamUrl"));
    }

    @Test
    public void expiredTokenAsksForANewOne() {
        signIn("ben@example.com", "kickoff77");
        assertNotNull(OZDataSingleton2.getInstance().getUser());

        // After the server invalidates its tokens, authenticating again must clear the user and
        // post exactly one refresh event.
        backend.expireTokens();
        OZAPI2.authenticateUser();

        assertNull(OZDataSingleton2.getInstance().getUser());
        assertEquals(1, refreshEvents.size());
    }

    @Test
    public void maintenanceModeReachesTheCallerAsItsErrorCode() {
        backend.setMode(BackendStub.MODE_MAINTENANCE);
        FeedObjects home = OZAPI2.getChannelHome("ch-city");
        // The maintenance state arrives as the error code on the returned FeedObjects, not as an
        // exception.
        assertEquals("MaintenanceMode", home.getError().getErrorCode());
    }
}
