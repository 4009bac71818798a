/*
 * Renders feed entries of type "new-collection" as full-width poster cards in a delegated
 * RecyclerView list. isForViewType picks the items. onCreateViewHolder inflates the card layout
 * and stores a fresh AQuery in aqList. onBindViewHolder calls createCollectionCard to fill the
 * holder's views, then tags each clickable view with its feed position. The click listeners wired
 * in the holder constructor use that position to look the item up in listAdapter, then open the
 * collection's series page or channel page, toggle the details drawer, or expand grouped items.
 * aqList and channel are shared delegate state that each create and bind call overwrites.
 */
package com.oz.mobile.ui.list.adapters.delegates;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.api.data.Collection;
import com.oz.api.data.FeedObject;
import com.oz.api.data.Metadata;
import com.oz.api.data.OZObject2;
import com.oz.api.data.Video;
import com.oz.eon.R;
import com.oz.mobile.ui.OZSeriesActivity;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.OZDelegationAdapter;
import com.oz.mobile.ui.list.adapters.interfaces.OZFeedViewHolder;
import com.oz.mobile.ui.list.adapters.interfaces.OZGroupViewHolder;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZUtils;

import java.util.ArrayList;

/**
 * The delegate's item type is the whole feed list, so every callback receives the list plus a
 * position rather than a single item.
 */
public class OZVideoCollectionAdapterDelegate extends OZFeedAdapterDelegate<ArrayList<? extends OZObject2>> {

    private static final String TAG = OZVideoCollectionAdapterDelegate.class.getSimpleName();

    /**
     * When true, the channel logo box is hidden on every card, whatever the channel data says.
     */
    private boolean openedFromClub = false;

    /**
     * Used to resolve colors, build subtitles and start the series activity.
     */
    private Context context;

    /**
     * Replaced on every onCreateViewHolder call, so it always wraps the parent of the most
     * recently created holder; binding and populateDetailBox both use it, so a holder must be
     * created before any bind.
     */
    private AQuery aqList;

    /**
     * Overwritten on each bind with the bound card's channel, so it only reflects the last card
     * bound.
     */
    private Channel channel;

    /**
     * Lets the click listeners fetch the feed item behind a tapped view.
     */
    private OZDelegationAdapter listAdapter;

    /**
     * Same as the full constructor with openedFromClub set to false.
     */
    public OZVideoCollectionAdapterDelegate(int position, Context context, OZRecyclerView recyclerView, Fragment fragment, OZDelegationAdapter listAdapter) {
        this(position, context, recyclerView, fragment, listAdapter, false);
    }

    public OZVideoCollectionAdapterDelegate(int position, Context context, OZRecyclerView recyclerView, Fragment fragment, OZDelegationAdapter listAdapter, boolean openedFromClub) {
        // The flag is passed to the base class and also kept here, because createCollectionCard
        // reads the local copy.
        super(position, context, recyclerView, fragment, listAdapter, openedFromClub);

        this.context = context;
        this.listAdapter = listAdapter;
        this.openedFromClub = openedFromClub;
    }

