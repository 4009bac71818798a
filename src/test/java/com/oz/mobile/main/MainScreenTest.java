/*
 * Checks the main screen's navigation and session handling. There are four icon tabs, and the
 * toolbar title follows the selected page. Back steps one tab to the left, and on the first tab it
 * finishes the activity. A resume after the session token was cleared sends the user to the splash
 * screen. The second test builds the activity with a Robolectric controller so it can drive pause,
 * stop, restart and resume itself.
 */
package com.oz.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oz.api.OZDataSingleton2;
import com.oz.eon.OZSplashActivity;
import com.oz.host.Phone;
import com.oz.mobile.ui.OZMainActivity;
import com.oz.mobile.ui.list.OZActivityListView;
import com.oz.mobile.ui.list.OZHomeListView;
import com.oz.mobile.ui.list.OZProfileListView;
import com.oz.stubs.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The main tabbed screen the Facebook sign-up opens. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        backend = Phone.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void tabsSwitchPagesTheTitleFollowsAndBackStepsLeft() {
        Activity main = MainScreens.openMainAfterSignUp("ben@example.com", "kickoff77");
        ViewGroup tabs = MainScreens.tabs(main);
        // Each tab is a TextView whose top compound drawable (index 1 of left, top, right, bottom)
        // must be set.
        assertEquals(4, tabs.getChildCount());
        for (int i = 0; i < 4; i++) {
            // an icon above an empty title
            assertNotNull(((TextView) tabs.getChildAt(i)).getCompoundDrawables()[1]);
        }
        assertEquals("Home", MainScreens.title(main));
        assertTrue(MainScreens.page(main, 0) instanceof OZHomeListView);

        tabs.getChildAt(2).performClick();
        Phone.settle();
        assertEquals("Activity", MainScreens.title(main));
        assertTrue(MainScreens.page(main, 2) instanceof OZActivityListView);

        // Back from tab 2 lands on tab 1, not tab 0, so back moves one tab left instead of jumping
        // home.
        main.onBackPressed();
        Phone.settle();
        assertEquals(1, MainScreens.pager(main).getCurrentItem());
        assertEquals("Channels", MainScreens.title(main));
        // tabs 1 and 3 both show the profile, as the code's comment says
        assertTrue(MainScreens.page(main, 1) instanceof OZProfileListView);
        assertTrue(MainScreens.page(main, 3) instanceof OZProfileListView);

        main.onBackPressed();
        Phone.settle();
        assertEquals("Home", MainScreens.title(main));
        // A back press on the first tab finishes the activity, which isFinishing then reports.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void resumingWithoutASessionTokenGoesToTheSplash() {
        // This only puts the session in place; the controller below creates, starts and resumes
        // the main activity with setup().
        MainScreens.signedUp("ben@example.com", "kickoff77");
        ActivityController<OZMainActivity> controller = Robolectric.buildActivity(OZMainActivity.class,
                new Intent(Phone.app(), OZMainActivity.class)).setup();
        Phone.settle();
        // Stopping first and clearing the token before restart means the check can only happen on
        // the way back to the foreground.
        controller.pause().stop();
        // the token is gone while the user is away
        OZDataSingleton2.getInstance().setAccessToken(null);
        controller.restart().start().resume();

        // The resume starts the splash screen, and the main activity finishes itself.
        Intent next = Phone.waitForStartedActivity();
        assertEquals(OZSplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }
}
