/*
 * Fragment listing the channels named in the channel_list resource. The view is rebuilt in each
 * onCreateView, while the adapter is kept across view recreations. onResume starts a background
 * load only while the adapter is empty. The task fills the adapter if the fragment is still added,
 * and onDestroyView cancels it.
 */
package com.oz.mobile.ui.list;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.oz.api.OZAPI2;
import com.oz.api.data.Channel;
import com.oz.eon.R;
import com.oz.mobile.ui.OZBaseFragment;
import com.oz.mobile.ui.list.adapters.OZChannelListAdapter;
import com.oz.mobile.util.OZUtils;

import java.util.ArrayList;

/**
 * The clubs page of the channel screen's drawer: every channel of the app's channel_list. A tap
 * posts OZChannelUpdatedEvent, on which the channel screen switches to that club.
 */
public class OZClubListView extends OZBaseFragment {

    private OZChannelListAdapter listAdapter;
    private OZClubListDataTask dataTask;

    public OZClubListView() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.club_list, container, false);
        ListView listView = (ListView) contentView.findViewById(R.id.club_list);
        // The adapter outlives the view, so a recreated list shows the loaded channels again and
        // onResume skips the reload.
        if (listAdapter == null) {
            listAdapter = new OZChannelListAdapter(getActivity());
        }
        listView.setAdapter(listAdapter);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Empty means nothing has loaded yet or no channel could be read; each resume then tries
        // again.
        if (listAdapter.getCount() == 0) {
            // Any earlier task is cancelled first so two loads cannot both fill the adapter.
            OZUtils.cancelDataTask(dataTask);
            dataTask = new OZClubListDataTask();
            // The ids arrive as doInBackground's varargs.
            dataTask.execute(getResources().getStringArray(R.array.channel_list));
        }
    }

    @Override
    public void onDestroyView() {
        OZUtils.cancelDataTask(dataTask);
        super.onDestroyView();
    }

    /**
     * Loads the channels one by one, in the order of channel_list; a channel that cannot be read
     * is left out.
     */
    private class OZClubListDataTask extends AsyncTask<String, Void, ArrayList<Channel>> {

        @Override
        protected ArrayList<Channel> doInBackground(String... channelIds) {
            ArrayList<Channel> channels = new ArrayList<>();
            for (String channelId : channelIds) {
                // One request per id, made in sequence on the task's background thread.
                Channel channel = OZAPI2.getChannelById(channelId);
                if (channel != null) {
                    channels.add(channel);
                }
            }
            return channels;
        }

        @Override
        protected void onPostExecute(ArrayList<Channel> channels) {
            // A result that arrives after the fragment is gone is dropped.
            if (!isAdded()) {
                return;
            }
            listAdapter.initData(channels);
            listAdapter.notifyDataSetChanged();
        }
    }
}
