/*
 * Backs a ListView of hashtag rows built from the hashtag_deck layout, each showing its tag
 * prefixed with '#'. getView reuses rows through a ViewHolder kept in the row tag and stores the
 * row position on the deck. The click listener reads that position and opens OZHashtagActivity for
 * the hashtag when the network is connected. initData and clearData notify the ListView;
 * updateData only appends, so callers must notify afterwards.
 */
package com.oz.mobile.ui.list.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oz.eon.R;
import com.oz.mobile.ui.OZHashtagActivity;
import com.oz.mobile.util.OZNetworkMonitor;

import java.util.ArrayList;

public class OZHashtagListAdapter extends BaseAdapter {
    private static final String TAG = OZHashtagListAdapter.class.getSimpleName();

    private final Typeface fontRegular;
    private final Typeface fontRegularCondensed;
    private final Typeface fontSemiBoldCondensed;

    private ArrayList<String> hashtags;

    private Context context;
    private LayoutInflater inflater;
    private com.androidquery.AQuery aqList;

    public OZHashtagListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        fontRegular = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular));
        fontRegularCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular_condensed));
        fontSemiBoldCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold_condensed));

        hashtags = new ArrayList<>();
    }

    public void clearData() {
        hashtags.clear();

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return hashtags.size();
    }

    @Override
    public String getItem(int position) {
        return hashtags.get(position);
    }

    /**
     * The row id is just the position, not derived from the hashtag.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Rows are inflated and given their listener and typeface only when no view can be
        // recycled; otherwise the holder comes back from the row's tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.hashtag_deck, null);

            holder.deck = (RelativeLayout) convertView.findViewById(R.id.hashtag_deck);
            holder.deck.setOnClickListener(new OZHashTagOnClickListener());

            holder.title = (TextView) convertView.findViewById(R.id.hashtag_title);
            holder.title.setTypeface(fontSemiBoldCondensed);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String hashTag = getItem(position);

        aqList = new com.androidquery.AQuery(convertView);

        // Stored hashtags carry no '#', which is added only for display, so "news" shows as
        // "#news" while a click passes the bare value.
        aqList.id(holder.title).tag(position).visibility(View.VISIBLE).text("#" + hashTag);

        // The click listener reads this position tag to find the hashtag.
        aqList.id(holder.deck).tag(position);

        return convertView;
    }

    public void initData(ArrayList<String> hashTags) {
        this.hashtags.clear();
        this.hashtags.addAll(hashTags);

        notifyDataSetChanged();
    }

    public void updateData(ArrayList<String> hashTags) {
        this.hashtags.addAll(hashTags);
    }

    private class OZHashTagOnClickListener implements View.OnClickListener {
        private OZHashTagOnClickListener() {
        }

        public void onClick(View v) {
            // Sends the bare hashtag under the "HASHTAG" extra; when offline only a toast appears.
            if (OZNetworkMonitor.isConnected(context)) {
                final String hashtag = getItem((Integer) v.getTag());

                Intent hashtagIntent = new Intent(context, OZHashtagActivity.class);
                hashtagIntent.putExtra("HASHTAG", hashtag);
                context.startActivity(hashtagIntent);
            } else {
                Toast.makeText(context, context.getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
            }
        }
    }

    static class ViewHolder {
        public RelativeLayout deck;

        public TextView title;

        ViewHolder() {
        }
    }
}
