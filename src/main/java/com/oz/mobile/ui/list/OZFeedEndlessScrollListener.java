/*
 * Drives endless scrolling for a RecyclerView laid out by a LinearLayoutManager and, when enabled,
 * moment autoplay, with the adapter's type deciding which events go out. onScrolled reads the
 * visible window from the view and layout manager. When the window nears the end and the current
 * page has a next URL, it starts OZLoadDataTask. The task fetches the next page by the page's
 * type, replaces ozPagination and posts the items on the app event bus. The loading flag and
 * previousTotal allow one request at a time until the item count grows, and a list that settles to
 * idle can broadcast its visible positions to start moments.
 */
package com.oz.mobile.ui.list;

import android.os.AsyncTask;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channels;
import com.oz.api.data.Collections;
import com.oz.api.data.CombinedVideoObjects;
import com.oz.api.data.FeedObjects;
import com.oz.api.data.Notifications;
import com.oz.api.data.OZPagination;
import com.oz.api.data.Videos;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZStartChannelHomeMomentsEvent;
import com.oz.mobile.event.OZStartHashtagMomentsEvent;
import com.oz.mobile.event.OZStartHomeMomentsEvent;
import com.oz.mobile.event.OZStartMomentMomentsEvent;
import com.oz.mobile.event.OZStartUserMomentsEvent;
import com.oz.mobile.event.OZUpdateActivityListEvent;
import com.oz.mobile.event.OZUpdateChannelHomeFeedEvent;
import com.oz.mobile.event.OZUpdateChannelsListEvent;
import com.oz.mobile.event.OZUpdateCombinedVideoListEvent;
import com.oz.mobile.event.OZUpdateHomeFeedEvent;
import com.oz.mobile.event.OZUpdateUserFeedEvent;
import com.oz.mobile.event.OZUpdateMoviesListEvent;
import com.oz.mobile.event.OZUpdateSeriesListEvent;
import com.oz.mobile.ui.list.adapters.OZChannelFeedAdapter;
import com.oz.mobile.ui.list.adapters.OZCommentAdapter;
import com.oz.mobile.ui.list.adapters.OZHashtagFeedAdapter;
import com.oz.mobile.ui.list.adapters.OZHomeFeedAdapter;
import com.oz.mobile.ui.list.adapters.OZUserFeedAdapter;
import com.oz.mobile.util.OZUtils;

import java.util.ArrayList;

public class OZFeedEndlessScrollListener extends RecyclerView.OnScrollListener {

    // The total number of items in the dataset after the last load
    private int previousTotal = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    private OZPagination ozPagination;
    private LinearLayoutManager layoutManager;
    /**
     * Cached by onScrolled for the autoplay check in onScrollStateChanged; visibleItemCount is the
     * number of child views attached to the RecyclerView, not an adapter count.
     */
    private int firstVisibleItem, visibleItemCount;
    private int currentScrollState;
    private boolean hasMomentsToAutoplay;
    /**
     * Its concrete type picks the autoplay event and, for FeedObjects pages, which feed event
     * receives the next page.
     */
    private RecyclerView.Adapter listAdapter;
    /**
     * Lets the channel moments fetch in OZLoadDataTask happen at most once per listener; it is set
     * before the request, so it is not retried.
     */
    private boolean hasFetchedMoments = false;
    private static final String TAG = "OZFeedEndlessScrollListener";

    public OZFeedEndlessScrollListener(OZPagination objectPagination, LinearLayoutManager layoutManager, boolean hasMomentsToAutoplay, RecyclerView.Adapter listAdapter) {
        this.ozPagination = objectPagination;
        this.layoutManager = layoutManager;
        this.hasMomentsToAutoplay = hasMomentsToAutoplay;
        this.listAdapter = listAdapter;
    }

    /**
     * Runs only with autoplay on, once the list is idle with children attached. Example: first
     * visible 2 with 4 children gives [2, 3, 4, 5].
     */
    private void isScrollCompleted() {
        if (hasMomentsToAutoplay) {
            if (visibleItemCount > 0 && currentScrollState == RecyclerView.SCROLL_STATE_IDLE) {
                ArrayList<Integer> visiblePositions = new ArrayList<>();
                Integer humanItemPosition = firstVisibleItem;
                for (int i = 0; i < visibleItemCount; i++) {
                    visiblePositions.add(humanItemPosition);
                    humanItemPosition++;
                }
                sendStartMomentEvent(visiblePositions);
            }
        }
    }

