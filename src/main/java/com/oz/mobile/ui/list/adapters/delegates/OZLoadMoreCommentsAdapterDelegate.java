/*
 * Supplies the "load more comments" row for a comments list: the row is used only at adapter
 * position 1, and it is shown while the comment total given at construction is greater than the
 * adapter's item count minus 2. Tapping it posts a load-more event on the app event bus, leaving
 * the loading to subscribers. The class keeps its own context and list adapter, apart from those
 * the base delegate stores.
 */
package com.oz.mobile.ui.list.adapters.delegates;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import com.oz.api.data.OZObject2;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZLoadMoreCommentsEvent;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.OZDelegationAdapter;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class  OZLoadMoreCommentsAdapterDelegate extends OZFeedAdapterDelegate<ArrayList<? extends OZObject2>> {

    /**
     * Set once at construction; later changes to the comment count are not seen here.
     */
    private int totalNumberOfComments;
    private Context context;
    private HeaderCommentViewHolder holder;
    private OZDelegationAdapter listAdapter;
    private AQuery aQuery;

    public OZLoadMoreCommentsAdapterDelegate(int viewType, Context context, OZRecyclerView parentListView, Fragment parentFragment, int totalNumberOfComments, OZDelegationAdapter listAdapter) {
        super(viewType, context, parentListView, parentFragment, listAdapter);
        this.totalNumberOfComments = totalNumberOfComments;
        this.context = context;
        this.listAdapter = listAdapter;
        this.aQuery = new AQuery(context);
    }

    @Override
    public boolean isForViewType(ArrayList<? extends OZObject2> items, int position) {
        // Only adapter position 1 matches, whatever the items are.
        return position == 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {

        View customView = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_comments, parent, false);

        return new HeaderCommentViewHolder(customView);
    }

    @Override
    public void onBindViewHolder(ArrayList<? extends OZObject2> items, int position, RecyclerView.ViewHolder holder) {

        HeaderCommentViewHolder viewHolder = (HeaderCommentViewHolder) holder;

        // With 20 comments and 12 items the limit is 10, so the link shows; with 10 comments and
        // 12 items 10 is not greater than 10, so it is hidden.
        if (totalNumberOfComments > (listAdapter.getItemCount() - 2)) {
            aQuery.id(viewHolder.loadMoreComments).visibility(View.VISIBLE);
        } else {
            aQuery.id(viewHolder.loadMoreComments).visibility(View.GONE);
        }

    }

    public class HeaderCommentViewHolder extends RecyclerView.ViewHolder {

        public TextView loadMoreComments;

        public HeaderCommentViewHolder(View view) {
            super(view);

            // The font is loaded from assets, by the path in the font_regular string, each time a
            // holder is created.
            Typeface font = Typeface.createFromAsset(context.getAssets(),
                    context.getString(R.string.font_regular));

            this.loadMoreComments = (TextView) view.findViewById(R.id.load_more_comments);
            this.loadMoreComments.setOnClickListener(new OZLoadMoreCommentsClickListener());
            this.loadMoreComments.setTypeface(font);

        }

    }

    /**
     * The click only posts the event; fetching and inserting comments happens elsewhere.
     */
    private class OZLoadMoreCommentsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            OZApp.get().getEventBus().post(new OZLoadMoreCommentsEvent());
        }
    }

}
