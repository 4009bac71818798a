/*
 * Tests the home feed on the main screen's first tab against a backend made for each test. A
 * signed-in account's feed shows a followed channel's moments. A refresh requests the feed again
 * without changing the item count, and scrolling to the end loads the next page. A newly
 * registered account gets an empty-feed message whose button switches the pager to the channels
 * tab. countOf counts logged backend requests by prefix so a test can wait for a particular call.
 */
package com.oz.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.OZAPI2;
import com.oz.eon.R;
import com.oz.host.Phone;
import com.oz.mobile.ui.list.OZHomeListView;
import com.oz.stubs.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The home feed, the main screen's first tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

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
    public void showsTheFollowedChannelsMomentsRefreshesAndPagesOn() {
        Activity main = MainScreens.openMainAfterSignUp("ben@example.com", "kickoff77");
        // The cast holds because page 0 of the main pager is the home list fragment.
        OZHomeListView home = (OZHomeListView) MainScreens.page(main, 0);
        RecyclerView list = home.getView().findViewById(R.id.recycler_list);
        Phone.until(() -> list.getAdapter().getItemCount() > 1);
        // Ben follows City: its newest moment, Ada's, comes first
        List<String> texts = Phone.texts(list);
        assertTrue(texts.toString(), texts.contains("Half-time"));
        assertTrue(texts.contains("Ada Lind"));
        int firstPage = list.getAdapter().getItemCount();

        // onRefresh is called directly, as a pull would. The wait is for a second feed request
        // (first load plus refresh), and the settle lets its answer be applied before the count is
        // compared.
        home.onRefresh();
        Phone.until(() -> countOf(backend.getApiRequests(), "GET users/me/feed") == 2);
        Phone.settle();
        assertEquals(firstPage, list.getAdapter().getItemCount());

        // the end of the first twenty cards loads the other two of City's twenty-two moments
        list.scrollBy(0, 100000);
        // City has 22 moments and the first page shows 20, so the next page must add exactly 2.
        assertTrue(Phone.until(() -> list.getAdapter().getItemCount() == firstPage + 2));
    }

    @Test
    public void anEmptyFeedOffersToBrowseChannelsWhichOpensTheChannelsTab() {
        // A fresh account follows nothing, so its feed comes back empty.
        OZAPI2.registerUser("new@example.com", "newpass77", "2026-12-17T10:00:00.000Z");
        Activity main = MainScreens.openMainAfterSignUp("new@example.com", "newpass77");
        View page = MainScreens.page(main, 0).getView();
        Phone.until(() -> Phone.texts(page).contains("Your feed is empty"));
        assertTrue(Phone.texts(page).contains("Browse channels"));

        page.findViewById(R.id.empty_home_btn).performClick();
        Phone.settle();
        // The button selects pager item 1, and the toolbar title follows the selection.
        assertEquals(1, MainScreens.pager(main).getCurrentItem());
        assertEquals("Channels", MainScreens.title(main));
    }

    /**
     * Counts the requests that start with the prefix; an empty log gives 0.
     */
    private static int countOf(List<String> requests, String prefix) {
        int n = 0;
        for (String request : requests) {
            if (request.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }
}
