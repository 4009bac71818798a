/*
 * Binds a list of combined items, each holding either a video or a collection, to full-width 16:9
 * cards in a list view. getView inflates a card only when there is no row to recycle, caches the
 * card's child views in a CardViewHolder stored as the row's tag, then fills it with
 * createVideoCard or createCollectionCard depending on which part of the item is non-null. Each
 * bind tags the clickable views with the row position so the shared click listener can find the
 * item again. Tapping a collection opens the series screen, and tapping a video posts a playback
 * event. The adapter's channel is copied onto tapped items and decides whether the video play icon
 * shows.
 */
package com.oz.mobile.ui.list.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import com.oz.api.data.Channel;
import com.oz.api.data.Collection;
import com.oz.api.data.CombinedVideoObject;
import com.oz.api.data.Video;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZStartPlaylistExecutorEvent;
import com.oz.mobile.ui.OZSeriesActivity;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.metrics.OZTrackerEvent;

import java.util.ArrayList;

public class OZVideosListAdapter extends BaseAdapter {

    private static final String TAG = OZVideosListAdapter.class.getSimpleName();
    /**
     * Backing data in display order; getView positions and the click tags index straight into this
     * list.
     */
    private ArrayList<CombinedVideoObject> combinedVideoList;

    private LayoutInflater inflater;

    private Context context;
    /**
     * Holder of the row being bound; each getView call overwrites it and passes it to the card
     * builders, so it only has meaning within one call.
     */
    private CardViewHolder cardViewHolder;
    private AQuery aqList;
    /**
     * Set by the two-argument constructor or by updateChannel; tapped items receive it, and
     * createVideoCard checks whether it is playable.
     */
    private Channel channel;

    private final Typeface fontLightCondensed;
    private final Typeface fontRegular;
    private final Typeface fontRegularCondensed;
    private final Typeface fontSemiBoldCondensed;
    private Point mDisplaySize;

    /**
     * Card height as a fraction of width: 9 / 16 = 0.5625, which gives a 16:9 landscape box.
     */
    private final float cardAspectRatio = 9f / 16f;