    @Override
    public boolean isForViewType(@NonNull ArrayList<? extends OZObject2> items, int position) {
        if (items.get(position) instanceof FeedObject) {
            return isVideoCollectionType((FeedObject) items.get(position));
        }

        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        // Each new holder replaces the shared AQuery, so no per-holder query object is kept.
        aqList = new AQuery(parent);
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card, parent, false);
        return new OZVideoCollectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ArrayList<? extends OZObject2> items, int feedPosition, @NonNull RecyclerView.ViewHolder holder) {
        // Both casts assume this item passed isForViewType, so it is a FeedObject and the holder
        // came from onCreateViewHolder here.
        OZVideoCollectionViewHolder viewHolder = (OZVideoCollectionViewHolder) holder;
        FeedObject feedObject = (FeedObject) items.get(feedPosition);

        createCollectionCard(feedObject, aqList, viewHolder, feedPosition);
        // Holders are recycled across positions, so the feed position tags on the clickable views
        // are rewritten on every bind to keep clicks pointing at the current item.
        viewHolder.moreInfoBox.setTag(feedPosition);
        viewHolder.detailsCard.setTag(feedPosition);
        viewHolder.detailsTitle.setTag(feedPosition);
        viewHolder.box.setTag(feedPosition);
        viewHolder.logoBox.setTag(feedPosition);
        viewHolder.moreFooter.setTag(feedPosition);
    }

    /**
     * When the item has no collection of its own, it takes the collection from its first child,
     * which then requires a non-empty child list whose first entry is a FeedObject.
     */
    private void createCollectionCard(FeedObject feedItem, AQuery viewQuery, OZVideoCollectionViewHolder viewHolder, int feedPosition) {
        Collection collection = feedItem.getCollection();

        if (collection == null)
            collection = ((FeedObject) feedItem.getItems().get(0)).getCollection();

        // Example: position 0 always hides the divider; position 3 with two child items shows it;
        // any position with a null or empty child list hides it.
        if (feedPosition != 0 && feedItem.getItems() != null && feedItem.getItems().size() >= 1) {
            viewQuery.id(viewHolder.divider).visibility(View.VISIBLE);
        } else {
            viewQuery.id(viewHolder.divider).visibility(View.GONE);
        }

        if (openedFromClub) {
            viewQuery.id(viewHolder.logoBox).visibility(View.GONE);
        }

        // These explicit visibility resets undo state left by the holder's previous item: the
        // now-playing footer, details drawer and progress bar are hidden, while content, play
        // button and more-info are shown.
        viewQuery.id(viewHolder.contentBox).visibility(View.VISIBLE);

        viewQuery.id(viewHolder.playButton).tag(feedPosition).visibility(View.VISIBLE);
        viewQuery.id(viewHolder.moreInfoBox).visibility(View.VISIBLE);

        viewQuery.id(viewHolder.footerRoot).visibility(View.GONE);

        viewQuery.id(viewHolder.detailsCard).visibility(View.GONE);
        viewQuery.id(viewHolder.progressBar).visibility(View.GONE);

        // Stored in the field and also passed explicitly to populateDetailBox below.
        this.channel = collection.getChannel();
        if (this.channel != null && !openedFromClub) {
            String brandColor = this.channel.getBrandColor();

            // The icon URL goes through OZCloudinaryUtil with the transformation string "w_128"
            // before loading.
            String logoUrl = OZCloudinaryUtil.transform(this.channel.getIconUrl(), "w_128");

            viewQuery.id(viewHolder.logo).image(logoUrl);

            if (brandColor != null && !brandColor.isEmpty()) {
                try {
                    int brandColorId;
                    // Color.parseColor needs a leading '#', so a bare value such as "FF0000"
                    // becomes "#FF0000" (opaque red).
                    if (!brandColor.startsWith("#")) {
                        brandColor = "#" + brandColor;
                    }

                    brandColorId = Color.parseColor(brandColor);

                    viewQuery.id(viewHolder.logoBox).visibility(View.VISIBLE).backgroundColor(brandColorId);
                } catch (Exception e) {
                    viewQuery.id(viewHolder.logoBox).visibility(View.VISIBLE).backgroundColor(ContextCompat.getColor(context, R.color.black));
                }
            } else {
                // A null or empty brand color also gets the black background.
                viewQuery.id(viewHolder.logoBox).visibility(View.VISIBLE).backgroundColor(ContextCompat.getColor(context, R.color.black));
            }
        } else {
            // No channel, or opened from a club, hides the logo box entirely.
            viewQuery.id(viewHolder.logoBox).visibility(View.GONE);
        }

        // Collections always show the collection icon in place of a play state.
        viewQuery.id(viewHolder.playButton).visibility(View.VISIBLE).image(R.drawable.icon_collection);

        String title = collection.getName();
        viewQuery.id(viewHolder.title).text(title);

        // decideCollectionSubtitle must return non-null; an empty result hides the subtitle row
        // instead of showing a blank line.
        String subTitle = OZUtils.decideCollectionSubtitle(collection, context);
        if (subTitle.isEmpty()) {
            viewQuery.id(viewHolder.subtitle).visibility(View.GONE);
        } else {
            viewQuery.id(viewHolder.subtitle).visibility(View.VISIBLE).text(subTitle);
        }

        if (openedFromClub) {
            viewQuery.id(viewHolder.logoBox).visibility(View.GONE);
        }

        // The poster is requested with transformation "w_800,q_90,f_auto", suited to a full-width
        // card.
        String thumbnailUrl = OZCloudinaryUtil.transform(collection.getPosterUrl(), "w_800,q_90,f_auto");

        viewQuery.id(viewHolder.previewImage).image(thumbnailUrl);

        // Header and more-footer come from the base class; the details drawer reuses the title and
        // subtitle computed above, so it must run after them.
        this.populateHeader(viewQuery, viewHolder, feedItem);

        this.populateDetailBox(collection.getMetadata(), title, subTitle, channel, feedPosition, viewHolder);
        this.populateMoreFooter(viewQuery,viewHolder,feedItem);
    }

    /**
     * Fills the same holder from a Video instead of a Collection, with the same first-child
     * fallback, and adds a play-state icon and a watch-progress bar.
     */
    private void createVideoCard(FeedObject feedItem, AQuery viewQuery, OZVideoCollectionViewHolder viewHolder, int feedPosition) {
        Video video = feedItem.getVideo();

        if (video == null)
            video = ((FeedObject) feedItem.getItems().get(0)).getVideo();

        // Here the divider depends on whether the item is a child, not on its child list.
        if (feedPosition != 0 && !feedItem.isChild()) {
            viewQuery.id(viewHolder.divider).visibility(View.VISIBLE);
        } else {
            viewQuery.id(viewHolder.divider).visibility(View.GONE);
        }

        viewQuery.id(viewHolder.contentBox).tag(feedPosition).visibility(View.VISIBLE);
        viewQuery.id(viewHolder.playButton).tag(feedPosition).visibility(View.VISIBLE);
        viewQuery.id(viewHolder.moreInfoBox).tag(feedPosition).visibility(View.VISIBLE);

        viewQuery.id(viewHolder.footerRoot).visibility(View.GONE);

        viewQuery.id(viewHolder.detailsCard).visibility(View.GONE);

        // fall back to the current channel when the video has none
        if (video.getChannel() != null) {
            this.channel = video.getChannel();
        } else {
            this.channel = OZDataSingleton2.getInstance().getChannel();
        }

        if (this.channel != null && !openedFromClub) {
            String logoUrl = OZCloudinaryUtil.transform(this.channel.getIconUrl(), "w_128");

            viewQuery.id(viewHolder.logo).image(logoUrl);

            String brandColor = this.channel.getBrandColor();

            if (brandColor != null && !brandColor.isEmpty()) {
                try {
                    int brandColorId;
                    if (!brandColor.startsWith("#")) {
                        brandColor = "#" + brandColor;
                    }

                    brandColorId = Color.parseColor(brandColor);

                    viewQuery.id(viewHolder.logoBox).visibility(View.VISIBLE).backgroundColor(brandColorId);
                } catch (Exception e) {
                    viewQuery.id(viewHolder.logoBox).visibility(View.VISIBLE).backgroundColor(ContextCompat.getColor(context, R.color.black));
                }
            } else {
                viewQuery.id(viewHolder.logoBox).visibility(View.VISIBLE).backgroundColor(ContextCompat.getColor(context, R.color.black));
            }
        }

        // A geo-blocked video gets the lock icon; a playable video with a non-empty stream URL
        // gets the play icon; anything else hides the button. When not playable, the disabled
        // reason must be non-null for the comparison.
        if (!video.getUserInfo().isPlayable() && video.getUserInfo().getPlaybackDisabledReason().equals("GEO_BLOCKED")) {
            viewQuery.id(viewHolder.playButton).visibility(View.VISIBLE).image(R.drawable.small_geolock);
        } else if (!video.getLinks().getStreamUrl().equals("") && video.getUserInfo().isPlayable()) {
            viewQuery.id(viewHolder.playButton).visibility(View.VISIBLE).image(R.drawable.icon_list_play);
        } else {
            viewQuery.id(viewHolder.playButton).visibility(View.GONE);
        }

        String title = video.getTitle();
        viewQuery.id(viewHolder.title).visibility(View.VISIBLE).text(title);

        String subTitle = OZUtils.decideVideoSubtitle(video, context);
        if (subTitle.isEmpty()) {
            viewQuery.id(viewHolder.subtitle).visibility(View.GONE);
        } else {
            viewQuery.id(viewHolder.subtitle).visibility(View.VISIBLE).text(subTitle);
        }

        String thumbnailUrl = OZCloudinaryUtil.transform(video.getPosterUrl(), "w_800,q_90,f_auto");

        viewQuery.id(viewHolder.previewImage).image(thumbnailUrl);

        // A saved position above zero shows the bar; otherwise it is made INVISIBLE, keeping its
        // layout space, rather than GONE.
        if (video.getUserInfo().getPosition() > 0) {
            viewQuery.id(viewHolder.progressBar).tag(feedPosition).visibility(View.VISIBLE);
            double progress = video.getUserInfo().getPosition() / video.getDuration() * 100.0;
            viewHolder.progressBar.setProgress((int) progress);
        } else {
            viewQuery.id(viewHolder.progressBar).tag(feedPosition).visibility(View.INVISIBLE);
        }

        this.populateHeader(viewQuery, viewHolder, feedItem);

        this.populateDetailBox(video.getMetadata(), title, subTitle, channel, feedPosition, viewHolder);
        this.populateMoreFooter(viewQuery,viewHolder,feedItem);
    }

    /**
     * Sends the collection and its channel to OZSeriesActivity as Parcelable extras under
     * "CHANNEL" and "COLLECTION", so both types must implement Parcelable.
     */
    private void openCollection(Collection collection) {
        Intent seriesPage = new Intent(context, OZSeriesActivity.class);
        seriesPage.putExtra("CHANNEL", (Parcelable) collection.getChannel());
        seriesPage.putExtra("COLLECTION", (Parcelable) collection);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
        seriesPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(seriesPage);
    }

    private boolean isVideoCollectionType(FeedObject item) {
        // The item's type must be non-null, since equals is called on it.
        return item.getType().equals("new-collection");
    }

    /**
     * Writes through the shared aqList, not a passed-in query, so it depends on onCreateViewHolder
     * having run first. Title and subtitle must be non-null.
     */
    private void populateDetailBox(Metadata metadata, String title, String subtitle, Channel channel, int position, OZVideoCollectionViewHolder viewHolder) {
        String description;
        // Descriptions that are empty or the literal text "null" are treated as absent, and the
        // text view is cleared so a recycled holder shows no old description.
        if (metadata != null && !metadata.getDescription().isEmpty() && !metadata.getDescription().equals("null")) {
            description = metadata.getDescription();
            this.aqList.id(viewHolder.detailsText).text(description);
        } else {
            this.aqList.id(viewHolder.detailsText).text("");
        }

        // The drawer logo uses the same 128-wide icon transformation as the card logo.
        if (channel != null) {
            String logoUrl = OZCloudinaryUtil.transform(channel.getIconUrl(), "w_128");

            this.aqList.id(viewHolder.detailsLogoBox).visibility(View.VISIBLE);
            this.aqList.id(viewHolder.detailsLogo).visibility(View.VISIBLE).image(logoUrl);
        } else {
            this.aqList.id(viewHolder.detailsLogoBox).visibility(View.GONE);
        }

        if (title.isEmpty()) {
            this.aqList.id(viewHolder.detailsTitle).visibility(View.GONE);
        } else {
            this.aqList.id(viewHolder.detailsTitle).visibility(View.VISIBLE).text(title);
        }

        if (subtitle.isEmpty()) {
            this.aqList.id(viewHolder.detailsSubtitle).visibility(View.GONE);
        } else {
            this.aqList.id(viewHolder.detailsSubtitle).visibility(View.VISIBLE).text(subtitle);
        }
    }

    /**
     * Attached to both the card body and the drawer title; it resolves the tapped item through
     * listAdapter and applies the same first-child collection fallback as binding.
     */
    private class OZPlaybackOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            FeedObject item = (FeedObject) listAdapter.getItem(getRealRecyclerViewItemPosition(view));
            Collection collection = item.getCollection();
            if (collection == null)
                collection = ((FeedObject) item.getItems().get(0)).getCollection();

            openCollection(collection);
        }
    }

    /**
     * Opens the details drawer through the base class's showDetails, with both flags false.
     */
    private class OZDetailsOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showDetails(view, context,false,false);
        }
    }

    /**
     * Closes the drawer when the drawer itself is tapped, with the same false flags as opening.
     */
    private class OZHideDetailsOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            hideDetails(view, context,false,false);
        }
    }

    /**
     * Tapping the logo box opens the channel page for the item's collection, or the first child's
     * collection.
     */
    private class OZChannelPageOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            FeedObject item = (FeedObject) listAdapter.getItem(getRealRecyclerViewItemPosition(view));
            Collection collection = item.getCollection();
            if (collection == null)
                collection = ((FeedObject) item.getItems().get(0)).getCollection();
            openChannelPage(collection.getChannel());
        }
    }

    /**
     * Delegates to the base class to expand the grouped items behind the more-footer.
     */
    private class OZShowMoreItemsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            expandGroupedItems(v);
        }
    }

    /**
     * Views are looked up, given typefaces and wired to listeners once per holder; binding only
     * changes content, visibility and tags.
     */
    public class OZVideoCollectionViewHolder extends RecyclerView.ViewHolder implements OZFeedViewHolder, OZGroupViewHolder {

        public View divider;
        public View header;
        public FrameLayout logoBox;
        public ImageView logo;
        public FrameLayout moreInfoBox;
        public FrameLayout box;
        public ImageView playButton;
        public ImageView previewImage;
        public LinearLayout contentBox;
        public TextView title;
        public TextView subtitle;
        public TextView status;

        //Header
        public TextView headerTitle;
        public TextView headerTime;

        public ProgressBar progressBar;
        public View moreFooter;
        public TextView moreFooterTitle;


        //Cards details box
        public FrameLayout detailsCard;
        public TextView detailsText;
        public TextView detailsTitle;
        public TextView detailsSubtitle;
        public TextView detailsEpisode;
        public TextView detailsReleaseYear;
        public TextView detailsImdbRating;
        public TextView detailsRuntime;
        public FrameLayout detailsLogoBox;
        public ImageView detailsLogo;

        //Footer for now playing
        public View footerRoot;
        public TextView footerTitle;
        public TextView footerSubtitle;
        public TextView footerPlayButton;

        public TextView isLive;
        public ImageView followImage;

        /**
         * 0.5625 is the 9:16 height-to-width ratio applied to the card box.
         */
        private final float cardAspectRatio = 0.5625f;

        /**
         * Taken from OZUtils.getDisplaySize; only its width sizes the card.
         */
        private Point mDisplaySize;

        public OZVideoCollectionViewHolder(View itemView) {
            super(itemView);

            Context context = itemView.getContext();

            // Typefaces are loaded from asset paths named in string resources, once per holder
            // creation.
            Typeface fontRegular = Typeface.createFromAsset(context.getAssets(),
                    context.getString(R.string.font_regular));
            Typeface fontRegularCondensed = Typeface.createFromAsset(context.getAssets(),
                    context.getString(R.string.font_regular_condensed));
            Typeface fontSemiBoldCondensed = Typeface.createFromAsset(context.getAssets(),
                    context.getString(R.string.font_semi_bold_condensed));

            //Header
            divider = itemView.findViewById(R.id.card_item_divider);
            header = itemView.findViewById(R.id.feed_card_header);

            headerTitle = (TextView) itemView.findViewById(R.id.card_header_title);
            headerTitle.setTypeface(fontRegular);
            headerTime = (TextView) itemView.findViewById(R.id.card_header_time);
            headerTime.setTypeface(fontRegular);

            logoBox = (FrameLayout) itemView.findViewById(R.id.card_logo_box);
            // The listener reads the view's position tag at click time, so one listener instance
            // serves whatever item the holder is bound to.
            logoBox.setOnClickListener(new OZChannelPageOnClickListener());
            logo = (ImageView) itemView.findViewById(R.id.card_logo);

            moreInfoBox = (FrameLayout) itemView.findViewById(R.id.card_more_info);
            moreInfoBox.setOnClickListener(new OZDetailsOnClickListener());

            box = (FrameLayout) itemView.findViewById(R.id.card);
            box.setOnClickListener(new OZPlaybackOnClickListener());

            playButton = (ImageView) itemView.findViewById(R.id.play_button);
            previewImage = (ImageView) itemView.findViewById(R.id.preview_image);

            contentBox = (LinearLayout) itemView.findViewById(R.id.card_content_box);
            title = (TextView) itemView.findViewById(R.id.card_title);
            title.setTypeface(fontSemiBoldCondensed);
            subtitle = (TextView) itemView.findViewById(R.id.card_sub_title);
            subtitle.setTypeface(fontRegular);
            status = (TextView) itemView.findViewById(R.id.card_status);
            status.setTypeface(fontRegular);

            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);

            moreFooter = itemView.findViewById(R.id.feed_card_more_footer_header);
            moreFooter.setOnClickListener(new OZShowMoreItemsClickListener());

            moreFooterTitle = (TextView) itemView.findViewById(R.id.card_more_footer_title);
            moreFooterTitle.setTypeface(fontRegular);

            footerRoot = itemView.findViewById(R.id.card_now_playing_footer);
            footerTitle = (TextView) itemView.findViewById(R.id.card_now_playing_footer_title);
            footerTitle.setTypeface(fontSemiBoldCondensed);
            footerSubtitle = (TextView) itemView.findViewById(R.id.card_now_playing_footer_subtitle);
            footerSubtitle.setTypeface(fontRegular);

            //Details box
            detailsCard = (FrameLayout) itemView.findViewById(R.id.card_details_box);
            // hide details drawer
            detailsCard.setVisibility(View.GONE);
            detailsCard.setOnClickListener(new OZHideDetailsOnClickListener());

            detailsText = (TextView) itemView.findViewById(R.id.card_details_text);
            detailsText.setTypeface(fontRegularCondensed);

            detailsTitle = (TextView) itemView.findViewById(R.id.card_details_title);
            detailsTitle.setTypeface(fontSemiBoldCondensed);
            // The drawer title opens the collection just like tapping the card.
            detailsTitle.setOnClickListener(new OZPlaybackOnClickListener());

            detailsSubtitle = (TextView) itemView.findViewById(R.id.card_details_sub_title);
            detailsSubtitle.setTypeface(fontRegular);

            detailsEpisode = (TextView) itemView.findViewById(R.id.card_tag_1);
            detailsEpisode.setTypeface(fontRegular);

            detailsReleaseYear = (TextView) itemView.findViewById(R.id.card_tag_2);
            detailsReleaseYear.setTypeface(fontRegular);

            detailsImdbRating = (TextView) itemView.findViewById(R.id.card_tag_3);
            detailsImdbRating.setTypeface(fontRegular);

            detailsRuntime = (TextView) itemView.findViewById(R.id.card_tag_4);
            detailsRuntime.setTypeface(fontRegular);

            detailsLogoBox = (FrameLayout) itemView.findViewById(R.id.card_details_logo_box);
            detailsLogo = (ImageView) itemView.findViewById(R.id.card_details_logo);

            mDisplaySize = OZUtils.getDisplaySize( context );

            // The card box spans the display width with height = width × 0.5625, e.g. 1080 px wide
            // gives 1080 × 0.5625 = 607.5, truncated to 607 px.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mDisplaySize.x, (int) (mDisplaySize.x * cardAspectRatio));
            View cardBox = itemView.findViewById(R.id.card_box);
            cardBox.setLayoutParams(layoutParams);

        }

        /**
         * Get header
         */
        @Override
        public View getHeader() {
            return header;
        }

        /**
         *
         * @return title
         */
        @Override
        public TextView getHeaderTitle() {
            return headerTitle;
        }

        /**
         * Get header Time
         * @return headerTime
         */
        @Override
        public TextView getHeaderTime() {
            return headerTime;
        }

        /**
         *Get moreFooter
         * @return moreFooter
         */
        @Override
        public View getMoreFooter() {
            return moreFooter;
        }

        /**
         * Lets base-class code reach the more-footer label, which gets its regular typeface in the
         * constructor.
         */
        @Override
        public TextView getMoreFooterTitle() {
            return moreFooterTitle;
        }


    }
}
