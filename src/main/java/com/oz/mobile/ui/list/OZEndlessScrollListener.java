/*
 * Drives endless scrolling for an AbsListView and, when enabled, moment autoplay. The list calls
 * onScroll with its visible window, which is cached. When that window comes within a fixed
 * distance of the end and the current page has a next URL, OZLoadDataTask fetches that page on a
 * pooled background thread. The task swaps ozPagination for the fetched page and posts its items
 * on the app event bus. The loading flag and previousTotal keep one request in flight until the
 * list reports more items, and a list that settles to idle can broadcast its visible positions so
 * moments start playing.
 */
package com.oz.mobile.ui.list;

import android.os.AsyncTask;
import android.widget.AbsListView;

import com.oz.api.OZAPI2;
import com.oz.api.data.Channels;
import com.oz.api.data.Collections;
import com.oz.api.data.CombinedVideoObjects;
import com.oz.api.data.Moments;
import com.oz.api.data.OZPagination;
import com.oz.api.data.ScheduleItems;
import com.oz.api.data.Videos;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZStartMomentMomentsEvent;
import com.oz.mobile.event.OZUpdateChannelsListEvent;
import com.oz.mobile.event.OZUpdateCombinedVideoListEvent;
import com.oz.mobile.event.OZUpdateMomentsListEvent;
import com.oz.mobile.event.OZUpdateMoviesListEvent;
import com.oz.mobile.event.OZUpdateSeriesListEvent;

import java.util.ArrayList;

public class OZEndlessScrollListener implements AbsListView.OnScrollListener {

    /**
     * Window from the latest onScroll, kept because onScrollStateChanged receives no positions but
     * the autoplay check needs them.
     */
    private int currentFirstVisibleItem;
    private int currentVisibleItemCount;

    private int currentScrollState;
    // The minimum amount of items to have below your current scroll position before loading more.
    private int visibleThreshold = 5;
    /**
     * Read only by the CombinedVideoObjects branch; without a tag that page type falls to the last
     * branch and paging ends.
     */
    private String fragmentTag;
    // The total number of items in the dataset after the last load
    private int previousTotal = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    private boolean inSearch;
    /**
     * Current page: its next URL feeds the next request, and each fetch replaces it with the
     * fetched page, or with null to stop paging.
     */
    private OZPagination ozPagination;
    private boolean hasMomentsToAutoplay;
    private static final String TAG = OZEndlessScrollListener.class.getSimpleName();

    public OZEndlessScrollListener(OZPagination objectPagination) {
        this.ozPagination = objectPagination;
    }

    public OZEndlessScrollListener(OZPagination objectPagination, String fragmentTag) {
        this.ozPagination = objectPagination;
        this.fragmentTag = fragmentTag;
    }

    public OZEndlessScrollListener(OZPagination objectPagination, boolean hasMomentsToAutoplay) {
        this.ozPagination = objectPagination;
        this.hasMomentsToAutoplay = hasMomentsToAutoplay;
    }

    /**
     * Runs only with autoplay on, after the list settles to idle with at least one row visible. It
     * lists the consecutive adapter positions on screen: first visible 4 with 3 visible gives [4,
     * 5, 6].
     */
    private void isScrollCompleted() {
        if (hasMomentsToAutoplay) {
            if (currentVisibleItemCount > 0 && currentScrollState == SCROLL_STATE_IDLE) {
                ArrayList<Integer> visiblePositions = new ArrayList<>();
                Integer humanItemPosition = currentFirstVisibleItem;
                for (int i = 0; i < currentVisibleItemCount; i++) {
                    visiblePositions.add(humanItemPosition);
                    humanItemPosition++;
                }
                sendStartMomentEvent(visiblePositions);
            }
        }
    }

    private void sendStartMomentEvent(ArrayList<Integer> visiblePositions) {
        // Only a Moments page produces the event; for any other page type the positions are
        // dropped.
        if (ozPagination instanceof Moments) {
            OZApp.get().getEventBus().post(new OZStartMomentMomentsEvent(visiblePositions));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        currentScrollState = scrollState;
        isScrollCompleted();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        currentFirstVisibleItem = firstVisibleItem;
        currentVisibleItemCount = visibleItemCount;

        // loading starts true and previousTotal starts at 0, so the first call that sees any items
        // clears it. After a request it clears only once the list reports more items than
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
            if (!loading && totalItemCount > 0 && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // Example: with 20 items, 6 visible and first visible 9, the check is 20 - 6 = 14
                // <= 9 + 5, so a load starts; at first visible 8 it is 14 <= 13 and nothing
                // happens.
                new OZLoadDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ozPagination.getNextUrl());
                // Set at once so scroll callbacks that arrive before the list grows don't start a
                // second request for the same URL.
                loading = true;
            }
        }
    }

    public class OZLoadDataTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // The branch is chosen by the runtime type of the current page. Each branch reassigns
            // ozPagination on this worker thread, so the next onScroll reads the fetched page's
            // next URL.
            String nextUrl = params[0];
            if (ozPagination instanceof Collections) {
                Collections newSeries = OZAPI2.getCollectionsUsingUrl(nextUrl);
                ozPagination = newSeries;
                OZApp.get().getEventBus().post(new OZUpdateSeriesListEvent(newSeries.getCollections()));
            } else if (ozPagination instanceof Videos) {
                Videos nextVideos = OZAPI2.getVideosUsingUrl(nextUrl);
                ozPagination = nextVideos;
                OZApp.get().getEventBus().post(new OZUpdateMoviesListEvent(nextVideos.getVideos()));

            } else if (ozPagination instanceof Moments) {
                Moments nextMoments = OZAPI2.getMomentsUsingUrl(nextUrl);
                ozPagination = nextMoments;
                OZApp.get().getEventBus().post(new OZUpdateMomentsListEvent(nextMoments.getMoments()));

            } else if (ozPagination instanceof Channels) {
                Channels channels = OZAPI2.getChannelsUsingUrl(nextUrl);
                ozPagination = channels;
                OZApp.get().getEventBus().post(new OZUpdateChannelsListEvent(channels.getChannels()));

            } else if (ozPagination instanceof ScheduleItems) {
                // Schedule pages advance the pagination but post no event from here.
                ScheduleItems scheduleItems = OZAPI2.getScheduleItemsUsingUrl(nextUrl);
                ozPagination = scheduleItems;

            } else if (ozPagination instanceof CombinedVideoObjects && fragmentTag != null) {
                CombinedVideoObjects combinedVideoObjects = OZAPI2.getCombinedVideosUsingUrl(nextUrl);
                ozPagination = combinedVideoObjects;
                OZApp.get().getEventBus().post(new OZUpdateCombinedVideoListEvent(combinedVideoObjects.getObjects(), fragmentTag));
            } else {
                // Unsupported pagination type: stop paging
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
