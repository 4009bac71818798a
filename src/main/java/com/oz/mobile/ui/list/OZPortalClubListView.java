/*
 * Fragment showing the first page of channels from hostname + "channels". It keeps the adapter and
 * reloads on resume like the club list, and cancels the task when its view is destroyed. On
 * success the result feeds the adapter and also becomes the state of an OZEndlessScrollListener.
 * Later pages arrive as OZUpdateChannelsListEvent and are passed to the adapter's updateData. An
 * error goes to OZUtils.handleError with the tag "Portal".
 */
package com.oz.mobile.ui.list;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.oz.api.OZAPI2;
import com.oz.api.data.Channels;
import com.oz.eon.R;
import com.oz.mobile.event.OZUpdateChannelsListEvent;
import com.oz.mobile.ui.OZBaseFragment;
import com.oz.mobile.ui.list.adapters.OZPortalChannelListAdapter;
import com.oz.mobile.util.OZUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The portal's list of clubs, one page of channels at a time; OZEndlessScrollListener loads the
 * next pages. A tap opens that club's channel screen.
 */
public class OZPortalClubListView extends OZBaseFragment {

    /**
     * Kept for handleError, which needs a view of this screen.
     */
    private View contentView;
    private ListView listView;
    private OZPortalChannelListAdapter listAdapter;
    private OZPortalDataTask dataTask;

    public OZPortalClubListView() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.club_list, container, false);
        listView = (ListView) contentView.findViewById(R.id.club_list);
        if (listAdapter == null) {
            listAdapter = new OZPortalChannelListAdapter(getActivity());
        }
        listView.setAdapter(listAdapter);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listAdapter.getCount() == 0) {
            OZUtils.cancelDataTask(dataTask);
            dataTask = new OZPortalDataTask();
            dataTask.execute();
        }
    }

    @Override
    public void onDestroyView() {
        OZUtils.cancelDataTask(dataTask);
        super.onDestroyView();
    }

    /**
     * Delivered on the main thread, so the adapter is changed on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OZUpdateChannelsListEvent event) {
        listAdapter.updateData(event.getChannels());
        listAdapter.notifyDataSetChanged();
    }

    private class OZPortalDataTask extends AsyncTask<Void, Void, Channels> {

        @Override
        protected Channels doInBackground(Void... params) {
            return OZAPI2.getChannelsUsingUrl(OZAPI2.hostname + "channels");
        }

        @Override
        protected void onPostExecute(Channels channels) {
            if (!isAdded()) {
                return;
            }
            // On error no scroll listener is set and the adapter stays empty, so the next onResume
            // tries again.
            if (channels.getError() != null) {
                OZUtils.handleError(contentView, channels.getError(), getActivity(), "Portal");
                return;
            }
            // Set only after a good first page; the listener starts from this Channels result.
            listView.setOnScrollListener(new OZEndlessScrollListener(channels));
            listAdapter.initData(channels.getChannels());
            listAdapter.notifyDataSetChanged();
        }
    }
}