    private void sendStartMomentEvent(ArrayList<Integer> visiblePositions) {
        // Each of the five adapter types posts its own start event; any other adapter posts
        // nothing.
        if (listAdapter instanceof OZUserFeedAdapter) {
            OZApp.get().getEventBus().post(new OZStartUserMomentsEvent(visiblePositions));
        } else if (listAdapter instanceof OZHomeFeedAdapter) {
            OZApp.get().getEventBus().post(new OZStartHomeMomentsEvent(visiblePositions));
        } else if (listAdapter instanceof OZHashtagFeedAdapter) {
            OZApp.get().getEventBus().post(new OZStartHashtagMomentsEvent(visiblePositions));
        } else if (listAdapter instanceof OZChannelFeedAdapter) {
            OZApp.get().getEventBus().post(new OZStartChannelHomeMomentsEvent(visiblePositions));
        } else if (listAdapter instanceof OZCommentAdapter) {
            OZApp.get().getEventBus().post(new OZStartMomentMomentsEvent(visiblePositions));

        }    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        currentScrollState = newState;
        isScrollCompleted();
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        // Read fresh on each scroll rather than passed in, since RecyclerView callbacks only give
        // the scroll deltas.
        visibleItemCount = view.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        // Can be RecyclerView.NO_POSITION when nothing is laid out; the load check below also
        // requires at least one child.
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // loading starts true and previousTotal at 0, so the first scroll that sees items clears
        // it. After a request it clears only when the adapter reports more items than
        // previousTotal.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }

        if (ozPagination != null && ozPagination.getNextUrl() != null) {
            // If it isn't currently loading, we check to see if we have breached
            // the visibleThreshold and need to reload more data.
            // If we do need to reload some more data, we start OZLoadDataTask to fetch the data.
            int visibleThreshold = 5;
            // Example: with 30 items, 8 children and first visible 17, 30 - 8 = 22 <= 17 + 5, so a
            // load starts; at first visible 16 it is 22 <= 21 and nothing happens.
            if (!loading && visibleItemCount > 0 && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // execute() runs on AsyncTask's default serial executor, so this fetch waits
                // behind any other AsyncTask started the same way.
                new OZFeedEndlessScrollListener.OZLoadDataTask().execute(ozPagination.getNextUrl());
                // Blocks further requests for this URL until the list grows.
                loading = true;

            }
        }
    }

    private class OZLoadDataTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // The branch is chosen by the current page's runtime type, and for FeedObjects also by
            // the adapter. Each branch reassigns ozPagination here, so the next onScrolled reads
            // the new page's next URL.
            String nextUrl = params[0];
            if (ozPagination instanceof Collections) {
                Collections newSeries = OZAPI2.getCollectionsUsingUrl(nextUrl);
                ozPagination = newSeries;
                OZApp.get().getEventBus().post(new OZUpdateSeriesListEvent(newSeries.getCollections()));
            } else if (ozPagination instanceof Videos) {
                Videos nextVideos = OZAPI2.getVideosUsingUrl(nextUrl);
                ozPagination = nextVideos;
                OZApp.get().getEventBus().post(new OZUpdateMoviesListEvent(nextVideos.getVideos()));

            } else if (ozPagination instanceof Channels) {
                Channels channels = OZAPI2.getChannelsUsingUrl(nextUrl);
                ozPagination = channels;
                OZApp.get().getEventBus().post(new OZUpdateChannelsListEvent(channels.getChannels()));

            } else if (ozPagination instanceof CombinedVideoObjects) {
                CombinedVideoObjects combinedVideoObjects = OZAPI2.getCombinedVideosUsingUrl(nextUrl);
                ozPagination = combinedVideoObjects;
                // Posted with an empty tag, so this listener needs no fragment tag for this page
                // type.
                OZApp.get().getEventBus().post(new OZUpdateCombinedVideoListEvent(combinedVideoObjects.getObjects(), ""));

            } else if (ozPagination instanceof Notifications) {
                Notifications notifications = OZAPI2.getNotificationsUsingUrl(nextUrl);
                ozPagination = notifications;
                OZApp.get().getEventBus().post(new OZUpdateActivityListEvent(notifications.getNotifications()));

            } else if (ozPagination instanceof FeedObjects && listAdapter instanceof OZHomeFeedAdapter) {
                // The home feed and a user's wall page on through their own next links.
                FeedObjects feedObjects = OZAPI2.getFeedObjectsUsingUrl(nextUrl, true);
                // The home and user feed branches differ only in the event that receives the
                // items.
                ozPagination = feedObjects;
                OZApp.get().getEventBus().post(new OZUpdateHomeFeedEvent(feedObjects.getObjects()));
            } else if (ozPagination instanceof FeedObjects && listAdapter instanceof OZUserFeedAdapter) {
                FeedObjects feedObjects = OZAPI2.getFeedObjectsUsingUrl(nextUrl, true);
                ozPagination = feedObjects;
                OZApp.get().getEventBus().post(new OZUpdateUserFeedEvent(feedObjects.getObjects()));
            } else if (ozPagination instanceof FeedObjects && !hasFetchedMoments && OZDataSingleton2.getInstance().getChannel() != null) {
                hasFetchedMoments = true;
                // Ignores nextUrl and loads the channel's moments link. After this one fetch, a
                // later FeedObjects load with the same adapter lands in the final branch, which
                // ends paging.
                FeedObjects feedObjects = OZAPI2.getFeedObjectsUsingUrl(OZDataSingleton2.getInstance().getChannel().getLinks().getMomentsV2(), true);
                ozPagination = feedObjects; // Moment pagination
                // Unknown card types are stripped before posting, so the event can carry fewer
                // items than the fetched page held.
                feedObjects.setObjects(OZUtils.removeUnknownCardTypes(feedObjects.getObjects()));
                OZApp.get().getEventBus().post(new OZUpdateChannelHomeFeedEvent(feedObjects.getObjects()));
            } else {
                // Nothing more to page: stop paging
                ozPagination = null;
            }

            // The result is unused; onPostExecute only calls the superclass.
            return "";
        }

        @Override
        protected void onPostExecute(String params) {
            super.onPostExecute(params);
        }
    }
}
