/*
 * Robolectric tests of comments, likes, sharing, profiles, channel links, hashtags and inline
 * video. Each test gets a new BackendStub, also kept in the static field current so static helpers
 * can read its request log; tearDown stops it and resets the sign-in and mute state. Tests either
 * sign in and follow the app to the channel screen through startSignedIn or open screens directly
 * with commentIntent, and they fetch backend data through OZAPI2 to compare with what the views
 * show. Rows are located by list, card and items, which poll with Phone.until and force a layout
 * so the wanted row exists as a view.
 */
package com.oz.mobile.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.text.Spanned;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;
import android.media.MediaPlayer;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.OZAPI2;
import com.oz.api.data.Channel;
import com.oz.api.data.FeedObject;
import com.oz.api.data.Moment;
import com.oz.api.data.Post;
import com.oz.eon.R;
import com.oz.host.Phone;
import com.oz.mobile.data.OZDataStore2;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.ui.OZClickableSpan;
import com.oz.mobile.ui.OZCommentActivity;
import com.oz.mobile.ui.OZHashtagActivity;
import com.oz.mobile.ui.OZProfileActivity;
import com.oz.mobile.ui.list.OZChannelFeedListView;
import com.oz.mobile.ui.list.OZChannelNewsListView;
import com.oz.mobile.ui.list.OZCommentListView;
import com.oz.mobile.ui.list.OZHashtagListView;
import com.oz.mobile.ui.list.OZProfileListView;
import com.oz.mobile.util.OZArrayAdapterWithIcon;
import com.oz.stubs.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.function.Predicate;

