package com.oz.mobile.ui.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;

import com.oz.api.OZAPI2;
import com.oz.api.data.Channel;
import com.oz.api.data.CombinedVideoObjects;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZHideFloatingMenuEvent;
import com.oz.mobile.event.OZRefreshSubscribedChannelEvent;
import com.oz.mobile.event.OZShowNavigationEvent;
import com.oz.mobile.event.OZUpdateCombinedVideoListEvent;
import com.oz.mobile.ui.OZBaseFragment;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.ui.components.OZListView;
import com.oz.mobile.ui.components.floatingactionbutton.FloatingActionButton;
import com.oz.mobile.ui.components.floatingactionbutton.FloatingActionsMenu;
import com.oz.mobile.ui.components.floatingactionbutton.OZToggleFloatingActionMenu;
import com.oz.mobile.ui.list.adapters.OZVideosListAdapter;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * Holds the ListView for showing the list of videos for a particular channel.
 */
public class OZChannelVideosListView extends OZBaseFragment {

    private AQuery aQuery;

    private int color;

    private Channel channel;

    /**
     * Stores the videos for this fragment.
     */
    private CombinedVideoObjects videoObjects;

    /**
     * The video list adapter initialised with the videos for this fragment.
     */
    private OZVideosListAdapter listAdapter;

    private int currentOrdering;

    private OZChannelBrowseListTask initialTask;

    private FloatingActionsMenu fabMenu;
    private FloatingActionButton[] fabOrder;
    private String[] orderingConstants;

    /**
     * The actual list view.
     */
    private OZListView listView;

    /**
     * Contains the inflated view for this fragment.
     */
    private View contentView;

    private Typeface fontSemiBoldCondensed;

    private Typeface fontRegularCondensed;

    private static Context context;

    private Typeface fontSemiBold;

    private static final String TAG = OZChannelVideosListView.class.getSimpleName();

    /**
     * Empty constructor for when the class needs to be recreated by the system such as in changing the orientation of the device.
     */
    public OZChannelVideosListView() {
        super();
    }

    /**
     * A constructor with the channel whose videos are shown.
     *
     * @param channel the channel to show the videos of
     */
    public OZChannelVideosListView(Channel channel) {
        this.channel = channel;
    }

    private void collapseOrdering() {
        fabMenu.collapse();
        toggleOrdering(false);
    }

    private void initOrdering() {
        aQuery.id(R.id.content_shader);
        aQuery.clicked(new OZShaderOnClickListener());
        fabMenu = (FloatingActionsMenu) contentView.findViewById(R.id.fab_order_videos);
        fabMenu.setColorPressed(Color.WHITE);
        fabMenu.setVisibility(View.VISIBLE);
        fabOrder = new FloatingActionButton[]{
                (FloatingActionButton) contentView.findViewById(R.id.fab_order_latest),
                (FloatingActionButton) contentView.findViewById(R.id.fab_order_trending),
                (FloatingActionButton) contentView.findViewById(R.id.fab_order_not_watched),
                (FloatingActionButton) contentView.findViewById(R.id.fab_order_alphabetical),
                (FloatingActionButton) contentView.findViewById(R.id.fab_order_year)};
        orderingConstants = new String[]{
                "latest",
                "trending",
                "notWatched",
                "alphabetical",
                "year"};
        for (int i = 0; i < fabOrder.length; i++) {
            fabOrder[i].setTypeface(fontSemiBoldCondensed);
            // The index i ties each button to the orderingConstants entry at the same index, so
            // both arrays must keep the same order and length.
            fabOrder[i].setOnClickListener(new OZOrderVideosOnClickListener(i));
        }
        // The current ordering (the first entry at start) is selected. This must run after
        // fabOrder is filled, because setCurrentOrdering indexes into it.
        setCurrentOrdering(currentOrdering);
    }

    private void order(int position) {
        // The previous button's tint is reset with white under MULTIPLY, which leaves its
        // background colours as they were, before the selection moves.
        fabOrder[currentOrdering].setSelected(false);
        fabOrder[currentOrdering].getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        setCurrentOrdering(position);
        OZApp.get().getEventBus().post(new OZShowNavigationEvent());
        collapseOrdering();
        // The list stays hidden until onPostExecute makes it visible, which happens only when a
        // channel was present.
        listView.setVisibility(View.GONE);
        startInitialTask(true);
    }

    private void setCurrentOrdering(int position) {
        fabOrder[position].setSelected(true);
        // The selected button is tinted with the channel brand colour. That colour stays 0 when no
        // channel was available in onCreateView.
        fabOrder[position].getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        currentOrdering = position;
    }

