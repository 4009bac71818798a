/*
 * Loads the standings for a channel and shows them in a vertical list with dividers,
 * swipe-to-refresh and an error panel. The channel arrives in the arguments bundle built by
 * newInstance. Once the view exists, a background task fetches the standings by channel id. Back
 * on the main thread it either fills the adapter and hides the error panel, or shows the panel.
 * Each load, initial or pulled, first cancels any task still running, and the task holds the
 * fragment only weakly so a detached fragment is left untouched.
 */
package com.oz.mobile.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.oz.api.OZAPI2;
import com.oz.api.data.Channel;
import com.oz.api.data.Standings;
import com.oz.eon.R;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.OZStandingsAdapter;

import java.lang.ref.WeakReference;

/**
 * Shows the standings table for a channel, loaded by the channel's id.
 */
public class OZStandingsFragment extends OZBaseFragment implements
    SwipeRefreshLayout.OnRefreshListener {
  private static final String TAG = OZStandingsFragment.class.getSimpleName();
  private Channel channel;
  private View contentView;
  private OZStandingsTask initialTask;
  private Standings standings;
  private OZRecyclerView recyclerView;
  private OZStandingsAdapter listAdapter;
  private SwipeRefreshLayout swipeRefreshLayout;
  private LinearLayout errorLayout;

  private void initViews() {
    errorLayout = (LinearLayout) contentView.findViewById(R.id.error_layout);
    swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_container);
    swipeRefreshLayout.setOnRefreshListener(this);

    //set the refresh indicator offset manually
    swipeRefreshLayout.setProgressViewOffset(true, 0, 500);

    //setup list
    recyclerView = contentView.findViewById(R.id.standings_recyclerview);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.initNavigation(getActivity());
    listAdapter = new OZStandingsAdapter(getContext());
    recyclerView.setAdapter(listAdapter);
    recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayout.VERTICAL));
  }

  /**
   * Puts the channel into the arguments so it is still there when the framework recreates the
   * fragment; onCreate reads it back from there.
   */
  public static OZStandingsFragment newInstance(Channel channel) {
    Bundle args = new Bundle();
    args.putParcelable("CHANNEL", channel);

    OZStandingsFragment fragment = new OZStandingsFragment();
    fragment.setArguments(args);

    return fragment;
  }

  private void startInitialTask(boolean pullToRefresh) {
    // A cancelled AsyncTask does not run onPostExecute, so an older, slower response cannot
    // overwrite a newer one.
    if (null != initialTask) {
      initialTask.cancel(true);
    }

    // pullToRefresh becomes the task's refreshing flag: true shows and later hides the swipe
    // spinner, false, for the first load, leaves the spinner alone.
    initialTask = new OZStandingsTask(this, pullToRefresh);
    initialTask.execute();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //read the channel from the arguments
    if (getArguments() != null && getArguments().containsKey("CHANNEL")) {
      channel = getArguments().getParcelable("CHANNEL");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView = inflater.inflate(R.layout.channel_standings, container, false);

    initViews();

    return contentView;
  }

  @Override
  public void onRefresh() {
    startInitialTask(true);
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    savedInstanceState.putParcelable("CHANNEL", channel);
    super.onSaveInstanceState(savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Loading starts only after the view exists, because onPostExecute writes into the views set
    // up in initViews.
    startInitialTask(false);
  }

  /**
   * The Boolean params are never read; the Boolean result is true only when the API returned a
   * non-null standings object.
   */
  private static class OZStandingsTask extends AsyncTask<Boolean, Void, Boolean> {

    private WeakReference<OZStandingsFragment> mRef;

    private boolean refreshing = false;

    private Standings result;

    public OZStandingsTask(OZStandingsFragment fragment, boolean refreshing) {
      mRef = new WeakReference<OZStandingsFragment>(fragment);
      // The fragment is only held weakly; each step reads it back from the weak reference.
      this.refreshing = refreshing;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

      OZStandingsFragment fragment = mRef.get();
      if (refreshing) {
        fragment.swipeRefreshLayout.setRefreshing(true);
      }
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
      OZStandingsFragment fragment = mRef.get();
      Channel channel = null == fragment ? null : fragment.channel;
      // The strong reference is dropped right away so the network call does not keep the fragment
      // alive.
      fragment = null;
      if (null == channel) {
        return false;
      }

      // Runs off the main thread; the result is kept on the task and stored on the fragment in
      // onPostExecute on the main thread.
      result = OZAPI2.getStandingsUsingChannelId(channel.getId());
      return result != null;
    }

    @Override
    protected void onPostExecute(Boolean success) {
      super.onPostExecute(success);

      OZStandingsFragment fragment = mRef.get();
      // isAdded skips a fragment that was detached while the request ran, whose views must no
      // longer be updated.
      if (null != fragment && fragment.isAdded()) {
        // Stored even on failure, so standings may be null when success is false.
        fragment.standings = result;
        if (refreshing) {
          fragment.swipeRefreshLayout.setRefreshing(false);
        }
        if (success) {
          fragment.errorLayout.setVisibility(View.GONE);
          // Only reached when result is non-null, so getData is called on a real standings object.
          fragment.listAdapter.loadData(fragment.standings.getData());
        } else {
          fragment.errorLayout.setVisibility(View.VISIBLE);
          if (fragment.standings != null) {
            fragment.standings.getError().getErrorCode();
          }
        }
      }
    }
  }
}
