/*
 * Tests the main screen's third tab, the notification list, against a backend that each test
 * starts fresh. One test seeds extra comment notifications through the API client, then signs in
 * as the recipient and opens the tab. It pages the list by scrolling and checks what the
 * description box and the avatar of a notification start. The other test checks that a follow
 * notification starts nothing. MainScreens supplies the sign-in and the tab and page lookups;
 * Phone supplies the waiting, text gathering and started-intent capture.
 */
package com.oz.mobile.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Moment;
import com.oz.api.data.User;
import com.oz.eon.R;
import com.oz.host.Phone;
import com.oz.mobile.ui.OZCommentActivity;
import com.oz.mobile.ui.OZProfileActivity;
import com.oz.stubs.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The user's notifications, the main screen's third tab. */
@RunWith(RobolectricTestRunner.class)
public class ActivityListTest {

    /**
     * The backend the app and the direct API calls talk to; setUp makes a new one for each test
     * and tearDown stops it.
     */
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
    public void listsNotificationsPagesOnAndATapOpensTheMomentsComments() {
        // Ada comments on Ben's moments twenty times: with the seed's two, twenty-two notifications for Ben
        OZDataSingleton2.getInstance().setAccessToken(OZAPI2.createAccessToken("ada@example.com", "goal2026"));
        // The token set just above makes these twenty comments come from the commenting account.
        // With the seed's two, that is 22 notifications, of which paging expects two to come after
        // the first page.
        for (int i = 1; i <= 20; i++) {
            OZAPI2.postCommentOnMoment("m-3", "Nice one " + i);
        }
        // This sign-in replaces the seeding token in the session, so the list shown is the
        // recipient's.
        Activity main = MainScreens.openMainAfterSignUp("ben@example.com", "kickoff77");
        // Child 2 of the tab strip is the third tab; page(main, 2) then gets its fragment through
        // the pager's adapter.
        MainScreens.tabs(main).getChildAt(2).performClick();
        RecyclerView list = MainScreens.page(main, 2).getView().findViewById(R.id.recycler_list);
        // The list fills asynchronously, so the test waits for more than one laid-out child before
        // reading texts.
        Phone.until(() -> list.getChildCount() > 1);
        List<String> texts = texts(list);
        assertTrue(texts.toString(), texts.contains("Ada commented on your moment"));
        assertTrue(!texts.contains("Ada Lind liked your moment"));

        // firstPage is the count after the first load. A 100000-pixel scroll reaches the end and
        // asks for the next page, which must add exactly the two remaining notifications (22 −
        // 20). Phone.until returns whether that held.
        int firstPage = list.getAdapter().getItemCount();
        list.scrollBy(0, 100000);
        assertTrue(Phone.until(() -> list.getAdapter().getItemCount() == firstPage + 2));
        // A second scroll brings the appended rows into view, so their texts can be read after
        // settling.
        list.scrollBy(0, 100000);
        Phone.settle();
        assertTrue(texts(list).contains("Ada Lind liked your moment"));

        // the seed's like, on Ben's first moment, came on the second page
        View liked = null;
        // Only laid-out children are searched, and the last match wins. If none matches, liked
        // stays null and the click below throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Phone.texts(list.getChildAt(i)).contains("Ada Lind liked your moment")) {
                liked = list.getChildAt(i);
            }
        }
        // The description box starts the comments screen for the notification's moment, passed as
        // a Moment under SOCIAL_OBJECT; for the seed's like that is m-1.
        liked.findViewById(R.id.activity_description_box).performClick();
        Intent comments = Phone.waitForStartedActivity();
        assertEquals(OZCommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("m-1", ((Moment) comments.getParcelableExtra("SOCIAL_OBJECT")).getId());

        // the liker's avatar opens her profile
        liked.findViewById(R.id.activity_user_image).performClick();
        // The avatar starts the profile screen with the liker passed as a User under USER.
        Intent profile = Phone.waitForStartedActivity();
        assertEquals(OZProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("adalind", ((User) profile.getParcelableExtra("USER")).getUsername());
    }

    /** Ben follows Ada: a tap on that notification's text opens nothing, as it has no moment. */
    @Test
    public void aNotificationWithoutAMomentOpensNothing() {
        // Here the signed-in account is the one being followed, so its list holds the follow
        // notification.
        Activity main = MainScreens.openMainAfterSignUp("ada@example.com", "goal2026");
        MainScreens.tabs(main).getChildAt(2).performClick();
        RecyclerView list = MainScreens.page(main, 2).getView().findViewById(R.id.recycler_list);
        Phone.until(() -> texts(list).contains("Ben Okafor follows you"));
        // This assumes the follow notification is the first row; the next assertion checks that it
        // is.
        View follows = list.getChildAt(0);
        assertTrue(Phone.texts(follows).contains("Ben Okafor follows you"));
        follows.findViewById(R.id.activity_description_box).performClick();
        // Settling runs the tap's pending work, so any start it caused would be recorded; a null
        // next activity then means nothing started.
        Phone.settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * Returns the texts Phone finds in the list's current views.
     */
    private static List<String> texts(RecyclerView list) {
        return Phone.texts(list);
    }
}