/**
 * Comments, likes, sharing, authors and channels, hashtag feeds, from the app's start (signed in,
 * launched, on the channel screen) against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /**
     * Stopped in tearDown.
     */
    private BackendStub backend;
    /**
     * Static copy of the running backend for the static helper sent; setUp reassigns it for every
     * test.
     */
    private static BackendStub current;

    @Before
    public void setUp() throws Exception {
        backend = Phone.startBackend();
        current = backend;
    }

    @After
    public void tearDown() {
        backend.stop();
        // Robolectric keeps the app's static state between tests; leave it as a new install's
        // process would find it: nobody signed in, moments muted.
        com.oz.mobile.util.Prefs.get().setAccessToken(null);
        com.oz.api.OZDataSingleton2.getInstance().clearData();
        OZDataStore2.setMomentsAreMuted(true);
    }

    /** Comment on a post from its card: empty text not sent, the comment shown, the card's count raised. */
    @Test
    public void commentOnPostFromItsCard() {
        FragmentActivity channel = startSignedIn();
        RecyclerView news = list(channel, OZChannelNewsListView.class);
        // The post titled "Team news" has no comments yet, so its counter reads the word
        // "Comment".
        View card = card(news, v -> hasText(v, R.id.post_title, "Team news"));
        assertEquals("Comment", text(card, R.id.comment_text));

        card.findViewById(R.id.comment_box).performClick();
        FragmentActivity comments = (FragmentActivity) Phone.follow();
        assertTrue(comments instanceof OZCommentActivity);
        RecyclerView list = list(comments, OZCommentListView.class);
        // Two items before any comment, the first being the post itself.
        assertTrue(Phone.until(() -> items(list).getItemCount() == 2));
        assertTrue(items(list) instanceof com.oz.mobile.ui.list.adapters.OZCommentAdapter);
        assertTrue(items(list).getItem(0) instanceof Post);

        TextView field = comments.findViewById(R.id.comment_field);
        // Whitespace only: after a settle, no POST to the post's comments may have reached the
        // backend.
        field.setText("   ");
        comments.findViewById(R.id.add_comment_button).performClick();
        Phone.settle();
        assertFalse(sent("POST posts/p-3/comments"));

        field.setText("Good to have them back #derby");
        comments.findViewById(R.id.add_comment_button).performClick();
        // A real comment adds a row, is the backend's first comment, empties the field and is
        // shown under the signed-in user's name.
        assertTrue(Phone.until(() -> items(list).getItemCount() == 3));
        assertEquals("Good to have them back #derby", commentsOn("posts/p-3").get(0).getMessage());
        assertEquals("", field.getText().toString());
        View row = card(list, v -> hasText(v, R.id.moment_comment_text, "Good to have them back #derby"));
        assertEquals("Ada Lind", text(row, R.id.moment_comment_user_name));

        // Polled first and then asserted: the channel card's counter changes from "Comment" to the
        // backend's count of one.
        Phone.until(() -> "1".equals(text(card(news, v -> hasText(v, R.id.post_title, "Team news")), R.id.comment_text)));
        assertEquals("1", text(card(news, v -> hasText(v, R.id.post_title, "Team news")), R.id.comment_text));
    }

    /** A moment's comments oldest first, and "load older" puts the older page above them. */
    @Test
    public void momentCommentsOldestFirstAndLoadOlder() {
        startSignedIn();
        FragmentActivity comments = (FragmentActivity) Phone.open(commentIntent(moment("m-1")));
        RecyclerView list = list(comments, OZCommentListView.class);
        assertTrue(Phone.until(() -> items(list).getItemCount() == 22));
        // 20 loaded of 22: the count on top is not lowered to what loaded.
        assertEquals(22, ((Moment) items(list).getItem(0)).getMeta().getNumberOfComments());
        // The first comment row is the oldest loaded comment.
        assertEquals("Goal of the month", text(card(list, v -> v.findViewById(R.id.moment_comment_text) != null), R.id.moment_comment_text));
        assertNotNull(card(list, v -> hasText(v, R.id.moment_comment_text, "Again on Saturday?")));

        // Scrolled to the top, where the load-older row is.
        list.scrollToPosition(0);
        View loadOlder = card(list, v -> v.findViewById(R.id.load_more_comments) != null).findViewById(R.id.load_more_comments);
        assertEquals(View.VISIBLE, loadOlder.getVisibility());
        loadOlder.performClick();
        assertTrue(Phone.until(() -> items(list).getItemCount() == 24));
        // The older page sits above, so its comment is now the first comment row.
        assertEquals("Top corner!", text(card(list, v -> v.findViewById(R.id.moment_comment_text) != null), R.id.moment_comment_text));
        list.scrollToPosition(0);
        Phone.settle();
        // After the older page, the load-older row is gone.
        assertEquals(View.GONE, card(list, v -> v.findViewById(R.id.load_more_comments) != null)
                .findViewById(R.id.load_more_comments).getVisibility());
    }

    /** A guest gets the sign-in popup for a comment and a like, and nothing reaches the backend. */
    @Test
    public void guestGetsSignInPopup() {
        // Fetched before launch, with nobody signed in.
        Moment moment = moment("m-1");
        Phone.launch();
        RecyclerView home = list((FragmentActivity) Phone.follow(), OZChannelFeedListView.class);
        // A guest's like on the home feed brings up the sign-in popup.
        card(home, v -> v.findViewById(R.id.like_box) != null).findViewById(R.id.like_box).performClick();
        assertPopup().dismiss();
        FragmentActivity comments = (FragmentActivity) Phone.open(commentIntent(moment));
        RecyclerView list = list(comments, OZCommentListView.class);
        assertTrue(Phone.until(() -> items(list).getItemCount() == 22));

        ((TextView) comments.findViewById(R.id.comment_field)).setText("Hello");
        comments.findViewById(R.id.add_comment_button).performClick();
        PopupWindow commentPopup = assertPopup();
        commentPopup.dismiss();
        list.scrollToPosition(0);
        card(list, v -> v.findViewById(R.id.like_box) != null).findViewById(R.id.like_box).performClick();
        assertPopup();
        Phone.settle();
        // The message is the full request log; neither a like nor an unlike of m-1 may have been
        // sent.
        assertFalse(current.getApiRequests().toString(), sent("POST moments/m-1") || sent("DELETE moments/m-1"));
    }

    /** Like and unlike a post from its card; the backend keeps the count. */
    @Test
    public void likeAndUnlikePost() {
        FragmentActivity channel = startSignedIn();
        RecyclerView news = list(channel, OZChannelNewsListView.class);
        View card = card(news, v -> hasText(v, R.id.post_title, "Team news"));
        assertEquals("Like", text(card, R.id.like_text));

        card.findViewById(R.id.like_box).performClick();
        // The card's counter changes at once; the backend count and liked flag are then polled.
        assertEquals("1", text(card, R.id.like_text));
        Phone.until(() -> post("p-3").getMeta().getNumberOfLikes() == 1);
        assertTrue(post("p-3").getUserInfo().isLiked());

        card.findViewById(R.id.like_box).performClick();
        // Unliking restores the word "Like" and the backend count goes back to 0.
        assertEquals("Like", text(card, R.id.like_text));
        Phone.until(() -> post("p-3").getMeta().getNumberOfLikes() == 0);
        assertFalse(post("p-3").getUserInfo().isLiked());
    }

    /** Share a moment from its card: the chooser lists the apps with their icons, the chosen one gets the link. */
    @Test
    public void shareMomentLink() {
        // Registers one app for ACTION_SEND with text/plain, labelled "Chat", so the share chooser
        // has exactly this entry.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.chat";
        app.activityInfo.name = "com.example.chat.Share";
        app.nonLocalizedLabel = "Chat";
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, app);

        FragmentActivity channel = startSignedIn();
        RecyclerView home = momentsLoaded(list(channel, OZChannelFeedListView.class));
        // The first row with a caption is a moment card, present once the moments page came in.
        View card = card(home, v -> v.findViewById(R.id.footer_caption_text) != null);
        card.findViewById(R.id.share_box).performClick();

        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(chooser.isShowing());
        assertTrue(chooser.getListView().getAdapter() instanceof OZArrayAdapterWithIcon);
        assertEquals("Chat", chooser.getListView().getAdapter().getItem(0));
        // Choosing the entry starts a send intent aimed at that app's package with the moment's
        // link as its text.
        shadowOf(chooser).clickOnItem(0);

        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.example.chat", shared.getPackage());
        assertEquals("https://www.momentshare.example/city-fc/moment/m-12", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A card's author opens the profile; a card's channel logo there opens the channel. */
    @Test
    public void openAuthorThenChannel() {
        FragmentActivity channel = startSignedIn();
        RecyclerView home = momentsLoaded(list(channel, OZChannelFeedListView.class));
        View card = card(home, v -> v.findViewById(R.id.footer_caption_text) != null);
        // The author's name opens the profile screen, whose moment cards show the channel logo.
        card.findViewById(R.id.footer_user_name).performClick();

        FragmentActivity profile = (FragmentActivity) Phone.follow();
        assertTrue(profile instanceof OZProfileActivity);
        RecyclerView moments = list(profile, OZProfileListView.class);
        Phone.until(() -> moments.getAdapter() != null && moments.getAdapter().getItemCount() > 0);
        View momentCard = card(moments, v -> v.findViewById(R.id.card_logo_box) != null);
        View logo = momentCard.findViewById(R.id.card_logo_box);
        assertEquals(View.VISIBLE, logo.getVisibility());
        logo.performClick();

        Intent opened = Phone.waitForStartedActivity();
        assertEquals(OZChannelActivity.class.getName(), opened.getComponent().getClassName());
        // The started intent carries the channel as a parcelable under "CHANNEL".
        assertEquals("ch-city", ((Channel) opened.getParcelableExtra("CHANNEL")).getId());
    }

    /** A comment posted on a moment; the hashtag in its text opens the feed of the moments tagged with it. */
    @Test
    public void hashtagInCommentOpensItsFeed() {
        startSignedIn();
        FragmentActivity comments = (FragmentActivity) Phone.open(commentIntent(moment("m-3")));
        RecyclerView list = list(comments, OZCommentListView.class);
        assertTrue(Phone.until(() -> items(list).getItemCount() == 2));
        ((TextView) comments.findViewById(R.id.comment_field)).setText("Reminds me of the #derby");
        comments.findViewById(R.id.add_comment_button).performClick();
        assertTrue(Phone.until(() -> items(list).getItemCount() == 3));
        // Re-read from the backend, the moment now counts one comment.
        assertEquals(1, moment("m-3").getMeta().getNumberOfComments());
        TextView text = card(list, v -> v.findViewById(R.id.moment_comment_text) != null).findViewById(R.id.moment_comment_text);
        Spanned spanned = (Spanned) text.getText();
        OZClickableSpan[] spans = spanned.getSpans(0, spanned.length(), OZClickableSpan.class);
        // Exactly one clickable span, covering "#derby" in the posted text; clicking it starts the
        // hashtag screen.
        assertEquals(1, spans.length);
        assertEquals("#derby", spanned.subSequence(spanned.getSpanStart(spans[0]), spanned.getSpanEnd(spans[0])).toString());
        spans[0].onClick(text);

        Intent next = Phone.waitForStartedActivity();
        assertEquals(OZHashtagActivity.class.getName(), next.getComponent().getClassName());
        // The phone turns on the hashtag page.
        FragmentActivity hashtag = (FragmentActivity) Phone.openAndTurn(next);
        assertEquals("#derby", ((TextView) hashtag.findViewById(R.id.toolbar_title)).getText().toString());
        RecyclerView feed = list(hashtag, OZHashtagListView.class);
        // The feed lists four moments, and each caption contains the tag.
        assertTrue(Phone.until(() -> items(feed).getItemCount() == 4));
        for (int i = 0; i < 4; i++) {
            assertTrue(((FeedObject) items(feed).getItem(i)).getMoment().getCaption().contains("#derby"));
        }
    }

    /** A hashtag in a moment card's caption, rendered from its markdown, opens the feed of the moments tagged with it. */
    @Test
    public void hashtagInCardCaptionOpensItsFeed() {
        FragmentActivity channel = startSignedIn();
        RecyclerView home = momentsLoaded(list(channel, OZChannelFeedListView.class));
        TextView caption = card(home, v -> hasText(v, R.id.footer_caption_text, "Goal! #derby #goals")).findViewById(R.id.footer_caption_text);
        Spanned spanned = (Spanned) caption.getText();
        OZClickableSpan[] spans = spanned.getSpans(0, spanned.length(), OZClickableSpan.class);
        // "Goal! #derby #goals" gives two spans, in text order, so the first covers "#derby".
        assertEquals(2, spans.length);
        assertEquals("#derby", spanned.subSequence(spanned.getSpanStart(spans[0]), spanned.getSpanEnd(spans[0])).toString());
        spans[0].onClick(caption);

        FragmentActivity hashtag = (FragmentActivity) Phone.follow();
        assertTrue(hashtag instanceof OZHashtagActivity);
        // the shown toolbar's title
        assertEquals("#derby", Phone.texts(hashtag.findViewById(R.id.baseLayout)).get(0));
        RecyclerView feed = list(hashtag, OZHashtagListView.class);
        assertTrue(Phone.until(() -> items(feed).getItemCount() == 4));
    }

    /** The most visible moment of the home feed plays inline, muted as OZDataStore2 keeps it; the volume button unmutes. */
    @Test
    public void momentPlaysInlineMuted() {
        FragmentActivity channel = startSignedIn();
        RecyclerView home = momentsLoaded(list(channel, OZChannelFeedListView.class));
        View card = card(home, v -> v.findViewById(R.id.preview_video) != null);
        // A 2-pixel scroll runs the list's scroll handling, after which the card's video view is
        // shown.
        home.smoothScrollBy(0, 2);
        VideoView video = card.findViewById(R.id.preview_video);
        assertTrue(Phone.until(() -> video.getVisibility() == View.VISIBLE));
        // items is the inner adapter behind the header row, so its index is the child's adapter
        // position minus one.
        Moment moment = ((FeedObject) items(home).getItem(home.getChildAdapterPosition(card) - 1)).getMoment();
        assertEquals(moment.getVideoFileUrlLandscape(), shadowOf(video).getVideoURIString());

        // The video view's player got the moment's file ready, as a phone's media player would.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(moment.getVideoFileUrlLandscape()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(moment.getDuration(), 0));
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(moment.getVideoFileUrlLandscape());
            player.prepare();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // onPrepared is delivered by hand with this player; the app starts it at volume 0 while
        // moments are muted.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isPlaying());
        assertTrue(OZDataStore2.isMomentsAreMuted());
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
        View volume = card.findViewById(R.id.volume_button_box);
        assertEquals(View.VISIBLE, volume.getVisibility());

        // The volume button clears the shared mute flag and sets the player's volume to 1.
        volume.performClick();
        assertFalse(OZDataStore2.isMomentsAreMuted());
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
    }

    // The rules

    /** Count rule: the comment screen raises a stale comment count to the comments it loaded, on top and on the card. */
    @Test
    public void staleCommentCountRaised() {
        startSignedIn();
        Moment stale = moment("m-1");
        // The count is lowered to 3 before the screen opens; the screen loads 20 comments and
        // raises the count to 20. Unlike the 22 case, a count is only raised, never lowered.
        stale.getMeta().setNumberOfComments(3);
        FragmentActivity comments = (FragmentActivity) Phone.open(commentIntent(stale));
        RecyclerView list = list(comments, OZCommentListView.class);
        assertTrue(Phone.until(() -> items(list).getItemCount() == 22));
        assertEquals(20, ((Moment) items(list).getItem(0)).getMeta().getNumberOfComments());
        list.scrollToPosition(0);
        assertEquals("20", text(card(list, v -> v.findViewById(R.id.comment_text) != null), R.id.comment_text));
    }

    /** The hashtags of a text: '#' and at least two word characters; a lone '#' or '#a' is none. */
    @Test
    public void hashtagExtraction() {
        // "#derby" and "#goals" qualify; "#" alone and "#a" do not, and "end#x" has one character
        // after '#'. Tags come back without '#'.
        List<String> tags = com.oz.mobile.util.OZUtils.extractHashtagsAsList("Goal! #derby #goals # #a end#x");
        assertEquals(java.util.Arrays.asList("derby", "goals"), tags);
        int[] first = com.oz.mobile.util.OZUtils.extractHashtags("Goal! #derby").get(0);
        // Each entry is a start and end offset: '#' sits at index 6 of "Goal! #derby" and the end,
        // 12, is the text's length.
        assertEquals(6, first[0]);
        assertEquals(12, first[1]);
    }

    // Helpers

    private static FragmentActivity startSignedIn() {
        // Signs in before launch, so following the start lands on the channel screen.
        Phone.signedIn("ada@example.com", "goal2026");
        Phone.launch();
        Activity channel = Phone.follow();
        assertTrue(channel instanceof OZChannelActivity);
        return (FragmentActivity) channel;
    }

    private static Intent commentIntent(Moment moment) {
        // The comment screen gets the moment as "SOCIAL_OBJECT" and its channel as "CHANNEL".
        Intent intent = new Intent(Phone.app(), OZCommentActivity.class);
        intent.putExtra("SOCIAL_OBJECT", (Parcelable) moment);
        intent.putExtra("CHANNEL", (Parcelable) moment.getChannel());
        return intent;
    }

    private static Moment moment(String id) {
        // Moments m-1 and m-3 are looked up under video v-city-1, any other id under v-city-live;
        // each call re-fetches, so counts reflect the backend's current state.
        com.oz.api.data.Moments moments = OZAPI2.getMomentsUsingUrl(OZAPI2.hostname + "videos/"
                + (id.equals("m-1") || id.equals("m-3") ? "v-city-1" : "v-city-live") + "/moments");
        for (Moment moment : moments.getMoments()) {
            if (moment.getId().equals(id)) {
                return moment;
            }
        }
        // An id missing from that video's moments fails the test with the id as message.
        throw new AssertionError(id);
    }

    private static Post post(String id) {
        // Scans channel ch-city's feed objects, skipping those without a post.
        for (FeedObject object : OZAPI2.getChannelPosts("ch-city").getObjects()) {
            if (object.getPost() != null && object.getPost().getId().equals(id)) {
                return object.getPost();
            }
        }
        throw new AssertionError(id);
    }

    private static List<com.oz.api.data.Comment> commentsOn(String path) {
        // A path such as "posts/p-3" gets "/comments" appended.
        return OZAPI2.getCommentsUsingUrl(OZAPI2.hostname + path + "/comments").getComments();
    }

    /** Whether a request starting so reached the backend stand-in. */
    private static boolean sent(String start) {
        // Prefix match, so a longer path beginning with the same text also counts.
        return current.getApiRequests().stream().anyMatch(request -> request.startsWith(start));
    }

    private static PopupWindow assertPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        // The popup counts only if its view tree shows the signed-in-required title somewhere.
        String title = Phone.app().getString(R.string.you_have_to_be_logged_in_title);
        assertTrue(texts(popup.getContentView()).contains(title));
        return popup;
    }

    /** The list of the first fragment of that type the activity shows. */
    private static RecyclerView list(FragmentActivity activity, Class<? extends Fragment> type) {
        // Single-element array because the lambda cannot assign a local variable.
        final RecyclerView[] list = new RecyclerView[1];
        Phone.until(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // Each poll checks only the first fragment of the type that has a view; it
                // succeeds once that fragment's list has an adapter with items.
                if (type.isInstance(fragment) && fragment.getView() != null) {
                    list[0] = fragment.getView().findViewById(R.id.recycler_list);
                    return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0;
                }
            }
            return false;
        });
        // A list that never appeared fails with the fragment type's name.
        assertNotNull(type.getSimpleName(), list[0]);
        return list[0];
    }

    /** The channel home's list once its next page (the channel's moments) came in. */
    private static RecyclerView momentsLoaded(RecyclerView home) {
        // The count before paging; each poll scrolls 10 pixels until the count grows, meaning the
        // next page was appended.
        int before = home.getAdapter().getItemCount();
        Phone.until(() -> {
            home.scrollBy(0, 10);
            return home.getAdapter().getItemCount() > before;
        });
        return home;
    }

    /** Scrolls the list to the first row the condition holds for, and returns its view. */
    private static View card(RecyclerView list, Predicate<View> condition) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled to, pending work is run, and the list is measured and laid
            // out at its current size so the row becomes a child; findViewByPosition gives null
            // for a row not laid out.
            list.scrollToPosition(i);
            Phone.until(() -> true);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            View view = list.getLayoutManager().findViewByPosition(i);
            if (view != null && condition.test(view)) {
                return view;
            }
        }
        // Thrown when no row up to the adapter's count matches.
        throw new AssertionError("no such row");
    }

    /** The app's own adapter behind the list's header and footer rows. */
    private static com.oz.mobile.ui.list.adapters.OZDelegationAdapter items(RecyclerView list) {
        try {
            // Reads OZRecyclerView's private mOuterAdapter field by reflection; a reflective
            // failure becomes IllegalStateException.
            java.lang.reflect.Field outer = com.oz.mobile.ui.components.OZRecyclerView.class.getDeclaredField("mOuterAdapter");
            outer.setAccessible(true);
            return (com.oz.mobile.ui.list.adapters.OZDelegationAdapter) outer.get(list);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean hasText(View view, int id, String text) {
        return text.equals(text(view, id));
    }

    private static String text(View view, int id) {
        View found = view.findViewById(id);
        // Null when the id is absent or not a TextView, which makes hasText false.
        return found instanceof TextView ? ((TextView) found).getText().toString() : null;
    }

    /**
     * Depth-first, in child order; the root's own text comes first.
     */
    private static List<String> texts(View root) {
        List<String> texts = new java.util.ArrayList<>();
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((android.view.ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }
}
