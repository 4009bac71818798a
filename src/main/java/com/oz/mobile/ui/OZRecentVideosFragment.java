/*
 * Lists a channel's recently added videos. When its view is created, it starts a background task
 * that fetches the channel home feed. The task keeps each feed object of type new-video and, for
 * grouped ones, their new-video children, then replaces the adapter's items with them. The task is
 * cancelled in onDestroyView, and its result is dropped if the fragment is no longer added.
 */
package com.oz.mobile.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.oz.api.OZAPI2;
import com.oz.api.data.Channel;
import com.oz.api.data.FeedObject;
import com.oz.api.data.FeedObjects;
import com.oz.api.data.OZObject2;
import com.oz.eon.R;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.OZDelegationAdapter;
import com.oz.mobile.ui.list.adapters.delegates.OZRecentVideosAdapter;
import com.oz.mobile.util.OZUtils;

import java.util.ArrayList;

/**
 * The channel's recently added videos: the "new-video" cards of its home feed and the video
 * cards grouped under them. A tap plays the video.
 */
public class OZRecentVideosFragment extends OZBaseFragment {

    private Channel channel;
    private View contentView;
    private OZRecyclerView recyclerView;
    private OZRecentVideosListAdapter listAdapter;
    private OZRecentVideosTask dataTask;

    /**
     * The fragment must be created here, because onCreate reads the channel from the CHANNEL
     * argument.
     */
    public static OZRecentVideosFragment newInstance(Channel channel) {
        OZRecentVideosFragment fragment = new OZRecentVideosFragment();
        Bundle args = new Bundle();
        args.putParcelable("CHANNEL", channel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channel = getArguments().getParcelable("CHANNEL");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.recycler_cards_list, container, false);
        recyclerView = (OZRecyclerView) contentView.findViewById(R.id.recycler_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Pull-to-refresh is switched off, so the list loads only once per created view.
        contentView.findViewById(R.id.swipe_container).setEnabled(false);

        listAdapter = new OZRecentVideosListAdapter(recyclerView, this);
        recyclerView.setAdapter(listAdapter);

        // A new task starts each time the view is created. onDestroyView cancels it, so a result
        // never targets a view that no longer exists.
        dataTask = new OZRecentVideosTask();
        dataTask.execute();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        OZUtils.cancelDataTask(dataTask);
        super.onDestroyView();
    }

    private static class OZRecentVideosListAdapter extends OZDelegationAdapter {

        private OZRecentVideosListAdapter(OZRecyclerView recyclerView, Fragment fragment) {
            // One delegate renders every item in the list.
            addDelegate(new OZRecentVideosAdapter(0, fragment.getActivity(), recyclerView, fragment, this, true));
        }

        /**
         * Replaces the whole item list rather than appending, so a reload shows only the latest
         * result.
         */
        private void initData(ArrayList<OZObject2> videos) {
            items.clear();
            items.addAll(videos);
            notifyDataSetChanged();
        }
    }

    private class OZRecentVideosTask extends AsyncTask<Void, Void, FeedObjects> {

        @Override
        protected void onPreExecute() {
            contentView.findViewById(R.id.info_loading_indicator).setVisibility(View.VISIBLE);
        }

        @Override
        protected FeedObjects doInBackground(Void... params) {
            return OZAPI2.getChannelHome(channel.getId());
        }

        @Override
        protected void onPostExecute(FeedObjects feedObjects) {
            // The result arrives on the main thread after the fragment may have been removed, and
            // then it is ignored.
            if (!isAdded()) {
                return;
            }
            contentView.findViewById(R.id.info_loading_indicator).setVisibility(View.GONE);

            // On an API error, OZUtils.handleError gets the content view, the error and a screen
            // label, and no list is built.
            if (feedObjects.getError() != null) {
                OZUtils.handleError(contentView, feedObjects.getError(), getActivity(), "Recently added");
                return;
            }

            // Only one level of children is read, and children that are not FeedObjects are
            // skipped. For example, a new-video group holding a new-video A and an item of another
            // type, followed by another top-level type, yields [group, A].
            ArrayList<OZObject2> videos = new ArrayList<>();
            for (FeedObject feedObject : feedObjects.getObjects()) {
                if ("new-video".equals(feedObject.getType())) {
                    videos.add(feedObject);
                    if (feedObject.isGroup()) {
                        for (OZObject2 child : feedObject.getChildItems()) {
                            if (child instanceof FeedObject && "new-video".equals(((FeedObject) child).getType())) {
                                videos.add(child);
                            }
                        }
                    }
                }
            }
            listAdapter.initData(videos);
        }
    }
}
