/*
 * Drives the channel screen's tabs against a stub backend started per test, with the data
 * singleton cleared so no earlier test's channel or user carries over. Tests reach a tab's view
 * through Screen.page, wait on its texts, then check both what is shown and the exact request
 * strings the backend recorded. Paging is proven the same way each time: scroll to the end,
 * settle, and count the page requests. pickedInThePortal and scrollTo reach clubs from the portal
 * of clubs, and assertReadToTheEnd holds the paging check shared by browse and search.
 */
package com.oz.mobile.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.oz.eon.R;
import com.oz.host.Phone;
import com.oz.mobile.ui.OZRecentVideosActivity;
import com.oz.mobile.ui.OZSeriesActivity;
import com.oz.mobile.ui.OZStandingsFragment;
import com.oz.mobile.ui.list.OZChannelFeedListView;
import com.oz.mobile.ui.list.OZChannelNewsListView;
import com.oz.mobile.ui.list.OZChannelSearchFragment;
import com.oz.mobile.ui.list.OZChannelVideosListView;
import com.oz.mobile.player.OZPlayerActivity;
import com.oz.stubs.backend.BackendStub;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The channel screen's tabs and what they open. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTabsTest {

    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        backend = Phone.startBackend();
        com.oz.api.OZDataSingleton2.getInstance().clearData();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void withTheServerGoneARefreshShowsTheLoadingError() {
        Activity channel = Screen.channelScreen();
        // Stopping the server only after the screen has loaded means just the refresh below meets
        // a dead backend.
        backend.stop();
        OZChannelFeedListView feed = null;
        // Keeps the last feed fragment found; if none matched, feed stays null and onRefresh
        // throws, failing the test.
        for (Fragment fragment : ((FragmentActivity) channel).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OZChannelFeedListView) {
                feed = (OZChannelFeedListView) fragment;
            }
        }
        feed.onRefresh();
        assertTrue(Phone.until(() -> Screen.shows(channel, "Could not load")));
    }

    @Test
    public void homeAndNewsShowTheClubsCardsAndRecentlyAddedOpensItsList() {
        Activity channel = Screen.channelScreen();

        View home = Screen.page(channel, OZChannelFeedListView.class);
        assertTrue(Phone.texts(home).toString(), Phone.texts(home).contains("Now playing"));
        assertTrue(Phone.texts(home).contains("City FC v Harbor United"));
        View news = Screen.page(channel, OZChannelNewsListView.class);
        Phone.until(() -> Phone.texts(news).contains("Team news"));
        assertTrue(Phone.texts(news).toString(), Phone.texts(news).containsAll(java.util.Arrays.asList("New signing", "Team news")));

        // scrolled to its end, the home feed goes on with the club's moments, once
        RecyclerView feed = home.findViewById(R.id.recycler_list);
        // Six settled 3000-pixel scrolls reach the feed's end more than once; the count below must
        // still be one, so reaching the end again asks for no more moments.
        for (int i = 0; i < 6; i++) {
            feed.scrollBy(0, 3000);
            Phone.settle();
        }
        assertEquals(backend.getApiRequests().toString(), 1,
                backend.getApiRequests().stream().filter(r -> r.startsWith("GET channels/ch-city/moments")).count());

        // Harbor United's home has its recently added videos right under the first card, with their header
        Phone.tap(channel.findViewById(R.id.sidebar_pager), "Harbor United");
        // A one-element array lets the lambda store the header it found, since a lambda can only
        // capture effectively final locals.
        View[] header = new View[1];
        Phone.until(() -> (header[0] = recentlyAddedHeader(channel)) != null);
        header[0].performClick();
        Activity recent = Phone.follow();
        assertTrue(recent instanceof OZRecentVideosActivity);
        Phone.until(() -> Screen.shows(recent, "The 1998 cup final"));
        assertTrue(Phone.texts(recent).toString(), Screen.shows(recent, "The 1998 cup final"));
    }

    /**
     * Scrolls each feed fragment's list to position 3 so the rows under the first card get bound,
     * then returns the recently added header only once it exists and is visible; null tells the
     * caller's until loop to try again.
     */
    private static View recentlyAddedHeader(Activity channel) {
        for (androidx.fragment.app.Fragment fragment
                : ((androidx.fragment.app.FragmentActivity) channel).getSupportFragmentManager().getFragments()) {
            // A fragment whose view is not created yet is skipped rather than dereferenced.
            if (fragment instanceof OZChannelFeedListView && fragment.getView() != null) {
                ((RecyclerView) fragment.getView().findViewById(R.id.recycler_list)).scrollToPosition(3);
                View header = fragment.getView().findViewById(R.id.recent_videos_header);
                if (header != null && header.getVisibility() == View.VISIBLE) {
                    return header;
                }
            }
        }
        return null;
    }

    @Test
    public void browseOrdersByTheChosenOrderAndACollectionOpensItsEpisodes() {
        Activity channel = Screen.channelScreen();
        View browse = Screen.page(channel, OZChannelVideosListView.class);
        Phone.until(() -> Phone.texts(browse).contains("Season highlights"));

        Screen.tapCard(browse, "Season highlights");
        // The started intent's class is checked first, then the same intent is opened to show the
        // episodes.
        Intent series = Screen.started();
        assertEquals(OZSeriesActivity.class.getName(), series.getComponent().getClassName());
        Activity episodes = Phone.open(series);
        Phone.until(() -> Screen.shows(episodes, "City FC 3-1 Rovers"));
        assertTrue(Phone.texts(episodes).toString(), Screen.shows(episodes, "City FC 0-0 Athletic"));
        Phone.tap(episodes, "City FC 3-1 Rovers");
        Intent player = Phone.waitForStartedActivity();
        assertEquals(OZPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The id comes from the tapped episode, City FC 3-1 Rovers.
        assertEquals("v-city-1", ((com.oz.api.data.Video) player.getParcelableExtra("VIDEO")).getId());

        // Picking A to Z must send the order as a query parameter, which the backend records after
        // the path as {order=alphabetical}.
        Phone.tap(browse, "Order by");
        Phone.tap(browse, "A to Z");
        Phone.until(() -> backend.getApiRequests().contains("GET channels/ch-city/videos-collections {order=alphabetical}"));
        assertTrue(backend.getApiRequests().toString(),
                backend.getApiRequests().contains("GET channels/ch-city/videos-collections {order=alphabetical}"));
        Phone.until(() -> Phone.texts(browse).contains("City FC v Athletic"));
        assertEquals(Phone.texts(browse).toString(), "City FC v Athletic", Phone.texts(browse).get(0));

    }


    @Test
    public void searchShowsResultsOrNoResultsAndStandingsShowTheTable() {
        Activity channel = Screen.channelScreen();
        Phone.tap(channel.findViewById(R.id.navigation_tabs), "Search");
        Phone.settle();
        View search = Screen.page(channel, OZChannelSearchFragment.class);
        EditText field = search.findViewById(R.id.channel_search_field);

        // IME_ACTION_SEARCH stands for the keyboard's search key, which submits the field's query.
        field.setText("derby");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Phone.until(() -> Phone.texts(search).contains("The coach on the derby"));
        assertTrue(Phone.texts(search).toString(), Phone.texts(search).contains("The coach on the derby"));
        field.setText("curling");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waiting for the old result to vanish keeps the empty-results check from reading the
        // screen before the second search has answered.
        Phone.until(() -> !Phone.texts(search).contains("The coach on the derby"));
        assertTrue(Phone.texts(search).toString(), Phone.texts(search).contains("Try another search."));

        View standings = Screen.page(channel, OZStandingsFragment.class);
        // The table is read once with no wait, so the standings must already be shown when the
        // page is reached.
        java.util.List<String> table = Phone.texts(standings);
        assertTrue(table.toString(), table.containsAll(java.util.Arrays.asList("Pts", "City FC", "46", "Rovers", "26")));
    }

    @Test
    public void aClubWithNothingYetShowsItsEmptyHomeFeed() {
        View home = Screen.page(pickedInThePortal("City FC Academy"), OZChannelFeedListView.class);
        Phone.until(() -> Phone.texts(home).contains("Nothing here yet."));
        assertTrue(Phone.texts(home).toString(), Phone.texts(home).contains("Nothing here yet."));
    }

    @Test
    public void browseAppendsTheNextPageAtTheListsEndAndAsksNoMoreAfterTheLast() {
        View browse = Screen.page(pickedInThePortal("Arena TV"), OZChannelVideosListView.class);
        Phone.until(() -> Phone.texts(browse).contains("Arena TV tonight"));

        // Arena TV's collections span two pages: 22 rows in all, with only page 2 asked for.
        assertReadToTheEnd(browse.findViewById(android.R.id.list), 22, "GET channels/ch-arena/videos-collections {order=latest, page=2}");
    }

    @Test
    public void searchAppendsTheNextPageOfResultsAndAsksNoMoreAfterTheLast() {
        Activity channel = pickedInThePortal("Arena TV");
        Phone.tap(channel.findViewById(R.id.navigation_tabs), "Search");
        View search = Screen.page(channel, OZChannelSearchFragment.class);
        EditText field = search.findViewById(R.id.channel_search_field);
        field.setText("replay");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Phone.until(() -> Phone.texts(search).contains("Arena replay 2"));

        // The replays found by search make 21 rows, and the query is kept on the page 2 request.
        assertReadToTheEnd(search.findViewById(android.R.id.list), 21, "GET channels/ch-arena/videos-collections {query=replay, page=2}");
    }

    /** The club's screen, picked in the portal of clubs. */
    private static Activity pickedInThePortal(String club) {
        // The portal list is scrolled until the club's name shows, then tapped; the Search tab
        // showing is taken as the club's screen being ready.
        Activity portal = Phone.portal();
        scrollTo(portal.findViewById(R.id.club_list), club);
        Phone.tap(portal, club);
        Activity channel = Phone.follow();
        Phone.until(() -> Screen.shows(channel, "Search"));
        return channel;
    }

    /** Scrolls the list as a finger would until the text shows. */
    private static void scrollTo(ListView list, String text) {
        // Each poll scrolls 600 pixels further before checking, so the list keeps moving until the
        // text is among its shown texts.
        Phone.until(() -> {
            list.scrollListBy(600);
            return Phone.texts(list).contains(text);
        });
    }

    /**
     * Scrolls to Arena TV's last replay and on past the list's end: the list holds that many rows,
     * and its second page was the only one asked for.
     */
    private void assertReadToTheEnd(ListView list, int rows, String secondPage) {
        // After the last replay shows, three more settled 2000-pixel scrolls give any further page
        // request a chance to be sent.
        scrollTo(list, "Arena replay 22");
        for (int i = 0; i < 3; i++) {
            list.scrollListBy(2000);
            Phone.settle();
        }
        // Header and footer views are subtracted so only data rows count.
        assertEquals(rows, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Only requests carrying page= are kept, leaving out the first page; the list must equal
        // exactly the second page, so a repeat or a page 3 fails.
        assertEquals(backend.getApiRequests().toString(), List.of(secondPage), backend.getApiRequests().stream()
                .filter(r -> r.startsWith("GET channels/ch-arena/videos-collections") && r.contains("page="))
                .collect(java.util.stream.Collectors.toList()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the drawer's club list is laid out
    public void aboutFromSettingsShowsTheClubAndPlaysItsShowcaseMuted() {
        Activity channel = Screen.channelScreen();
        // switched in the drawer to Arena TV
        Phone.tap(channel.findViewById(R.id.sidebar_pager), "Arena TV");
        // Waiting on the singleton's channel makes sure the switch is done before Settings opens,
        // so About shows Arena TV.
        Phone.until(() -> "ch-arena".equals(com.oz.api.OZDataSingleton2.getInstance().getChannel().getId()));
        channel.findViewById(R.id.footer_settings).performClick();
        Activity settings = Phone.follow();
        // The About row may not exist right after Settings opens, hence the wait for the view
        // before clicking.
        Phone.until(() -> settings.findViewById(R.id.application_about) != null);
        settings.findViewById(R.id.application_about).performClick();
        Activity about = Phone.follow();

        Phone.until(() -> Screen.shows(about, "Live sport, day and night"));
        assertTrue(Phone.texts(about).toString(), Screen.shows(about, "Live sport, day and night"));
        assertTrue(Screen.shows(about, "Round-the-clock sports television."));
        // The showcase video is asked for under the current channel, ch-arena.
        Phone.until(() -> backend.getApiRequests().contains("GET channels/ch-arena/showcase-video"));
        assertTrue(backend.getApiRequests().contains("GET channels/ch-arena/showcase-video"));
        com.google.android.exoplayer2.ui.PlayerView player = about.findViewById(R.id.player_view_about);
        Phone.until(() -> player.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, player.getVisibility());
        // Volume exactly 0, with no tolerance, is the muted check.
        assertEquals(0f, player.getPlayer().getVolume(), 0f);
    }
}
