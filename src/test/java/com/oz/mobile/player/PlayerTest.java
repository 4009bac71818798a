package com.oz.mobile.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.oz.api.OZAPI2;
import com.oz.eon.R;
import com.oz.host.Phone;
import com.oz.host.StandInCodecs;
import com.oz.mobile.ExpandedControlsActivity;
import com.oz.stubs.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/**
 * Playback from the app's start: a Play on the channel's home card opens the player, which picks
 * a profile, detects the live stream and plays it with its Playback-Token; Cast and moments.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        backend = Phone.startBackend();
        // The stand-in serves its streams over plain http.
        System.setProperty("oz.hls.https", "false");
        StandInCodecs.install();
    }

    @After
    public void tearDown() {
        System.clearProperty("oz.hls.https");
        backend.stop();
    }

    /** Signed in, the channel screen, Play on the "Now playing" card: the player screen. */
    private Activity openNowPlayingCard(String backendMode) {
        Phone.signedIn("ada@example.com", "goal2026");
        Phone.launch();
        Activity channel = Phone.follow();
        Phone.settle();
        // The player screen comes up before the stream URL arrives, as on a phone's network.
        backend.holdAnswers();
        channel.findViewById(R.id.card).performClick();
        Activity player = Phone.follow();
        backend.setMode(backendMode);
        backend.releaseAnswers();
        return player;
    }

    /** The player once it plays. */
    private Activity playNowPlayingCard() {
        Activity player = openNowPlayingCard(null);
        TextView state = player.findViewById(R.id.player_state_view);
        assertTrue(state.getText().toString(), Phone.until(() -> state.getText().toString().equals("playWhenReady=true, playbackState=ready")));
        return player;
    }

    private String request(String part) {
        for (String request : backend.getHlsRequests()) {
            if (request.contains(part)) {
                return request;
            }
        }
        return null;
    }

    @Test
    public void playOnTheLiveCardPlaysTheStreamThenCastsIt() {
        Activity player = playNowPlayingCard();

        assertTrue(player instanceof OZPlayerActivity);
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_status_live).getVisibility());
        assertTrue(Phone.texts(player).contains("City FC v Harbor United"));
        // Not on Wi-Fi: the profile closest to 1000 kbps, from the newest segment of the live stream.
        String live = request("hls/live/city-live/800/index.m3u8?token=");
        assertTrue(backend.getHlsRequests().toString(), live.endsWith("token=null"));
        live = request("&offset=1 token=");
        assertTrue(backend.getHlsRequests().toString(), live.startsWith("hls/live/city-live/800/index.m3u8?token="));
        String segment = request("/800/segment");
        assertFalse(segment.endsWith("token=null"));
        assertEquals(live.substring(live.indexOf(" token=")), segment.substring(segment.indexOf(" token=")));

        player.findViewById(R.id.orientation_icon).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());

        // A Cast device is chosen: the stream goes to it and its controls open.
        CastContext.getSharedInstance(player).getSessionManager().startSession();
        Intent next = Phone.waitForStartedActivity();
        assertEquals(ExpandedControlsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(player.isFinishing());
        MediaInfo media = CastContext.getSharedInstance(player).getSessionManager().getCurrentCastSession()
                .getRemoteMediaClient().getMediaInfo();
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, media.getStreamType());
        assertTrue(media.getContentId().endsWith("hls/live/city-live/master.m3u8"));
    }

    @Test
    public void onWifiTheProfileClosestTo2500IsPlayed() {
        ConnectivityManager connectivity = (ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        playNowPlayingCard();

        assertNotNull(backend.getHlsRequests().toString(), request("hls/live/city-live/2400/index.m3u8?token="));
    }

    @Test
    public void withoutAStreamUrlThePlayerShowsThePlaybackError() {
        // The backend can't give the stream URL: OZStreamNotFound.
        Activity player = openNowPlayingCard(BackendStub.MODE_MAINTENANCE);

        assertTrue(Phone.until(() -> player.findViewById(R.id.error).getVisibility() == View.VISIBLE));
        assertEquals(player.getString(R.string.playback_error_title),
                ((TextView) player.findViewById(R.id.error_message_title)).getText().toString());
        assertTrue(backend.getHlsRequests().isEmpty());
    }

    @Test
    public void theClipIconCreatesAMoment() {
        Activity player = playNowPlayingCard();
        // The clip icon shows with the video's controls; a tap on the video brings them up.
        View clip = player.findViewById(R.id.player_moment_icon);
        if (clip.getVisibility() != View.VISIBLE) {
            player.findViewById(R.id.player_view).performClick();
        }
        assertEquals(View.VISIBLE, clip.getVisibility());

        clip.performClick();
        Activity creation = Phone.follow();
        assertTrue(creation instanceof OZMomentCreationActivity);
        Phone.settle();
        View share = creation.findViewById(R.id.btn_share);
        // Without a caption the app asks first; back to add one.
        share.performClick();
        PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.btn_popup_cancel).performClick();
        ((EditText) creation.findViewById(R.id.caption)).setText("Top corner #derby");
        share.performClick();
        PopupWindow sharing = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sharing != confirm);
        sharing.getContentView().findViewById(R.id.alert_popup_button).performClick();
        assertTrue(Phone.until(creation::isFinishing));

        // The moment reached the backend, newest first among the video's moments.
        List<com.oz.api.data.Moment> moments = OZAPI2.getMomentsUsingUrl(OZAPI2.hostname + "videos/v-city-live/moments").getMoments();
        assertEquals(5, moments.size());
        assertEquals("Top corner #derby", moments.get(0).getCaption());
    }
}
