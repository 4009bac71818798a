/*
 * Backs a ListView of channel decks built from the sidebar_channel_deck layout, each showing a
 * logo or poster, a brand-coloured logo box, the channel name, its first genre and either its
 * price or its subscribed status. getView reuses rows through a ViewHolder stored in the row's tag
 * and writes the row position into the deck's tag. The click listener reads that tag to post an
 * OZChannelUpdatedEvent for the channel on the app event bus when the network is connected.
 * initData and updateData change the list without notifying the ListView, so callers must call
 * notifyDataSetChanged afterwards; clearData notifies by itself.
 */
package com.oz.mobile.ui.list.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oz.api.data.Channel;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZChannelUpdatedEvent;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;

import java.util.ArrayList;

public class OZChannelListAdapter extends BaseAdapter {
    private static final String TAG = OZChannelListAdapter.class.getSimpleName();

    private final Typeface fontRegular;
    private final Typeface fontRegularCondensed;
    private final Typeface fontSemiBoldCondensed;

    private ArrayList<Channel> channels;

    private Context context;
    private LayoutInflater inflater;
    private com.androidquery.AQuery aqList;
    private Activity activity;

    public OZChannelListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        fontRegular = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular));
        fontRegularCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular_condensed));
        fontSemiBoldCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold_condensed));

        channels = new ArrayList<>();
    }

    public void clearData() {
        channels.clear();

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Channel getItem(int position) {
        return channels.get(position);
    }

    /**
     * The row id is simply the position, so ids do not stay with a channel when the data changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Scans the list in order and returns the first channel whose id equals channelId, or null
     * when none matches or the list is empty.
     */
    public Channel getItemById(String channelId) {

        for (Channel channel : channels) {
            if (channel.getId().equals(channelId)) {
                return channel;
            }
        }

        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A row is inflated only when the ListView has no view to recycle; the listener and
        // typefaces are set up once here, and later calls reuse the holder from the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();

            holder.tags = new ArrayList<>();

            activity = (Activity) context;
            convertView = inflater.inflate(R.layout.sidebar_channel_deck, null);

            holder.deck = (RelativeLayout) convertView.findViewById(R.id.channel_deck);
            holder.deck.setOnClickListener(new OZChannelPageOnClickListener());

            holder.deckLogoBox = convertView.findViewById(R.id.channel_deck_logo_box);
            holder.deckIconBox = convertView.findViewById(R.id.channel_deck_icon_box);
            holder.deckIcon = (ImageView) convertView.findViewById(R.id.channel_deck_icon);

            holder.title = (TextView) convertView.findViewById(R.id.channel_deck_title);
            holder.title.setTypeface(fontSemiBoldCondensed);
            holder.subtitle = (TextView) convertView.findViewById(R.id.channel_deck_subtitle);
            holder.subtitle.setTypeface(fontRegular);
            holder.price = (TextView) convertView.findViewById(R.id.channel_deck_price);
            holder.price.setTypeface(fontRegular);

            holder.channelLogo = (ImageView) convertView.findViewById(R.id.channel_deck_logo);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Channel channel = getItem(position);

        // A fresh AQuery bound to this row lets the R.id lookups below find views inside the row.
        aqList = new com.androidquery.AQuery(convertView);
        // Load thumbnails
        if (OZUtils.getSizeName(context).equals("xlarge")) {
            final String channelLogoUrl = OZCloudinaryUtil.transform(channel.getIconUrl(), "w_128");

            aqList.id(R.id.channel_logo).visibility(View.VISIBLE).image(channelLogoUrl, true, true);

            final String channelPosterUrl = OZCloudinaryUtil.transform(channel.getPosterUrl(), "w_450");

            aqList.id(R.id.channel_deck_logo).image(channelPosterUrl, true, true);
        } else {
            final String channelLogoUrl = OZCloudinaryUtil.transform(channel.getIconUrl(), "w_128");

            aqList.id(R.id.channel_deck_logo).image(channelLogoUrl, true, true);
        }

        final String brandColor = channel.getBrandColor();
        // A brand colour is accepted with or without a leading '#', so "ff0000" becomes "#ff0000";
        // a null or empty value, or any value Color.parseColor rejects, falls back to black.
        if (brandColor != null && !brandColor.isEmpty()) {
            try {
                int brandColorInt = Color.parseColor(brandColor.startsWith("#")? brandColor : "#" + brandColor);
                aqList.id(holder.deckLogoBox).tag(position).backgroundColor(brandColorInt);
            } catch (Exception e) {
                aqList.id(holder.deckLogoBox).tag(position).backgroundColor(Color.BLACK);
            }
        } else {
            aqList.id(holder.deckLogoBox).tag(position).backgroundColor(Color.BLACK);
        }

        aqList.id(holder.title).tag(position).visibility(View.VISIBLE).text(channel.getName());
        // OZChannelPageOnClickListener reads this position tag to find the channel.
        aqList.id(holder.deck).tag(position);

        // Only the first genre is shown; with no genres the subtitle is hidden.
        if (channel.getGenres().size() > 0) {
            aqList.id(holder.subtitle).tag(position).visibility(View.VISIBLE).text((CharSequence) channel.getGenres().get(0));
        } else {
            aqList.id(holder.subtitle).tag(position).visibility(View.GONE);
        }

        // Purchased channels show the subscribed label; other channels show the price formatted
        // with its plan's recurring amount.
        if (channel.getUserInfo().isPurchased()) {
            aqList.id(holder.price).text(R.string.channel_subscribed);
        } else {
            aqList.id(holder.price).text(OZUtils.formatPrice(channel.getPrice(), channel.getPrice().getPlans().getRecurringAmount()));
        }


        return convertView;
    }

    /**
     * Replaces the contents without notifying the ListView.
     */
    public void initData(ArrayList<Channel> channels) {
        this.channels.clear();
        this.channels.addAll(channels);
    }

    public void updateData(ArrayList<Channel> channels) {
        this.channels.addAll(channels);
    }

    private class OZChannelPageOnClickListener implements View.OnClickListener {
        private OZChannelPageOnClickListener() {
        }

        public void onClick(View v) {
            // Without a connection only a toast is shown, and no event is posted.
            if (OZNetworkMonitor.isConnected(context)) {
                final Channel channel = getItem((Integer) v.getTag());

                OZApp.get().getEventBus().post(new OZChannelUpdatedEvent(channel));
            } else {
                Toast.makeText(context, context.getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
            }
        }
    }

    static class ViewHolder {
        public RelativeLayout deck;

        public View deckLogoBox;
        public View deckIconBox;

        public ImageView channelLogo;
        public ImageView deckIcon;

        public TextView title;
        public TextView subtitle;
        public TextView price;

        public ArrayList<TextView> tags;

        ViewHolder() {
        }
    }
}
