/*
 * Shows the videos of one collection in a sticky-header list. onResume starts a background task
 * while the adapter is empty. The task fetches combined video objects from the collection's videos
 * link off the main thread, then fills the adapter, attaches an endless scroll listener and shows
 * the list, an empty message or the offline error. A refresh event swaps in a video's collection
 * and reloads, while an update event tagged with this class's TAG adds more objects. Collections
 * with a square cover URL also get a header with cover, blurred poster, name and description.
 * Channel and collection are saved to instance state and restored in onCreateView.
 */
package com.oz.mobile.ui.list;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.oz.api.OZAPI2;
import com.oz.api.data.Channel;
import com.oz.api.data.Collection;
import com.oz.api.data.CombinedVideoObjects;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.analytics.OZAnalytics;
import com.oz.mobile.analytics.events.ProductListEvent;
import com.oz.mobile.analytics.events.ScreenEvent;
import com.oz.mobile.analytics.metadata.ProductListMetadata;
import com.oz.mobile.event.OZEmptySeriesEpisodeListEvent;
import com.oz.mobile.event.OZRefreshListViewEvent;
import com.oz.mobile.event.OZUpdateCombinedVideoListEvent;
import com.oz.mobile.ui.OZBaseFragment;
import com.oz.mobile.ui.list.adapters.OZSeriesEpisodeListAdapter;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.imageTransformations.BlurTransformation;
import com.oz.mobile.util.imageTransformations.BorderedCircleTransform;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Series episodes list view are Video objects that belongs to a specific series.
 */
public class OZSeriesEpisodesListView extends OZBaseFragment {
    private static final String TAG = OZSeriesEpisodesListView.class.getSimpleName();

    private Collection collection;
    private Channel channel;
    /**
     * Set only in onPostExecute, on the main thread, from the task's own loadedObjects.
     */
    private CombinedVideoObjects objects;
    private OZSeriesEpisodeListAdapter listAdapter;
    private OZEndlessScrollListener scrollListener;

    private StickyListHeadersListView listView;

    private View view;

    private OZSeriesEpisodesListTask initialTask;
    private Typeface fontSemiBoldCondensed;
    private ProgressBar progressIndicator;

    private RelativeLayout rlPlayer;
    private ImageView ivPlayer;
    private ImageView ivBg;
    private TextView tvName;
    private TextView tvDescription;

    private int position;

    /**
     * Helper class to load series list asynchronously
     */
    private class OZSeriesEpisodesListTask extends AsyncTask<Boolean, Void, Boolean> {
        /**
         * Looks up its views from the fragment's view in onPreExecute, so it must start only after
         * onCreateView has run.
         */
        private RelativeLayout rlEmpty;
        private TextView tvEmpty;
        private RelativeLayout errorLayout;
        private View preloadIcon;
        private AnimationDrawable preloadAnimation;
        private CombinedVideoObjects loadedObjects;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rlEmpty             = (RelativeLayout) view.findViewById(R.id.cards_empty);
            tvEmpty             = (TextView) view.findViewById(R.id.cards_list_empty);
            tvEmpty.setTypeface(fontSemiBoldCondensed);
            errorLayout = (RelativeLayout) view.findViewById(R.id.loading_error_layout);
            errorLayout.setVisibility(View.GONE);

            preloadIcon	= view.findViewById(R.id.info_loading_indicator);
            preloadIcon.setBackgroundResource(R.drawable.preloader_animation_dark);
            preloadAnimation = (AnimationDrawable) preloadIcon.getBackground();
            preloadIcon.setVisibility(View.VISIBLE);
            preloadAnimation.start();
        }