    /**
     * Loads the four typefaces from assets once, so every inflated row reuses the same objects;
     * the asset paths come from string resources.
     */
    public OZVideosListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.fontLightCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_light_condensed));
        this.fontRegular = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular));
        this.fontRegularCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular_condensed));
        this.fontSemiBoldCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold_condensed));

        this.combinedVideoList = new ArrayList<CombinedVideoObject>();
    }

    public OZVideosListAdapter(Context context, Channel channel) {
        this(context);
        this.channel = channel;
    }

    @Override
    public int getCount() {
        return combinedVideoList.size();
    }

    /**
     * Returns the backing list itself, not a copy, so changes made through it show up in the
     * adapter.
     */
    public ArrayList<CombinedVideoObject> getItemList() {
        return combinedVideoList;
    }

    @Override
    public CombinedVideoObject getItem(int position) {
        return combinedVideoList.get(position);
    }

    /**
     * Ids are just positions, so they do not stay fixed across initData or updateData.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // With nothing to recycle, the card is inflated, its children are looked up once and fonts
        // are applied; reused rows skip all of this.
        if (convertView == null) {
            cardViewHolder = new CardViewHolder();

            convertView = inflater.inflate(R.layout.card, null);
            cardViewHolder.divider = convertView.findViewById(R.id.card_item_divider);
            cardViewHolder.box = (FrameLayout) convertView.findViewById(R.id.card);
            // One listener per inflated card. It finds its item through the position tag that each
            // bind puts on box, so a recycled view's clicks point at the row it now shows.
            cardViewHolder.box.setOnClickListener(new OZPlaybackOnClickListener());

            cardViewHolder.playButton = (ImageView) convertView.findViewById(R.id.play_button);
            cardViewHolder.previewImage = (ImageView) convertView.findViewById(R.id.preview_image);

            cardViewHolder.contentBox = (LinearLayout) convertView.findViewById(R.id.card_content_box);
            cardViewHolder.title = (TextView) convertView.findViewById(R.id.card_title);
            cardViewHolder.title.setTypeface(this.fontSemiBoldCondensed);
            cardViewHolder.subtitle = (TextView) convertView.findViewById(R.id. card_sub_title);
            cardViewHolder.subtitle.setTypeface(this.fontRegular);
            cardViewHolder.status = (TextView) convertView.findViewById(R.id.card_status);
            cardViewHolder.status.setTypeface(this.fontLightCondensed);
            cardViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);
            cardViewHolder.footerTitle = (TextView) convertView.findViewById(R.id.card_now_playing_footer_title);
            cardViewHolder.footerTitle.setTypeface(this.fontSemiBoldCondensed);
            cardViewHolder.footerSubtitle = (TextView) convertView.findViewById(R.id.card_now_playing_footer_subtitle);
            cardViewHolder.footerSubtitle.setTypeface(this.fontRegular);

            // The card spans the full display width, and its height comes from cardAspectRatio.
            // For example, a display 1080 pixels wide gives (int)(1080 * 0.5625) = 607 pixels.
            mDisplaySize = OZUtils.getDisplaySize(this.context);
            int mDisplayWidthCard = mDisplaySize.x;
            int mDisplayHeightCard = (int)(mDisplayWidthCard * this.cardAspectRatio);

            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(mDisplayWidthCard, mDisplayHeightCard);
            convertView.findViewById(R.id.card_root_level).setLayoutParams(ll);
            convertView.setTag(cardViewHolder);
        } else {
            try {
                cardViewHolder = (CardViewHolder) convertView.getTag();
            } catch (Exception e) {
                new StringBuilder("Exception create view for content with title: ").append(convertView.getTag()).toString();
            }
        }


        // A fresh AQuery bound to this row, so the resource-id lookups in the card builders search
        // only this card.
        aqList = new AQuery(convertView);

        // The video part wins if both are set; an item with neither leaves the recycled row
        // showing whatever it last held.
        if (getItem(position).getVideo() != null) {
            createVideoCard(getItem(position).getVideo(), aqList, cardViewHolder, position);
        } else if (getItem(position).getCollection() != null) {
            createCollectionCard(getItem(position).getCollection(), aqList, cardViewHolder, position);
        }
        aqList.id(R.id.card_more_info).visibility(View.GONE);

        return convertView;
    }

    private class OZPlaybackOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Without a connection, a tap only shows a short toast.
            if (OZNetworkMonitor.isConnected(context)) {
                OZTrackerEvent.getInstance().setContext("Videos");
                // The tag is the Integer position that the card builders set on box. An item
                // counts as a collection only when its collection part is non-null; otherwise its
                // video part is used.
                if (getItem((Integer) v.getTag()).getCollection() != null) {
                    Collection collection = getItem((Integer) v.getTag()).getCollection();
                    collection.setChannel(channel);

                    // The channel and the collection reach the series screen as Parcelable extras
                    // under the keys CHANNEL and COLLECTION.
                    Intent showSeries = new Intent(context, OZSeriesActivity.class);
                    showSeries.putExtra("CHANNEL", (Parcelable) channel);
                    showSeries.putExtra("COLLECTION", (Parcelable) collection);

                    context.startActivity(showSeries);
                } else {
                    Video video = getItem((Integer) v.getTag()).getVideo();
                    // Playback starts indirectly: the video, now carrying the adapter's channel,
                    // and its stream URL are posted on the app event bus.
                    video.setChannel(channel);
                    String streamUrl = video.getLinks().getStreamUrl();
                    OZApp.get().getEventBus().post(new OZStartPlaylistExecutorEvent(video, streamUrl));
                }

            } else {
                Toast.makeText(context, context.getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Shows the content box, hides the now-playing footer and the progress bar, and swaps the play
     * icon for the collection icon.
     */
    private void createCollectionCard(Collection collection, AQuery aq, CardViewHolder holder, int position) {

        aq.id(holder.box).tag(position);
        aq.id(holder.contentBox).tag(position).visibility(View.VISIBLE);
        aq.id(holder.moreInfoBox).tag(position).visibility(View.VISIBLE);
        aq.id(R.id.card_now_playing_footer_root_level).tag(position).visibility(View.GONE);
        aq.id(R.id.progress_bar).tag(position).visibility(View.GONE);
        aq.id(holder.playButton).tag(position);

        aq.id(holder.playButton).tag(position).visibility(View.VISIBLE).image(R.drawable.icon_collection);

        String title = collection.getName();
        aq.id(holder.title).tag(position).text(title);

        String subTitle = OZUtils.decideCollectionSubtitle(collection, this.context);

        // An empty subtitle hides the view instead of leaving a blank line in the card.
        if (subTitle.isEmpty()) {
            aq.id(holder.subtitle).tag(position).visibility(View.GONE);
        } else {
            aq.id(holder.subtitle).tag(position).text(subTitle).visibility(View.VISIBLE);
        }

        // The first card has no divider above it, and later cards get a black one. Both branches
        // set visibility because a recycled row may arrive in either state.
        if (position == 0) {
            aq.id(holder.divider).visibility(View.GONE);
        } else {
            aq.id(holder.divider).visibility(View.VISIBLE);

            aq.id(holder.divider).background(R.color.oz_black);
        }

        // The poster URL goes through the transform helper with width, quality and format options;
        // AQuery then loads it with memory and file caching enabled.
        String posterUrl = OZCloudinaryUtil.transform(collection.getPosterUrl(), "w_800,q_90,f_auto");
        aq.id(holder.previewImage).tag(position).image(posterUrl, true, true, 0, 0);

    }

    /**
     * Chooses the play icon in order. A video that is unplayable and geo-blocked shows the geolock
     * icon. Otherwise a non-empty stream URL with a playable channel shows the play icon.
     * Otherwise the icon is hidden.
     */
    private void createVideoCard(Video video, AQuery aq, CardViewHolder holder, int position) {

        aq.id(holder.contentBox).tag(position).visibility(View.VISIBLE);
        aq.id(holder.playButton).tag(position).visibility(View.VISIBLE);
        aq.id(holder.moreInfoBox).tag(position).visibility(View.VISIBLE);
        aq.id(R.id.card_now_playing_footer_root_level).tag(position).visibility(View.GONE);
        aq.id(holder.box).tag(position);
        aq.id(holder.progressBar).visibility(View.GONE);

        if (!video.getUserInfo().isPlayable() && video.getUserInfo().getPlaybackDisabledReason().equals("GEO_BLOCKED")) {
            aq.id(holder.playButton).tag(position).visibility(View.VISIBLE).image(R.drawable.small_geolock);
        } else if (!video.getLinks().getStreamUrl().equals("") && channel.getUserInfo().isPlayable()) {
            aq.id(holder.playButton).tag(position).visibility(View.VISIBLE).image(R.drawable.icon_list_play);
        } else {
            aq.id(holder.playButton).visibility(View.GONE);
        }

        String title;

        // A TV-show video that belongs to a collection shows the collection's name as its title
        // instead of the video title.
        if (video.getContentType().equals(this.context.getString(R.string.filter_collection_tvshows_constant)) && video.getCollection() != null) {
            title = video.getCollection().getName();
        } else {
            title = video.getTitle();
        }
        aq.id(holder.title).tag(position).visibility(View.VISIBLE).text(title);

        String subtitle = OZUtils.decideVideoSubtitle(video, this.context);

        if (subtitle.isEmpty()) {
            aq.id(holder.subtitle).tag(position).visibility(View.GONE);
        } else {
            aq.id(holder.subtitle).tag(position).visibility(View.VISIBLE).text(subtitle);
        }


        if (position == 0) {
            aq.id(holder.divider).visibility(View.GONE);
        } else {
            aq.id(holder.divider).visibility(View.VISIBLE);

            aq.id(holder.divider).background(R.color.oz_black);
        }

        String posterUrl = OZCloudinaryUtil.transform(video.getPosterUrl(), "w_800,q_90,f_auto");
        aq.id(holder.previewImage).tag(position).image(posterUrl, true, true, 0, 0, null, -2);
    }


    /**
     * Replaces the contents, while updateData appends, as for a further page. Neither method
     * notifies the list, so callers call notifyDataSetChanged afterwards.
     */
    public void initData(ArrayList<CombinedVideoObject> videoObjects) {
        combinedVideoList.clear();
        updateData(videoObjects);
    }

    public void updateData(ArrayList<CombinedVideoObject> videoObjects) {
        combinedVideoList.addAll(videoObjects);
    }

    public void updateChannel(Channel channel) {
        this.channel = channel;
    }

    /**
     * Caches the child views of one card so that rebinding avoids repeated findViewById lookups.
     */
    static class CardViewHolder {
        public View divider;
        public FrameLayout box;
        public ImageView playButton;
        public ImageView previewImage;
        public TextView title;
        public TextView subtitle;
        public TextView status;
        public TextView isLive;
        public TextView footerTitle;
        public TextView footerPlayButton;
        public TextView footerSubtitle;
        public ImageView followImage;
        public LinearLayout contentBox;
        public FrameLayout moreInfoBox;
        public ProgressBar progressBar;
    }

}
