package com.oz.mobile.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.oz.api.OZAPI2;
import com.oz.eon.R;
import com.oz.host.Phone;
import com.oz.host.StandInCodecs;
import com.oz.mobile.player.OZPlayerActivity;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.ui.list.OZChannelScheduleListView;
import com.oz.stubs.backend.BackendStub;
import com.oz.stubs.realtime.RealtimeStub;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PrivateChannel;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.util.HttpAuthorizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The app's realtime client (OZPusherManager) on the realtime stand-in, with what the backend
 * stand-in publishes through it and a second phone of the same user.
 */
@RunWith(RobolectricTestRunner.class)
public class RealtimeTest {

    private BackendStub backend;
    private RealtimeStub realtime;
    private final List<Pusher> otherPhones = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        backend = Phone.startBackend();
        Phone.startRealtime(backend);
        realtime = backend.getRealtime();
        StandInCodecs.install();
    }

    @After
    public void tearDown() {
        for (Pusher phone : otherPhones) {
            phone.disconnect();
        }
        backend.stop();
    }

    @Test
    public void liveEventFollowsRealtimeUpdatesAndAnotherPhoneOfTheUser() throws Exception {
        Phone.signedIn("ada@example.com", "goal2026");
        Phone.launch();
        Activity channel = Phone.follow();
        assertTrue(channel instanceof OZChannelActivity);
        View schedule = null;
        for (Fragment fragment : ((FragmentActivity) channel).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OZChannelScheduleListView) {
                schedule = fragment.getView();
            }
        }
        View scheduleView = schedule;
        assertTrue(Phone.until(() -> Phone.texts(scheduleView).contains("Now playing")));
        assertFalse(Phone.texts(channel).contains("City FC v Athletic"));
        assertTrue(Phone.until(() -> realtime.subscribers("channel-ch-city") == 1 && realtime.subscribers("ch-city") == 1
                && realtime.subscribers("private-u-ada") == 1));

        BlockingQueue<String> otherPhoneEvents = new LinkedBlockingQueue<>();
        Pusher otherPhone = otherPhone("ada@example.com", "goal2026", "private-u-ada", otherPhoneEvents);
        assertTrue(Phone.until(() -> realtime.subscribers("private-u-ada") == 2));

        // the player screen comes up before the stream URL arrives, as on a phone's network
        backend.holdAnswers();
        channel.findViewById(R.id.card).performClick();
        Activity player = Phone.open(Phone.waitForStartedActivity());
        backend.releaseAnswers();
        assertTrue(player instanceof OZPlayerActivity);
        assertTrue(Phone.until(() -> realtime.subscribers("s-city-live") == 1));

        // playback started here reaches the other phone of the user
        TextView state = player.findViewById(R.id.player_state_view);
        assertTrue(Phone.until(() -> state.getText().toString().equals("playWhenReady=true, playbackState=ready")));
        assertTrue(Phone.until(() -> otherPhoneEvents.peek() != null));
        assertTrue(otherPhoneEvents.poll().startsWith("client-playback-started {\"deviceName\""));

        // a moment made on the other phone appears under the player
        assertTrue(OZAPI2.postCreatedMoment(600000, null, "ch-city", "v-city-live", 10000, "Corner kick", null, null, null));
        assertTrue(Phone.until(() -> Phone.texts(player).contains("Corner kick")));

        // playback started on the other phone pauses this one
        ((PrivateChannel) otherPhone.getPrivateChannel("private-u-ada")).trigger("client-playback-started",
                "{\"deviceName\":\"Pixel 9\"}");
        assertTrue(Phone.until(() -> Phone.texts(player).contains("Playing elsewhere")));

        // the live event ends: the player closes and the feed's now-playing card shows what plays
        // next before any answer comes back; then the channel's feed and schedule load again
        int before = backend.getApiRequests().size();
        backend.holdAnswers();
        backend.endLiveEvent("s-city-live");
        assertTrue(Phone.until(player::isFinishing));
        assertTrue(Phone.until(() -> Phone.texts(channel).contains("City FC v Athletic")));
        // and the schedule's ended match is no longer now playing
        assertTrue(Phone.until(() -> !Phone.texts(scheduleView).contains("Now playing")));
        backend.releaseAnswers();
        assertTrue(Phone.until(() -> {
            List<String> requests = backend.getApiRequests();
            return requests.subList(before, requests.size()).containsAll(List.of("GET channels/ch-city/home", "GET channels/ch-city/schedule"));
        }));
    }

    /** Switched in the drawer to another club, the phone follows that club's schedule instead. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the drawer's club list is laid out
    public void switchingTheClubMovesTheScheduleSubscriptions() {
        Phone.signedIn("ada@example.com", "goal2026");
        Phone.launch();
        Activity channel = Phone.follow();
        assertTrue(Phone.until(() -> realtime.subscribers("channel-ch-city") == 1 && realtime.subscribers("ch-city") == 1));

        Phone.tap(channel.findViewById(R.id.sidebar_pager), "Arena TV");
        assertTrue(Phone.until(() -> realtime.subscribers("channel-ch-arena") == 1 && realtime.subscribers("ch-arena") == 1));
        assertEquals(0, realtime.subscribers("channel-ch-city"));
        assertEquals(0, realtime.subscribers("ch-city"));
    }

    /** A private channel is joined only by its own user, through the backend's auth route. */
    @Test
    public void aPrivateChannelIsRefusedToAnotherUser() throws Exception {
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        otherPhone("ben@example.com", "kickoff77", "private-u-ada", events);
        assertTrue(Phone.until(() -> events.peek() != null));
        assertTrue(events.peek().startsWith("refused"));
        assertEquals(0, realtime.subscribers("private-u-ada"));
    }

    /** A second phone of a user: its own realtime client, signed in through the backend. */
    private Pusher otherPhone(String email, String password, String channel, BlockingQueue<String> events) {
        HttpAuthorizer authorizer = new HttpAuthorizer(OZAPI2.hostname + "pusher/auth");
        authorizer.setHeaders(Collections.singletonMap("Authorization", "Bearer " + OZAPI2.createAccessToken(email, password)));
        Pusher pusher = new Pusher("other-phone", new PusherOptions().setHost(realtime.getHost())
                .setWsPort(realtime.getPort()).setEncrypted(false).setAuthorizer(authorizer));
        otherPhones.add(pusher);
        pusher.connect();
        pusher.subscribePrivate(channel, new PrivateChannelEventListener() {
            @Override
            public void onAuthenticationFailure(String message, Exception e) {
                events.add("refused " + message);
            }

            @Override
            public void onSubscriptionSucceeded(String channelName) {
            }

            @Override
            public void onEvent(String channelName, String eventName, String data) {
                events.add(eventName + " " + data);
            }
        }, "client-playback-started");
        return pusher;
    }
}
