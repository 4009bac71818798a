/*
 * Checks that the author's name on a home feed card starts another user's profile screen. It then
 * opens that screen and checks the title, the header and moment texts, and that the backend
 * received a request for that user's moments.
 */
package com.oz.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.oz.eon.R;
import com.oz.host.Phone;
import com.oz.mobile.ui.OZProfileActivity;
import com.oz.stubs.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Another user's profile, from the author on a feed card. */
@RunWith(RobolectricTestRunner.class)
public class OtherProfileTest {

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
    public void aCardsAuthorOpensTheirProfileWithTheirMoments() {
        Activity main = MainScreens.openMainAfterSignUp("ben@example.com", "kickoff77");
        RecyclerView home = MainScreens.page(main, 0).getView().findViewById(R.id.recycler_list);
        Phone.until(() -> Phone.texts(home).contains("Half-time"));
        // the newest card of Ben's feed is Ada's
        for (int i = 0; i < home.getChildCount(); i++) {
            if (Phone.texts(home.getChildAt(i)).contains("Half-time")) {
                home.getChildAt(i).findViewById(R.id.footer_user_name).performClick();
            }
        }
        Intent started = Phone.waitForStartedActivity();
        assertEquals(OZProfileActivity.class.getName(), started.getComponent().getClassName());

        // The captured intent is now started for real, so the profile activity can be inspected.
        Activity profile = Phone.open(started);
        assertEquals("@adalind", MainScreens.title(profile));
                // The test waits for the moments heading, which shows only once the moments have
                // loaded after the header.
                Phone.until(() -> Phone.texts(profile).contains("@adalind's Moments"));
        List<String> texts = Phone.texts(profile);
        assertTrue(texts.toString(), texts.containsAll(List.of("Ada Lind", "@adalind", "Half-time")));
        // The request log is matched by prefix, as paging parameters may follow the path.
        assertTrue(backend.getApiRequests().toString(), backend.getApiRequests().stream().anyMatch(r -> r.startsWith("GET users/u-ada/moments")));
    }
}
