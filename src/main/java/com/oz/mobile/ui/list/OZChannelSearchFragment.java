/*
 * Searches a channel's videos and collections and lists the results below a search box. Submitting
 * the field through search, done or Enter stores the trimmed query and calls startSearchTask,
 * which cancels any running search and starts OZClubSearchListTask. That task shows a preloader,
 * queries the channel's videos-collections link off the main thread, then installs the result in
 * the adapter with an endless-scroll listener tagged with TAG. An empty result adds a footer that
 * names the query, and OZUpdateCombinedVideoListEvent events carrying the same tag add further
 * data to the list. The channel and the field text survive recreation through the saved state.
 */
package com.oz.mobile.ui.list;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oz.api.OZAPI2;
import com.oz.api.data.Channel;
import com.oz.api.data.CombinedVideoObjects;
import com.oz.eon.R;
import com.oz.mobile.analytics.OZAnalytics;
import com.oz.mobile.analytics.events.ProductEvent;
import com.oz.mobile.analytics.events.SearchEvent;
import com.oz.mobile.event.OZUpdateCombinedVideoListEvent;
import com.oz.mobile.ui.OZBaseFragment;
import com.oz.mobile.ui.components.OZListView;
import com.oz.mobile.ui.list.adapters.OZSeriesEpisodeListAdapter;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OZChannelSearchFragment extends OZBaseFragment {
    private static final String TAG = OZChannelSearchFragment.class.getSimpleName();
    private OZListView listView;
    private View contentView;
    private OZSeriesEpisodeListAdapter listAdapter;
    /**
     * Latest search result, set on the main thread by the task and also handed to the
     * endless-scroll listener.
     */
    private CombinedVideoObjects objects;
    private EditText searchField;

    private TextView searchHeader;
    private OZClubSearchListTask searchTask;

    private View empty;
    /**
     * Last submitted query, trimmed; restored from "SEARCH_QUERY" after recreation.
     */
    private String searchString = "";
    private TextView emptySearchTitle;

    private Channel channel;

    // Font
    private Typeface fontSemiBold;
    private Typeface fontRegular;

    /**
     * Brand color of the channel, parsed in onCreateView; stays 0 when no channel is known.
     */
    private int color;

    public OZChannelSearchFragment(Channel channel) {
        this.channel = channel;
    }

    public OZChannelSearchFragment() {
    }

    /**
     * Needs listView, the fonts and color set beforehand, as onCreateView does. Builds the search
     * header and the empty-result view, which stays detached until a search returns nothing.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initChannelSearch() {

        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        final View searchBoxView = mInflater.inflate(R.layout.channel_search_with_cancel, listView, false);

        empty = mInflater.inflate(R.layout.empty_search, listView, false);
        emptySearchTitle = (TextView) empty.findViewById(R.id.empty_search_title);

        emptySearchTitle.setTypeface(fontSemiBold);
        TextView emptySearchText = (TextView) empty.findViewById(R.id.empty_search_text);
        emptySearchText.setTypeface(fontRegular);

        searchHeader = (TextView) searchBoxView.findViewById(R.id.search_header);
        searchHeader.setTypeface(fontSemiBold);
        searchHeader.setVisibility(View.GONE);
        listView.addHeaderView(searchBoxView);
        searchBoxView.measure(searchBoxView.getWidth(), searchBoxView.getHeight());

        searchField = (EditText) searchBoxView.findViewById(R.id.channel_search_field);
        searchField.setTypeface(fontRegular);
        searchField.setBackgroundColor(OZUtils.makeDarkColor(color));

        searchField.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (v.getId() == R.id.channel_search_field) {
                        // Index 2 of getCompoundDrawables is the right-hand drawable, and a press
                        // at or past its left edge clears the field and consumes the event. For
                        // example, right 1000, drawable width 48 and padding 16 give a threshold
                        // of 936, so a press at 950 clears the field and a press at 900 falls
                        // through.
                        if (event.getRawX() >= (searchField.getRight() - searchField.getCompoundDrawables()[2].getBounds()
                                .width() - searchField.getCompoundDrawablePadding())) {
                            searchField.setText("");
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    OZUtils.hideKeyboard(getActivity());
                }
            }
        });

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {


            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // Search and Done actions, or an Enter key press, submit the field. The trimmed
                // text is stored and searched, and returning true stops the default editor action.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE)
                        || keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    searchString = searchField.getText().toString().trim();
                    startSearchTask(searchString);
                    return true;
                }
                return false;
            }
        });

        // Any touch on the results list hides the keyboard.
        listView.setOnTouchListener(new OZTouchListener());
        // Keeps the soft keyboard hidden when this window gets focus.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private class OZTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            OZUtils.hideKeyboard(getActivity());
            // Returning false lets the list still handle the touch for scrolling and clicks.
            return false;
        }
    }

    /**
     * The running search is cancelled, so its onPostExecute never touches the list. The product
     * event is logged only for a non-empty query, but an empty query is still searched.
     */
    private void startSearchTask(String query) {
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        if(!TextUtils.isEmpty(query)) {
            OZAnalytics.with(getContext()).log(new
                    ProductEvent(ProductEvent.ProductName.PRODUCT_SEARCHED,null));
        }
        searchTask = new OZClubSearchListTask(this);
        searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
    }

    private static class OZClubSearchListTask extends AsyncTask<String, Void, Boolean> {

        private View preloadIcon;
        private AnimationDrawable preloadAnimation;
        private RelativeLayout errorLayout;
        private WeakReference<OZChannelSearchFragment> mRef;
        /**
         * Strong reference taken from the weak one at construction; every callback uses it
         * directly.
         */
        private OZChannelSearchFragment fragment;
        private CombinedVideoObjects result;

        public OZClubSearchListTask(OZChannelSearchFragment fragment) {
            mRef = new WeakReference<>(fragment);
            this.fragment = mRef.get();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Removes the empty-result footer left by a previous search before the new one starts.
            fragment.listView.removeFooterView(fragment.empty);
            errorLayout = (RelativeLayout) fragment.contentView.findViewById(R.id.loading_error_layout);
            errorLayout.setVisibility(View.GONE);
            preloadIcon = fragment.contentView.findViewById(R.id.search_loading_indicator);
            preloadIcon.setBackgroundResource(R.drawable.preloader_animation_dark);
            preloadAnimation = (AnimationDrawable) preloadIcon.getBackground();
            preloadIcon.setVisibility(View.VISIBLE);
            preloadAnimation.start();
        }

        @Override
        protected Boolean doInBackground(String... query) {
            String queryFinal = query[0];
            // A SearchEvent is logged for every query, including empty ones, on the background
            // thread.
            OZAnalytics.with(fragment.getContext()).log(new SearchEvent(queryFinal));
            // Without a channel there is no link to search, so false is returned and onPostExecute
            // only hides the preloader.
            if (fragment.channel != null) {
                // The result is kept on the task and moved to the fragment in onPostExecute on
                // the main thread.
                result = OZAPI2.searchVideosAndCollections(fragment.channel.getLinks().getVideosCollections(), queryFinal);
                return true;
            }
            return false;
        }

        @Override
        protected void onCancelled(Boolean result) {
            super.onCancelled(result);
        }


        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            if (success) {
                // The adapter is set again and the list shown. A new endless-scroll listener bound
                // to the new result replaces the old one, and its TAG matches the check in
                // onEventMainThread.
                fragment.objects = result;
                fragment.listView.setAdapter(fragment.listAdapter);
                fragment.listView.setVisibility(View.VISIBLE);
                OZEndlessScrollListener endlessScrollListener = new OZEndlessScrollListener(fragment.objects, TAG);
                fragment.listView.setOnScrollListener(endlessScrollListener);
                fragment. listAdapter.initData(fragment.objects.getObjects());

                preloadIcon.setVisibility(View.GONE);

                if (fragment.objects.getObjects() != null && fragment.objects.getObjects().size() > 0) {

                } else {

                    // For an empty result, an error is reported while attached, the error layout
                    // appears when offline, and the empty footer is added naming the query.
                    if(fragment.objects.getError() != null && fragment.isAdded()) {
                        OZUtils.handleError(fragment.contentView, fragment.objects.getError(), fragment.getActivity(),
                                "Videos");
                    }
                    if (!OZNetworkMonitor.isConnected(fragment.getContext())) {
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                    if ((fragment.objects.getObjects() == null || fragment.objects.getObjects().size() <= 0)
                            && fragment.isAdded()) {
                        // The title is the empty_result_title string, then the current field text,
                        // then a closing quote; a search for cats ends in cats'. It uses the field
                        // text as typed, not the trimmed searchString.
                        fragment.emptySearchTitle.setText(fragment.getString(R.string.empty_result_title) + fragment.searchField.getText()
                                .toString() + "'");
                        fragment.listView.addFooterView(fragment.empty);
                    }
                }
            } else {
                preloadIcon.setVisibility(View.GONE);
            }
            // Runs after success or failure: hides the keyboard and calls showHeader(0) on the
            // list.
            OZUtils.hideKeyboard(fragment.getActivity());
            fragment.listView.showHeader(0);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // The fonts and color are set before initChannelSearch because it applies them. The
        // adapter is built only when null, so it outlives a rebuilt view and keeps its data.
        contentView = inflater.inflate(R.layout.cards_list, container, false);
        fontRegular = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_regular));
        fontSemiBold = Typeface.createFromAsset(getActivity().getAssets(), getString(R.string.font_semi_bold));
        // Restores state only when no channel was given to the constructor.
        if(savedInstanceState != null && channel == null) {
            channel = savedInstanceState.getParcelable("CHANNEL");
            searchString = savedInstanceState.getString("SEARCH_QUERY", "");
        }
        if(channel != null) {
            color = OZUtils.colorStringToColor(channel.getBrandColor());
        }

        listView = (OZListView) contentView.findViewById(android.R.id.list);
        listView.initNavigation(getActivity());
        initChannelSearch();

        if (listAdapter == null) {
            listAdapter = new OZSeriesEpisodeListAdapter(getActivity(), channel, true);
        }
        listView.setAdapter(listAdapter);
        return contentView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OZUpdateCombinedVideoListEvent event) {
        // Only events tagged with this class's TAG, the tag the task gives its scroll listener,
        // change this list; an empty batch just hides the loading indicator.
        if (event.getFragmentTag().equals(TAG)) {
            if (event.getObjects().size() == 0) {
                listView.hideLoadingIndicator();
            } else {
                listAdapter.updateData(event.getObjects());
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override public void onPause() {
        // Hides the keyboard whenever the fragment pauses.
        OZUtils.hideKeyboard(getActivity());
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("CHANNEL", channel);
        // Saves the field's current text, which may differ from the last submitted searchString.
        outState.putString("SEARCH_QUERY",searchField.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
