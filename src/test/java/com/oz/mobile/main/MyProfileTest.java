/*
 * Opens the sidebar activity on its Profile fragment the way the channel drawer does, for an
 * account with more moments than one page. It checks the header texts, the newest moment and that
 * scrolling to the end adds one more item. The extra moments are posted through the API client
 * under the account's token before the sign-in.
 */
package com.oz.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.eon.R;
import com.oz.host.Phone;
import com.oz.mobile.ui.OZSidebarActivity;
import com.oz.stubs.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** My profile, as the channel drawer's Profile opens it. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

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
    public void showsMyHeaderAndMyMomentsPagingOn() {
        // Ada has twelve moments in the seed; nine more make a second page
        OZDataSingleton2.getInstance().setAccessToken(OZAPI2.createAccessToken("ada@example.com", "goal2026"));
        // The seed's 12 plus these 9 make 21 moments; with 20 on the first page, one is left for
        // the second, hence firstPage + 1 below.
        for (int i = 1; i <= 9; i++) {
            // The captions run from Replay 1 to Replay 9; Replay 9 is posted last and is expected
            // on the first page.
            OZAPI2.postCreatedMoment(1000 * i, null, "ch-city", "v-city-1", 8000, "Replay " + i, null, null, null);
        }
        MainScreens.signedUp("ada@example.com", "goal2026");
        // as the channel drawer's Profile starts it (OZChannelActivity.startSidebarActivity)
        Intent intent = new Intent(Phone.app(), OZSidebarActivity.class);
        // The extra names the fragment to show; it is then found under the tag defaultFragmentTag.
        intent.putExtra("FRAGMENT_TO_OPEN", "Profile");
        Activity sidebar = Phone.open(intent);
        assertEquals("Profile", MainScreens.title(sidebar));

        RecyclerView list = MainScreens.fragment(sidebar, "defaultFragmentTag").getView().findViewById(R.id.recycler_list);
        Phone.until(() -> list.getChildCount() > 1);
        List<String> texts = Phone.texts(list);
        // The list's texts are the failure message, so a miss shows what was on screen.
        assertTrue(texts.toString(), texts.containsAll(List.of("Ada Lind", "@adalind", "My moments", "Replay 9")));
        int firstPage = list.getAdapter().getItemCount();

        list.scrollBy(0, 100000);
        assertTrue(Phone.until(() -> list.getAdapter().getItemCount() == firstPage + 1));
    }
}
