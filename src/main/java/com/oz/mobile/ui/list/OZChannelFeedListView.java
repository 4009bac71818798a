/*
 * A fragment that shows one channel's home feed as cards under a navigation header. A static
 * AsyncTask, holding the fragment, fetches the feed when the adapter is empty on resume, on a
 * swipe refresh, when a live event ends, or on a sticky refresh event. The task replaces the
 * scroll listener that pages further content, fills the adapter, and switches the empty, error,
 * preloader and loading-footer views. Event bus subscribers update comment and like counts, the
 * now-playing slot, appended pages and moment playback. Visibility changes restart or stop
 * moments, and the channel is saved under "CHANNEL" so it survives recreation.
 */
package com.oz.mobile.ui.list;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.oz.api.OZAPI2;
import com.oz.api.data.Channel;
import com.oz.api.data.FeedObjects;
import com.oz.api.data.Slot;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZLiveEventEndedEvent;
import com.oz.mobile.event.OZRefreshListEvent;
import com.oz.mobile.event.OZStartChannelHomeMomentsEvent;
import com.oz.mobile.event.OZUpdateChannelHomeFeedEvent;
import com.oz.mobile.event.OZUpdateCommentCountEvent;
import com.oz.mobile.event.OZUpdateLikeCountEvent;
import com.oz.mobile.event.OZUpdateNowPlayingEvent;
import com.oz.mobile.ui.OZBaseFragment;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.OZChannelFeedAdapter;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class OZChannelFeedListView extends OZBaseFragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = OZChannelFeedListView.class.getSimpleName();
    private OZRecyclerView recyclerView;
    /**
     * The latest load task; startInitialTask cancels it before replacing it, and the refresh event
     * checks its status.
     */
    private OZChannelFeedTask initialTask;
    private View contentView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private OZChannelFeedAdapter listAdapter;
    /**
     * Written by the task after each load so the previous listener can be removed.
     */
    private OZFeedEndlessScrollListener scrollListener;
    /**
     * Compared by identity, so a sticky event already handled is ignored when it is delivered
     * again.
     */
    private OZRefreshListEvent handledRefresh;
    private static Context context;
    /**
     * Must be set before any load, because doInBackground reads its id.
     */
    private Channel channel;

    /**
     * Create a new {@link OZChannelFeedListView}; the channel is restored
     * from the saved state.
     */
    public OZChannelFeedListView() {
    }

    /**
     * After the system recreates the fragment, the no-argument constructor is used instead and the
     * channel comes back from the saved state.
     */
    public OZChannelFeedListView(Channel channel) {
        this.channel = channel;
    }

    /**
     * Reloads the channel feed if the list view has been created.
     */
    private void refresh() {
        if (recyclerView != null) {
            startInitialTask(true);
        }
    }

    /**
     * The refreshing flag decides whether the full preloader is shown. Passing this lets the
     * static task reach the fragment's views and fields.
     */
    private void startInitialTask(boolean refreshing) {

        if (initialTask != null) {
            initialTask.cancel(true);
        }

        initialTask = new OZChannelFeedTask(refreshing, this);
        initialTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                refreshing);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.recycler_cards_list, container,
                false);

        // The task's offline check in onPostExecute reads this field. Because it is static, it
        // holds the application context of whichever view was created most recently.
        this.context = getActivity().getApplicationContext();
        recyclerView = (OZRecyclerView) contentView
                .findViewById(R.id.recycler_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);

        swipeRefreshLayout = (SwipeRefreshLayout) contentView
                .findViewById(R.id.swipe_container);

        swipeRefreshLayout.setOnRefreshListener(this);

        // With scaling on, the spinner starts at offset 0 and moves to 500 pixels from the top,
        // below the navigation header.
        swipeRefreshLayout.setProgressViewOffset(true, 0, 500);

        // The constructor's channel wins; the saved one is only used when none was passed in.
        if (savedInstanceState != null && channel == null) {
            // Restore the channel shown by this feed
            channel = savedInstanceState
                    .getParcelable("CHANNEL");
        }

        // The navigation header is added before the adapter is set.
        View navigationView = recyclerView.initNavigation(getActivity());
        recyclerView.addHeaderView(navigationView);
        // A new adapter is created with each view, so after recreation its count is 0 and onResume
        // reloads the feed.
        listAdapter = new OZChannelFeedAdapter(getActivity(), recyclerView, this);
        recyclerView.setAdapter(listAdapter);

        return contentView;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZUpdateCommentCountEvent event) {
        listAdapter.updateCommentCount(event.getCount(), event.getId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OZStartChannelHomeMomentsEvent event) {
        listAdapter.playMoments(event.getVisiblePositions());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the hosting activity and its audio service to OZUtils after the fragment is
        // destroyed.
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        OZUtils.updateAudioManagerContext(getActivity(), audioManager);
    }

    @Override
    public void onRefresh() {
        Context context = getActivity();
        if (OZNetworkMonitor.isConnected(context)) {
            refresh();
        } else {
            Toast.makeText(
                    context,
                    context.getString(R.string.no_network_available),
                    Toast.LENGTH_SHORT).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // An empty adapter gets a full load with the preloader; otherwise the last moment resumes
        // only while the fragment is marked visible.
        if (listAdapter.getItemCount() == 0) {
            startInitialTask(false);
        } else if(getUserVisibleHint()) {
            listAdapter.restartLastMoment();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("CHANNEL", channel);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * This can be called before onCreateView, while listAdapter is still null, so the null check
     * skips playback changes then.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //restart/stop moments
        if(listAdapter != null) {
            if(isVisibleToUser) {
                listAdapter.restartLastMoment();
            }
            else {
                listAdapter.stopCurrentMoment(true, true);
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final OZUpdateNowPlayingEvent nowPlayingUpdate) {
        // The slots list must hold at least two entries: index 0 is the slot that was playing and
        // index 1 is the one now playing. Both get this fragment's channel before the adapter
        // swaps them.
        final Slot previousNowPlayingSlot = (Slot) nowPlayingUpdate.getSlots().get(0);
        final Slot nowPlayingSlot = (Slot) nowPlayingUpdate.getSlots().get(1);
        nowPlayingSlot.setChannel(channel);
        previousNowPlayingSlot.setChannel(channel);

        // The subscriber already runs on the main thread, so runOnUiThread runs the update at
        // once.
        getActivity()
                .runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.updateNowPlayingSlot(previousNowPlayingSlot, nowPlayingSlot);
                    }
                });
    }


    /**
     * refresh does nothing before the view exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZLiveEventEndedEvent event) {
        //refresh the feed
        refresh();
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(OZRefreshListEvent event) {
        // The sticky event stays for the other list; this fragment takes each one once.
        if (event == handledRefresh) return;
        handledRefresh = event;
        // Nothing is started when no task exists yet or the current one is still running, but the
        // event still counts as handled. A pending or finished task leads to a refresh-style
        // reload.
        if (recyclerView != null) {
            // Start the loading task only if it is not running
            if (this.initialTask != null) {
                AsyncTask.Status status = initialTask.getStatus();
                if (status != AsyncTask.Status.RUNNING) {
                    startInitialTask(true);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OZUpdateChannelHomeFeedEvent event) {
        // An empty page ends paging, so only the footer indicator is hidden; otherwise the page is
        // handed to the adapter.
        if(event.getObjects().size() == 0) {
            recyclerView.hideLoadingIndicator();
        }
        else {
            listAdapter.updateData(event.getObjects(), false);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZUpdateLikeCountEvent event) {
        listAdapter.updateLikeCount(event.getId(), event.isLiked(),
                event.getCount());
    }

    /**
     * Nested implementation of AsyncTask which loads the channel's home feed
     * and shows the loading, empty and error states.
     */
    private static class OZChannelFeedTask extends AsyncTask<Boolean, Void, Boolean> {

        private View preloadIcon;
        private AnimationDrawable preloadAnimation;
        private LinearLayout emptyCollection;
        private RelativeLayout empty;

        private FeedObjects channelFeedObjects;
        private boolean refreshing;
        private RelativeLayout errorLayout;
        private WeakReference<OZChannelFeedListView> mRef;
        OZChannelFeedListView activity;

        public OZChannelFeedTask(boolean refreshing, OZChannelFeedListView activity) {
            this.refreshing = refreshing;
            mRef = new WeakReference<>(activity);
            // The fragment is read from the weak reference once here and then held in the activity
            // field for the task's whole life.
            this.activity = mRef.get();
        }

        private void displayEmptyListLayout() {

            // The feed's own empty message, inside the empty layout the preloader shares.
            empty.setVisibility(View.VISIBLE);
            emptyCollection.setVisibility(View.VISIBLE);
        }

        private void onRefreshComplete() {
            activity.swipeRefreshLayout.setRefreshing(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // cards_empty holds both the preloader and the empty message. Each run hides the
            // message and the error before loading.
            empty = (RelativeLayout) activity.contentView.findViewById(R.id.cards_empty);
            emptyCollection = (LinearLayout) activity.contentView.findViewById(R.id.empty_list_home);
            emptyCollection.setVisibility(View.GONE);
            errorLayout = (RelativeLayout) activity.contentView.findViewById(R.id.loading_error_layout);
            errorLayout.setVisibility(View.GONE);
            preloadIcon = activity.contentView
                    .findViewById(R.id.info_loading_indicator);
            preloadIcon.setBackgroundResource(R.drawable.preloader_animation_dark);
            preloadAnimation = (AnimationDrawable) preloadIcon.getBackground();
            // A swipe refresh keeps the current cards visible and relies on the spinner, so the
            // preloader only appears on a first load.
            if (!refreshing) {
                empty.setVisibility(RelativeLayout.VISIBLE);
                preloadIcon.setVisibility(View.VISIBLE);
                preloadAnimation.start();
            }
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // Runs off the main thread; the fetched feed is stored for onPostExecute, and the
            // returned true is not used.
            channelFeedObjects = OZAPI2.getChannelHome(activity.channel.getId());
            return true;
        }

        /**
         * Once the loading of the feed has been completed, show the contents in
         * the list adapter.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The listener gets the new feed, the list's layout manager and the adapter. The old
            // listener is removed first, if there is one, so only one listener pages.
            OZFeedEndlessScrollListener listener = new OZFeedEndlessScrollListener(channelFeedObjects, (LinearLayoutManager) activity.recyclerView.getLayoutManager(), true, activity.listAdapter);
            if (activity.scrollListener != null) {
                activity.recyclerView.removeOnScrollListener(activity.scrollListener);
            }
            activity.scrollListener = listener;
            activity.recyclerView.addOnScrollListener(listener);


            // Show the list of streams
            activity.listAdapter.initData(channelFeedObjects
                    .getObjects());

            // Show the empty view only if the list has no data
            if(channelFeedObjects.getObjects() != null && channelFeedObjects.getObjects().size() > 0) {
                empty.setVisibility(View.GONE);
                setLoadingIndicatorFooter();
            }
            else {
                if(channelFeedObjects.getError() == null) {
                    displayEmptyListLayout();

                }
                else {
                    //error occurred
                    if(activity.isAdded()) {
                        OZUtils.handleError(activity.contentView, channelFeedObjects.getError(), activity.getActivity(), "Home");
                        // The error layout is shown only when offline, checked with the static
                        // context; other errors go only through handleError.
                        if(!OZNetworkMonitor.isConnected(context)) {
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            //Dismiss the loading indicator everytime
            preloadIcon.setVisibility(View.GONE);

            onRefreshComplete();
        }

        /**
         * The loading footer is added once, and only while attached. A full page of 20 or more
         * objects shows the indicator for further paging; fewer hide it. For example, 12 objects
         * hide it and 20 show it.
         */
        private void setLoadingIndicatorFooter() {

            if(activity.recyclerView.getFooterViewsCount() == 0 && activity.isAdded()) {
                activity.recyclerView.addLoadingIndicatorFooter(activity.getActivity());
            }
            if(channelFeedObjects.getObjects().size() < 20) {
                activity.recyclerView.hideLoadingIndicator();
            }
            else {
                activity.recyclerView.showLoadingIndicator();
            }
        }

    }
}
