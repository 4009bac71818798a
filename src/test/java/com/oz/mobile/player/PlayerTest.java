package com.oz.mobile.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.oz.api.OZAPI2;
import com.oz.eon.R;
import com.oz.host.Phone;
import com.oz.host.StandInCodecs;
import com.oz.mobile.ExpandedControlsActivity;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.ui.OZCommentActivity;
import com.oz.mobile.ui.OZProfileActivity;
import com.oz.stubs.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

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

    /** Signed in, the channel screen, Play on the "Now playing" card; the player once it plays. */
    private Activity playNowPlayingCard() {
        Activity player = open(nowPlayingCard());
        assertPlays(player);
        return player;
    }

    /** Waits until the player plays: its state view reads ready, to play when ready. */
    private static void assertPlays(Activity player) {
        TextView state = player.findViewById(R.id.player_state_view);
        assertTrue(state.getText().toString(), Phone.until(() -> state.getText().toString().equals("playWhenReady=true, playbackState=ready")));
    }

    /** Signed in, the channel screen; its "Now playing" card. */
    private View nowPlayingCard() {
        Phone.signedIn("ada@example.com", "goal2026");
        Phone.launch();
        Activity channel = Phone.follow();
        Phone.settle();
        return channel.findViewById(R.id.card);
    }

    /**
     * A tap on the view; the player screen, which comes up after the stream URL was answered, as
     * from a backend that answers at once.
     */
    private static Activity open(View view) {
        click(view);
        Intent player = Phone.waitForStartedActivity();
        answered();
        return org.robolectric.Robolectric.buildActivity(OZPlayerActivity.class, player).setup().get();
    }

    /** A tap on the view, or on the parent that takes it. */
    private static void click(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Waits, without running the main loop, until the playback thread has the stream URL's answer. */
    private static void answered() {
        long end = System.currentTimeMillis() + 10000;
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof com.oz.mobile.task.OZPlaybackThread)
                && System.currentTimeMillis() < end) {
            java.util.concurrent.locks.LockSupport.parkNanos(20_000_000);
        }
    }

    /** Back from the player: the system pauses and stops it. */
    private static void back(Activity player) {
        player.onBackPressed();
        ReflectionHelpers.callInstanceMethod(Activity.class, player, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, player, "performStop",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "back"));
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
        // Not on Wi-Fi: the profile closest to 1000 kbps, from the newest segment of the live stream,
        // which the app finds in the live playlist it reads itself (without the stream's cookie).
        assertTrue(backend.getHlsRequests().toString(), backend.getHlsRequests().stream()
                .anyMatch(r -> r.startsWith("hls/live/city-live/800/index.m3u8?token=") && r.endsWith(" token=null")));
        String live = request("&offset=1 token=");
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
    public void theClipIconCreatesAMomentThatAppearsUnderThePlayer() throws Exception {
        // The user's private realtime channel tells the player of new moments.
        Phone.startRealtime(backend);
        Activity player = playNowPlayingCard();
        // The clip icon shows with the video's controls; a tap on the video brings them up.
        View clip = player.findViewById(R.id.player_moment_icon);
        if (clip.getVisibility() != View.VISIBLE) {
            player.findViewById(R.id.player_view).performClick();
        }
        assertEquals(View.VISIBLE, clip.getVisibility());

        clip.performClick();
        Intent next = Phone.waitForStartedActivity();
        assertEquals(OZMomentCreationActivity.class.getName(), next.getComponent().getClassName());
        // The phone turns on the creation screen.
        Activity creation = Phone.openAndTurn(next);
        assertEquals(View.GONE, creation.findViewById(R.id.moment_error).getVisibility());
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
        ListView list = player.findViewById(android.R.id.list);
        assertNotNull(Phone.texts(player).toString(), momentRow(list, "Top corner #derby"));
    }

    /** The row of the moments list under the player that shows the caption, once scrolled to it. */
    private View momentRow(ListView list, String caption) {
        for (int position = list.getHeaderViewsCount(); position < list.getCount(); position++) {
            list.setSelection(position);
            Phone.settle();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.footer_caption_text);
                if (text != null && text.getText().toString().contains(caption)) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    private String startedActivity() {
        Intent next = Phone.waitForStartedActivity();
        return next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    /** The video view's player got the file ready, as a phone's media player would. */
    private static MediaPlayer prepared(VideoView video, String url) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(8000, 0));
        MediaPlayer media = new MediaPlayer();
        try {
            media.setDataSource(url);
            media.prepare();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        shadowOf(video).getOnPreparedListener().onPrepared(media);
        return media;
    }

    @Test
    public void theMomentsUnderThePlayerArePlayedLikedCommentedSharedAndOpened() {
        Activity player = playNowPlayingCard();
        ListView list = player.findViewById(android.R.id.list);
        assertTrue(Phone.until(() -> list.getAdapter().getCount() >= list.getHeaderViewsCount() + 4));
        View row = momentRow(list, "Kick-off #derby");
        assertNotNull(Phone.texts(player).toString(), row);

        // A tap on the moment's picture plays its clip in place.
        View play = row.findViewById(R.id.play_moment);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        VideoView video = row.findViewById(R.id.preview_video);
        assertEquals(View.GONE, play.getVisibility());
        String clip = OZAPI2.getMomentsUsingUrl(OZAPI2.hostname + "videos/v-city-live/moments").getMoments().stream()
                .filter(m -> m.getId().equals("m-9")).findFirst().get().getVideoFileUrlLandscape();
        assertEquals(clip, shadowOf(video).getVideoURIString());
        assertTrue(prepared(video, clip).isPlaying());
        assertEquals(View.VISIBLE, row.findViewById(R.id.moment_countdown_box).getVisibility());

        row.findViewById(R.id.like_box).performClick();
        assertEquals("1", ((TextView) row.findViewById(R.id.like_text)).getText().toString());
        assertTrue(Phone.until(() -> OZAPI2.getMomentsUsingUrl(OZAPI2.hostname + "videos/v-city-live/moments").getMoments()
                .stream().anyMatch(m -> m.getId().equals("m-9") && m.getMeta().getNumberOfLikes() == 1)));

        row.findViewById(R.id.comment_box).performClick();
        assertEquals(OZCommentActivity.class.getName(), startedActivity());
        row.findViewById(R.id.footer_user_name).performClick();
        assertEquals(OZProfileActivity.class.getName(), startedActivity());
        row.findViewById(R.id.card_logo_box).performClick();
        assertEquals(OZChannelActivity.class.getName(), startedActivity());

        // Share: the chooser lists the apps that take text; the one picked gets the moment's link.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = "com.example.chat";
        app.activityInfo.name = "com.example.chat.Share";
        shadowOf(player.getPackageManager()).addResolveInfoForIntent(send, app);
        row.findViewById(R.id.share_box).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent shared = Phone.waitForStartedActivity();
        assertEquals("com.example.chat", shared.getPackage());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT), shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("/moment/m-9"));
    }

    @Test
    public void playOnTheScheduleSlotOnNowPlaysItsStream() {
        Activity player = open(slotCard("City FC v Harbor United"));

        assertPlays(player);
        assertNotNull(backend.getHlsRequests().toString(), request("hls/live/city-live/800/segment"));
    }

    @Test
    public void aSlotNotStartedYetOpensThePlayerWithoutAStream() {
        // Play on the schedule's next match, which has not started yet.
        slotCard("City FC v Athletic").performClick();
        Activity player = Phone.follow();

        // A slot that has not started is shown without asking for its stream, and nothing plays.
        Phone.settle();
        assertFalse(backend.getApiRequests().toString(), backend.getApiRequests().contains("GET slots/s-city-next/streamUrl"));
        TextView state = player.findViewById(R.id.player_state_view);
        assertFalse(state.getText().toString().contains("playbackState=ready"));
        assertTrue(Phone.texts(player).contains("City FC v Athletic"));
    }

    /** Signed in, the channel screen; the card of the schedule's slot with this title. */
    private View slotCard(String title) {
        Phone.signedIn("ada@example.com", "goal2026");
        Phone.launch();
        Activity channel = Phone.follow();
        Phone.settle();
        View schedule = null;
        for (androidx.fragment.app.Fragment page : ((androidx.fragment.app.FragmentActivity) channel).getSupportFragmentManager().getFragments()) {
            if (page instanceof com.oz.mobile.ui.list.OZChannelScheduleListView) {
                schedule = page.getView();
            }
        }
        androidx.recyclerview.widget.RecyclerView slots = schedule.findViewById(R.id.recycler_list);
        View[] card = new View[1];
        assertTrue(Phone.until(() -> {
            for (int i = 0; i < slots.getChildCount(); i++) {
                View row = slots.getChildAt(i);
                if (shows(row, title)) {
                    card[0] = row.findViewById(R.id.card);
                    return true;
                }
            }
            slots.scrollBy(0, 300);
            return false;
        }));
        return card[0];
    }

    /** Signed in, the channel's Browse page, the collection's card; its episodes. */
    private Activity openCollection(String collection) {
        Phone.signedIn("ada@example.com", "goal2026");
        Phone.launch();
        Activity channel = Phone.follow();
        View browse = null;
        for (androidx.fragment.app.Fragment page : ((androidx.fragment.app.FragmentActivity) channel).getSupportFragmentManager().getFragments()) {
            if (page instanceof com.oz.mobile.ui.list.OZChannelVideosListView) {
                browse = page.getView();
            }
        }
        View row = shown(browse, collection);
        while (!(row.getParent() instanceof android.widget.AdapterView || row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.card).performClick();
        return Phone.follow();
    }

    /** A tap on the episode's title; the player. */
    private Activity play(Activity episodes, String title) {
        return open(shown(episodes.getWindow().getDecorView(), title));
    }

    /** The text once it shows, scrolling the list down to it. */
    private static TextView shown(View root, String text) {
        assertTrue(Phone.texts(root).toString(), Phone.until(() -> {
            if (Phone.text(root, text) != null) {
                return true;
            }
            if (list(root) != null) {
                ((ListView) list(root)).scrollListBy(300);
            }
            return false;
        }));
        return Phone.text(root, text);
    }

    private static View list(View view) {
        if (view instanceof ListView) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = list(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aVideoStartsWhereTheUserStoppedWatchingAndGoesOnThereAfterLeavingTheApp() {
        Activity player = play(openCollection("Season highlights"), "City FC 0-0 Athletic");
        assertPlays(player);

        // The backend keeps where Ada stopped watching (2:00): playback goes on from the segment of 2:00.
        assertNotNull(backend.getHlsRequests().toString(), request("v-city-2/800/segment20.ts"));
        assertNull(backend.getHlsRequests().toString(), request("v-city-2/800/segment1.ts"));

        // She leaves the app and comes back: the video goes on from where it was.
        int before = backend.getHlsRequests().size();
        // The system pauses and stops the screen, then restarts and resumes it.
        ReflectionHelpers.callInstanceMethod(Activity.class, player, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, player, "performStop",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "home"));
        Phone.settle();
        ReflectionHelpers.callInstanceMethod(Activity.class, player, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "back"));
        assertTrue(backend.getHlsRequests().toString(), Phone.until(() -> backend.getHlsRequests().subList(before, backend.getHlsRequests().size())
                .stream().anyMatch(r -> r.startsWith("hls/vod/v-city-2/800/segment21.ts"))));
        List<String> again = backend.getHlsRequests().subList(before, backend.getHlsRequests().size());
        assertFalse(again.toString(), again.stream().anyMatch(r -> r.startsWith("hls/vod/v-city-2/800/segment1.ts")));
        assertPlays(player);
    }

    @Test
    public void aVideoThatCantPlayShowsWhy() {
        Activity episodes = openCollection("Interviews");

        // Shown only in Great Britain; Ada's account is in Poland.
        Activity abroad = play(episodes, "Away fans abroad");
        assertTrue(Phone.texts(abroad).contains("This video is not available in your country."));
        assertEquals(View.VISIBLE, abroad.findViewById(R.id.geo_blocked_lock).getVisibility());
        // Published until ten hours ago.
        Activity expired = play(episodes, "Pre-season friendly");
        assertTrue(Phone.texts(expired).contains("Your access to this video has expired."));
        // For the club's members, which Ada is not; it is not sold in the app.
        Activity members = play(episodes, "The members' evening");
        assertTrue(Phone.texts(members).contains("You do not have access to this video."));
        assertEquals(View.GONE, members.findViewById(R.id.rl_iap).getVisibility());
    }

    @Test
    public void aVideoWithoutAStreamShowsThePlaybackError() {
        Activity episodes = openCollection("Interviews");
        // Another interview played first, then back to the list.
        Activity first = play(episodes, "The coach on the derby");
        assertPlays(first);
        back(first);
        int played = backend.getHlsRequests().size();
        Activity player = play(episodes, "The captain's farewell");

        // Its upload never became a stream: the backend gives no stream URL, and the player says so.
        assertTrue(Phone.until(() -> player.findViewById(R.id.error).getVisibility() == View.VISIBLE));
        assertEquals("Playback error", ((TextView) player.findViewById(R.id.error_message_title)).getText().toString());
        assertTrue(backend.getApiRequests().contains("GET channels/ch-city/videos/v-city-5/streamUrl"));
        // Nor does it play the interview before it again.
        assertEquals(backend.getHlsRequests().toString(), played, backend.getHlsRequests().size());
    }

    @Test
    public void theAnswerForAPlayerClosedBeforeItCameIsNotPlayedInTheNextOne() {
        Activity episodes = openCollection("Season highlights");
        View decor = episodes.getWindow().getDecorView();
        // On a slow network the first video's player is closed before its stream URL comes.
        backend.holdAnswers();
        click(shown(decor, "City FC 3-1 Rovers"));
        back(Phone.follow());
        backend.releaseAnswers();
        answered();
        // The second video's player is up before its own answer.
        backend.holdAnswers();
        click(shown(decor, "City FC 0-0 Athletic"));
        Activity player = Phone.follow();
        Phone.settle();
        backend.releaseAnswers();

        assertPlays(player);
        assertNotNull(backend.getHlsRequests().toString(), request("v-city-2/"));
        assertNull(backend.getHlsRequests().toString(), request("v-city-1/"));
    }

    @Test
    public void theNetworkGoneBeforeTheStreamLoadsShowsThePlayerError() {
        View card = nowPlayingCard();
        // The player screen comes up before the stream URL arrives (answers held), as on a slow network.
        backend.holdAnswers();
        card.performClick();
        Activity player = Phone.follow();

        // The stream URL is answered; then the phone's network goes away before the player loads the stream.
        backend.releaseAnswers();
        answered();
        backend.stop();

        assertTrue(Phone.until(() -> player.findViewById(R.id.error).getVisibility() == View.VISIBLE));
        assertEquals("Playback error", ((TextView) player.findViewById(R.id.error_message_title)).getText().toString());
        assertEquals(View.GONE, player.findViewById(R.id.player_view).getVisibility());
        assertTrue(backend.getApiRequests().contains("GET slots/s-city-live/streamUrl"));
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
