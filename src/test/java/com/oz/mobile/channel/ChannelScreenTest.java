package com.oz.mobile.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.oz.api.OZDataSingleton2;
import com.oz.eon.R;
import com.oz.host.Phone;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.ui.OZLoginActivity;
import com.oz.mobile.ui.OZPortalActivity;
import com.oz.mobile.ui.OZSidebarActivity;
import com.oz.stubs.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

/** The channel screen, its drawer and the portal of clubs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelScreenTest {

    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        backend = Phone.startBackend();
        // a new process: no one signed in yet
        com.oz.api.OZDataSingleton2.getInstance().clearData();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void signedInStartShowsTheClubWithItsTabsAndTutorial() {
        Activity channel = Screen.channelScreen("ben@example.com", "kickoff77");

        assertTrue(channel instanceof OZChannelActivity);
        for (String tab : new String[]{"Home", "News", "Browse", "Schedule", "Standings", "Search"}) {
            assertTrue(tab, Screen.shows(channel, tab));
        }
        // the brand-colour splash names the club, then slides away
        assertEquals(View.VISIBLE, channel.findViewById(R.id.splash_background).getVisibility());
        Phone.until(() -> channel.findViewById(R.id.splash_background).getVisibility() == View.GONE);
        assertEquals(View.GONE, channel.findViewById(R.id.splash_background).getVisibility());
        // the first visit's tutorial, dismissed with its button
        Phone.tap(channel, "Got it");
        assertFalse(Screen.shows(channel, "Got it"));
        // the user is read again on resume, and a signed-in user has no sign-in item
        long userReads = backend.getApiRequests().stream().filter(r -> r.startsWith("GET users/me")).count();
        assertTrue(userReads >= 2);
        View bar = channel.getWindow().getDecorView();
        assertFalse(Screen.menuItem(bar, R.id.login).isVisible());
        // the Cast button is on the bar; its provider shows it once a Cast device is found (none here)
        assertTrue(Screen.menuItem(bar, R.id.media_route_menu_item).getActionView() instanceof androidx.mediarouter.app.MediaRouteButton);
    }

    @Test
    public void drawerSwitchesTheClubAndOpensProfileAndSettings() {
        Activity channel = Screen.channelScreen();
        View clubs = channel.findViewById(R.id.sidebar_pager);

        // the Clubs tab lists every club of channel_list with its plan's monthly price (none bought yet)
        String[][] prices = {{"City FC", "€9.99"}, {"Harbor United", "€4.99"}, {"Arena TV", "€6.99"}};
        for (String[] club : prices) {
            TextView price = Screen.row(clubs, club[0]).findViewById(R.id.channel_deck_price);
            assertEquals(club[0], club[1], price.getText().toString());
        }
        Phone.tap(clubs, "Arena TV");

        Phone.until(() -> backend.getApiRequests().contains("PATCH users/me {\"lastVisitedChannelId\":\"ch-arena\"}"));
        assertTrue(backend.getApiRequests().toString(),
                backend.getApiRequests().contains("PATCH users/me {\"lastVisitedChannelId\":\"ch-arena\"}"));
        assertEquals("ch-arena", OZDataSingleton2.getInstance().getChannel().getId());

        channel.findViewById(R.id.footer_profile).performClick();
        Intent profile = Screen.started();
        assertEquals(OZSidebarActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("Profile", profile.getStringExtra("FRAGMENT_TO_OPEN"));
        channel.findViewById(R.id.footer_settings).performClick();
        assertEquals("Settings", Screen.started().getStringExtra("FRAGMENT_TO_OPEN"));
        // Sign out: the saved token goes and the start screen comes back
        channel.findViewById(R.id.footer_logout).performClick();
        assertEquals(com.oz.eon.OZSplashActivity.class.getName(), Screen.started().getComponent().getClassName());
        assertEquals(null, com.oz.mobile.util.Prefs.get().getAccessToken());
    }

    @Test
    public void guestPicksAClubInThePortalAndSignsInFromTheMenu() {
        Activity portal = Phone.portal();
        Phone.tap(portal, "Harbor United");
        Activity channel = Phone.follow();
        assertTrue(channel instanceof OZChannelActivity);
        Phone.until(() -> Screen.shows(channel, "Search"));

        MenuItem login = Screen.menuItem(channel.getWindow().getDecorView(), R.id.login);
        assertTrue(login.isVisible());
        login.getActionView().findViewById(R.id.login_text).performClick();
        assertEquals(OZLoginActivity.class.getName(), Screen.started().getComponent().getClassName());

        // a guest has no drawer: the burger opens the portal of clubs again
        channel.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(OZPortalActivity.class.getName(), Screen.started().getComponent().getClassName());
    }
}