    private class OZOrderVideosOnClickListener implements View.OnClickListener {

        int position;

        public OZOrderVideosOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Tapping the ordering that is already selected does nothing, so the list is not
            // reloaded.
            if (position != currentOrdering) {
                order(position);
            }
        }
    }

    private class OZShaderOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            collapseOrdering();
        }
    }

    private void startInitialTask(boolean isOrdering) {
        // A pending load is cancelled so two tasks don't both write videoObjects; a cancelled
        // AsyncTask skips onPostExecute.
        if (initialTask != null) {
            initialTask.cancel(true);
        }
        initialTask = new OZChannelBrowseListTask(isOrdering, currentOrdering, this);
        // This uses the thread pool so the load does not queue behind other AsyncTasks on the
        // default serial executor.
        initialTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Paging is disabled while the shader is shown. getActivity() must be an OZChannelActivity, or
     * the cast throws.
     */
    private void toggleOrdering(boolean show) {
        if (show) {
            OZUtils.fadeShaderIn(getActivity(), aQuery, OZUtils.makeDarkColor(color));
        } else {
            OZUtils.fadeShaderOut(getActivity(), aQuery, OZUtils.makeDarkColor(color));
        }
        ((OZChannelActivity) getActivity()).setPagingDisabled(show);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //create the layout specifically for this fragment
        contentView = inflater.inflate(R.layout.cards_list, container, false);
        // This is stored in a static field because the static task reads it for the network check
        // in onPostExecute.
        context = getActivity().getApplicationContext();
        //get a shader in order to apply a shadow when the fab menu is expanded
        aQuery = new AQuery(contentView);

        fontSemiBoldCondensed = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_semi_bold_condensed));
        fontRegularCondensed = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_regular_condensed));
        fontSemiBold = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_semi_bold));

        //get the channel from saved instance
        if (savedInstanceState != null && channel == null) {
            // The channel is restored only when the constructor did not supply one, as happens
            // after the system recreates the fragment through the empty constructor.
            channel = (Channel) savedInstanceState.getParcelable("CHANNEL");
        }

        //take the brand colour from the channel
        if (channel != null) {
            color = OZUtils.colorStringToColor(channel.getBrandColor());
        }

        //get the listview to apply the navigation header
        listView = (OZListView) contentView.findViewById(android.R.id.list);
        listView.initNavigation(getActivity());
        //If the adapter has not been initialised, do so
        if (listAdapter == null) {
            // The adapter outlives view recreation, so it is created only once; it is attached
            // to each new list view, and a successful task attaches it again.
            listAdapter = new OZVideosListAdapter(getActivity(), channel);
        }
        listView.setAdapter(listAdapter);
        // The order-by button: its buttons and the shader are set up once the view exists.
        initOrdering();
        return contentView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZHideFloatingMenuEvent event) {
        // fabMenu must already have been assigned by initOrdering when this event arrives.
        if (fabMenu.isExpanded()) {
            collapseOrdering();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZToggleFloatingActionMenu event) {
        toggleOrdering(event.isMenuExpanded());
    }

    /**
     * When a {@link OZRefreshSubscribedChannelEvent} is received, update the channel and perform an initial task (basically a
     * reload of the list adapter).
     *
     * @param event the event carrying the refreshed channel
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZRefreshSubscribedChannelEvent event) {
        channel = event.getChannel();
        listAdapter.updateChannel(channel);
        // This reloads as an ordering load, cancelling any load still running.
        startInitialTask(true);

    }

    /**
     * We listen for data sent through the OZEndlessScrollListener in order to update the list as it scrolls/scrolled.
     *
     * @param event This receives the Video Objects that it needs to update the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OZUpdateCombinedVideoListEvent event) {
        // Only events carrying this class's TAG are handled, the same tag given to
        // OZEndlessScrollListener in onPostExecute; every instance of this fragment shares it.
        if (event.getFragmentTag().equals(TAG)) {
            // An empty page means nothing more to load, so the footer indicator is hidden and the
            // adapter is left unchanged.
            if (event.getObjects().size() == 0) {
                listView.hideLoadingIndicator();
            } else {
                listAdapter.updateData(event.getObjects());
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The load runs only while the adapter is empty, so resuming after a load does not fetch
        // again.
        if (listAdapter.getCount() == 0) {
            startInitialTask(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        //save the channel
        state.putParcelable("CHANNEL", channel);
        // The key "CHANNEL" must match the one read in onCreateView.
        super.onSaveInstanceState(state);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * This is used as an initialisation task to get the first list of objects and set the adapter.
     */
    private static class OZChannelBrowseListTask extends AsyncTask<Boolean, Void, Boolean> {

        private boolean isOrdering;
        private int position;
        /**
         * Create a weak reference of the fragment as this might be destroyed while the asynctask is running in the background.
         */
        private WeakReference<OZChannelVideosListView> mRef;

        /**
         * a reference to the fragment that uses this class.
         */
        private OZChannelVideosListView fragment;

        /**
         * The videos loaded by this task, handed to the fragment in onPostExecute.
         */
        private CombinedVideoObjects loadedObjects;

        /**
         * The default constructor.
         *
         * @param container The container fragment i.e. the OZChannelVideosListView.java.
         */
        public OZChannelBrowseListTask(boolean isOrdering, int position, OZChannelVideosListView container) {
            this.isOrdering = isOrdering;
            this.position = position;
            mRef = new WeakReference<OZChannelVideosListView>(container);
            fragment = mRef.get();
        }

        /**
         * Generic method for adding indicators to the bottom of the list.
         */
        private void setLoadingIndicatorFooter() {
            //check if the loading indicator is added
            if (fragment.listView.getFooterViewsCount() == 0 && fragment.isAdded()) {
                // The footer is added at most once. isAdded() makes sure getActivity() has an
                // activity to pass.
                fragment.listView.addLoadingIndicatorFooter(fragment.getActivity());
            }
            //check if the data we got was a full page or basically we are complete
            if (fragment.videoObjects.getObjects().size() < 20) {
                // A page of fewer than 20 is taken as the last one: 12 videos hide the indicator,
                // while 20 keep it shown for more loading.
                fragment.listView.hideLoadingIndicator();
            } else {
                fragment.listView.showLoadingIndicator();
            }
        }

        private RelativeLayout empty;
        private RelativeLayout errorLayout;
        private View preloadIcon;
        private AnimationDrawable preloadAnimation;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //find the empty and error layouts
            empty = (RelativeLayout) fragment.contentView.findViewById(R.id.cards_empty);
            errorLayout = (RelativeLayout) fragment.contentView.findViewById(R.id.loading_error_layout);
            // An error left from an earlier load is hidden before the new load starts.
            errorLayout.setVisibility(View.GONE);
            preloadIcon = fragment.contentView.findViewById(R.id.info_loading_indicator);

            //setup the loading animation
            empty.setVisibility(View.VISIBLE);
            preloadIcon.setBackgroundResource(R.drawable.preloader_animation_dark);
            // The cast requires the preloader resource to produce an AnimationDrawable.
            preloadAnimation = (AnimationDrawable) preloadIcon.getBackground();
            preloadIcon.setVisibility(View.VISIBLE);
            preloadAnimation.start();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            //load the videos only if there is a channel
            if (fragment.channel != null) {
                // This runs on the worker thread and keeps the result in the task; onPostExecute
                // hands it to the fragment on the main thread.
                loadedObjects = OZAPI2.getCombinedVideosUsingUrl(fragment.channel.getLinks().getVideosCollections() + "?order=" + fragment.orderingConstants[position]);
                return true;
            }
            // With no channel, onPostExecute changes nothing but the header, so the loading
            // animation stays visible.
            return false;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                fragment.videoObjects = loadedObjects;
                //register the adapter
                fragment.listView.setAdapter(fragment.listAdapter);
                fragment.listView.setVisibility(View.VISIBLE);
                // The listener gets the first page and TAG so that later pages come back through
                // onEventMainThread.
                fragment.listView.setOnScrollListener(new OZEndlessScrollListener(fragment.videoObjects, TAG));
                //set the data on the adapter
                fragment.listAdapter.initData(fragment.videoObjects.getObjects());

                //hide the loading animation
                preloadIcon.setVisibility(View.GONE);
                if (fragment.videoObjects.getObjects() != null && fragment.videoObjects.getObjects().size() > 0) {
                    empty.setVisibility(View.GONE);
                    setLoadingIndicatorFooter();
                } else {
                    // The error is handled only while the fragment is attached, since it needs the
                    // activity.
                    if (fragment.videoObjects.getError() != null && fragment.isAdded()) {
                        OZUtils.handleError(fragment.contentView, fragment.videoObjects.getError(), fragment.getActivity(), "Videos");
                    }
                    // The offline layout is shown in addition to any handled error.
                    if (!OZNetworkMonitor.isConnected(context)) {
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            // The header is shown whatever the result.
            fragment.listView.showHeader(0);
        }

    }
}