        @Override
        protected Boolean doInBackground(Boolean... arg0) {
            // With no collection there is no link to load from, and the false result leads to the
            // "no videos" message.
            if(collection == null) {
                return false;
            }
            // Loaded on the worker thread and published to the shared field in onPostExecute.
            loadedObjects = OZAPI2.getCombinedVideosUsingUrl(collection.getLinks().getVideosCollections());
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // A result arriving after the fragment is detached is dropped without touching any
            // view.
            if(!isAdded()) {
                return;
            }

            if(result) {
                objects = loadedObjects;
                listView.setAdapter(listAdapter);
                listAdapter.initData(objects.getObjects());
                // A new scroll listener is made for each load, with TAG so the update events it
                // leads to can be matched back to this fragment.
                scrollListener = new OZEndlessScrollListener(objects, TAG);
                listView.setOnScrollListener(scrollListener);

                preloadIcon.setVisibility(View.GONE);
                // With an empty list, any load error goes to OZUtils.handleError. Then offline
                // shows the error layout; otherwise the empty text is the "no videos" string for
                // player collections, or the no string followed by the collection name.
                if (listAdapter == null || listAdapter.getCount() <= 0) {

                    if(objects.getError() != null && isAdded()) {
                        OZUtils.handleError(view, objects.getError(), getActivity(), "series");
                    }

                    if (!OZNetworkMonitor.isConnected(getActivity())) {
                        errorLayout.setVisibility(View.VISIBLE);
                    } else if (objects.getObjects().size() == 0 && isPlayerCollection()) {
                        tvEmpty.setText(R.string.no_videos_have_been_uploaded);
                        rlEmpty.setVisibility(View.VISIBLE);
                    } else if (objects.getObjects().size() == 0 && !isPlayerCollection()) {
                        tvEmpty.setText(String.format("%s %s", getString(R.string.no), collection.getName()));
                        rlEmpty.setVisibility(View.VISIBLE);
                    }

                } else {
                    rlEmpty.setVisibility(View.GONE);
                    // Posting false reports that the list has content.
                    OZApp.get().getEventBus().post(new OZEmptySeriesEpisodeListEvent(false));
                }
            } else {
                // Failure path: the loader stops and the empty message is shown in place of the
                // list.
                preloadAnimation.stop();
                preloadIcon.setVisibility(View.GONE);
                tvEmpty.setText(R.string.no_videos_have_been_uploaded);
                rlEmpty.setVisibility(View.VISIBLE);
            }



        }
    }

    /**
     * No-argument form for framework recreation; channel and collection then come from the saved
     * state in onCreateView.
     */
    public OZSeriesEpisodesListView() {
    }

    public OZSeriesEpisodesListView(final Collection collection, final Channel channel, int position) {
        super();
        this.collection = collection;
        this.channel = channel;
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.cards_list_sticky, container, false);

        listView = (StickyListHeadersListView) view.findViewById(R.id.list);
        ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.layout_gray_background));
        listView.setDivider(divider);
        listView.setDividerHeight(10);

        progressIndicator = (ProgressBar) view.findViewById(R.id.cards_list_progress);

        rlPlayer = (RelativeLayout) view.findViewById(R.id.rl_player);

        ivPlayer = (ImageView) view.findViewById(R.id.iv_player);
        ivBg = (ImageView) view.findViewById(R.id.iv_cover);

        tvName = (TextView) view.findViewById(R.id.tv_player_name);
        tvDescription = (TextView) view.findViewById(R.id.tv_description);
        fontSemiBoldCondensed = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_semi_bold_condensed));

        // Restored values replace any set through the constructor.
        if (savedInstanceState != null) {
            channel = savedInstanceState.getParcelable("CHANNEL");
            collection = savedInstanceState.getParcelable("COLLECTION");
        }

        // The adapter is created once per fragment instance and kept across view recreation, so
        // onResume reloads only if it is still empty.
        if (listAdapter == null) {
            listAdapter =
                    new OZSeriesEpisodeListAdapter(
                            getActivity(),
                            channel,
                            collection,
                            false);
            listView.setAdapter(listAdapter);
        }

        displayPlayerProfileIfCollectionHasAny();
        // Needs a non-null channel, from the constructor or restored state.
        OZAnalytics.with(getContext()).log(new ProductListEvent(
                new ProductListMetadata(channel.getId(), channel.getName(), null)));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Load the episodes when the list is still empty
        if (listAdapter.getCount() == 0) {
            startInitialTask();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Read back under the same keys in onCreateView.
        outState.putParcelable("CHANNEL", channel);
        outState.putParcelable("COLLECTION", collection);
        super.onSaveInstanceState(outState);
    }

    /**
     * Display shows info in the rounded image view
     */
    private void displayPlayerProfileIfCollectionHasAny() {
        if (isPlayerCollection()) {
            OZAnalytics.with(getContext()).log(new ScreenEvent(ScreenEvent.ScreenType.PLAYER_SCENE));
            // Each image loads only when its URL is non-empty; otherwise the layout's default
            // image stays.
            if (collection.getSquareCoverUrl() != null && !collection.getSquareCoverUrl().isEmpty()) {
                Glide.with(getContext()).load(collection.getSquareCoverUrl())
                        .transform(new BorderedCircleTransform()).into(ivPlayer);
            }

            if (collection.getPosterUrl() != null && !collection.getPosterUrl().isEmpty()) {
                Glide.with(getContext())
                        .load(collection.getPosterUrl())
                        .dontAnimate()
                        .transform(new BlurTransformation(getContext(), 5))
                        .centerCrop().into(ivBg);
            }

            tvName.setText(collection.getName().toUpperCase());
            tvName.setTypeface(fontSemiBoldCondensed);

            tvDescription.setTypeface(fontSemiBoldCondensed);
            tvDescription.setText(collection.getDescription());

            rlPlayer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Player collection means a collection whose square cover URL is non-empty; a null collection
     * counts as not one.
     */
    private boolean isPlayerCollection() {
        return !TextUtils.isEmpty(collection != null ? collection.getSquareCoverUrl() : null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (initialTask != null) {
            // Cancelled so the task does not keep running after the fragment is destroyed.
            initialTask.cancel(true);
        }
    }

    private void startInitialTask() {
        // Cancelling the previous task means its onPostExecute does not run, so only the newest
        // load updates the list.
        if (initialTask != null) {
            initialTask.cancel(true);
        }
        initialTask = new OZSeriesEpisodesListTask();
        // The thread pool executor lets the load run in parallel instead of queuing behind other
        // AsyncTasks on the serial default executor.
        initialTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZRefreshListViewEvent event) {
        if(event.getVideo() != null) {
            if(event.getVideo().getCollection() != null) {
                collection = event.getVideo().getCollection();
                startInitialTask();
            } else {
                OZApp.get().getEventBus().post(new OZEmptySeriesEpisodeListEvent(true));
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OZUpdateCombinedVideoListEvent event) {
        // Events for other fragments' lists are ignored by tag, and empty batches leave the
        // adapter unchanged.
        if (event.getFragmentTag().equals(TAG)) {
            if (event.getObjects().size() > 0) {
                listAdapter.updateData(event.getObjects());
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
