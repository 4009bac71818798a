/*
 * Turns a list of CombinedVideoObject entries, each holding a video or a collection, into rows for
 * a sticky-header list. getView picks a deck or card layout per item and hands the row to one of
 * three binding methods, which load posters with Glide and set text and icons. Every bound row
 * stores its position as the clickable view's tag. The click listener reads that tag to either
 * open the series screen for a collection or post event-bus events that start video playback.
 * initData fills the list and rebuilds the position-to-section map that the header and section
 * methods read, and updateData appends to both.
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
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.oz.api.data.Channel;
import com.oz.api.data.Collection;
import com.oz.api.data.CombinedVideoObject;
import com.oz.api.data.Video;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.analytics.OZAnalytics;
import com.oz.mobile.analytics.events.ProductEvent;
import com.oz.mobile.analytics.metadata.ProductMetadata;
import com.oz.mobile.event.OZFinishActivityEvent;
import com.oz.mobile.event.OZPageChangeEvent;
import com.oz.mobile.event.OZStartPlaylistExecutorEvent;
import com.oz.mobile.player.OZPlayerActivity;
import com.oz.mobile.ui.OZSeriesActivity;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.metrics.OZTrackerEvent;

import java.util.ArrayList;
import java.util.HashMap;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Sections come from posToSection, and every header is drawn with zero height, so the
 * sticky-header and section-index contracts are met without a visible header.
 */
public class OZSeriesEpisodeListAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer
{

    /**
     * May start null; createVideoDeck, createCollectionCard, createCollectionDeck and the click
     * listener fill it from the first item that carries a channel, and it then stays fixed for all
     * later rows and clicks.
     */
    private Channel channel;
    /**
     * Null when built through the three-argument constructor; it is still set on every video bound
     * in createVideoDeck, and on a clicked video when a channel is known.
     */
    private Collection collection;
    /**
     * When true, collection items use the deck layout instead of the card layout.
     */
    private boolean showCollectionAsDeck;

    /**
     * Backing list for every position-based method; row positions stored as view tags index into
     * it, so it must not change between binding and clicking without a refresh.
     */
    public ArrayList<CombinedVideoObject> objects;

    private static final String TAG = OZSeriesEpisodeListAdapter.class.getSimpleName();

    /**
     * Type values must stay 0 and 1, because getViewTypeCount reports 2 and the list view expects
     * types in the range 0 to count minus one.
     */
    private static final int CARD_VIEW_TYPE = 0;
    private static final int DECK_VIEW_TYPE = 1;

    /**
     * 9/16, so card height is display width times 0.5625; a 1080-pixel-wide display gives 607.5,
     * which truncates to 607.
     */
    private final float cardAspectRatio = .5625f;

    /**
     * Hold the holder of the row most recently handled by getView; the binding methods also read
     * these fields directly, so they must match the holder passed in.
     */
    private CardViewHolder cardViewHolder;
    private DeckViewHolder deckViewHolder;

    /**
     * Re-read each time a card row is inflated.
     */
    private Point mDisplaySize;

    /**
     * Null until initializeSections runs; once built, keys and values are equal section numbers 0
     * to n minus one, one per video item.
     */
    private HashMap<Integer, Integer> posToSection;

    /**
     * Loaded once in the constructor and shared by every inflated row instead of being created per
     * view.
     */
    private final Typeface fontRegular;
    private final Typeface fontRegularCondensed;
    private final Typeface fontSemiBoldCondensed;
    private final Typeface fontLightCondensed;

    private Context context;
    private LayoutInflater lInflater;

    /**
     * constructor
     * @param context
     */
    public OZSeriesEpisodeListAdapter(final Context context, Channel channel, boolean showCollectionAsDeck) {
        // Delegates with a null collection.
        this(context, channel, null, showCollectionAsDeck);
    }

    /**
     * constructor
     * @param context
     */
    public OZSeriesEpisodeListAdapter(final Context context, Channel channel, Collection collection, boolean showCollectionAsDeck) {
        this.context = context;
        lInflater = LayoutInflater.from(context);
        this.channel = channel;
        this.collection = collection;
        this.showCollectionAsDeck = showCollectionAsDeck;
        // Asset file names come from string resources, so changing a font only needs the resource
        // value.
        fontLightCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_light_condensed));
        fontRegular = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular));
        fontRegularCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular_condensed));
        fontSemiBoldCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold_condensed));
        objects = new ArrayList<>();
    }

    /**
     * Click handler for episode listings.
     */
    private class OZPlaybackOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Offline clicks only show a toast; no analytics, navigation or event is sent.
            if (OZNetworkMonitor.isConnected(context)) {
                OZTrackerEvent.getInstance().setContext("Videos");
                // The tag is the row position set by the binding method, so this resolves the
                // clicked item; items with a collection open the series screen, all others are
                // treated as videos.
                if(getItem((Integer)view.getTag()).getCollection() != null) {
                    // Assigning here changes the adapter-wide channel, which later rows then
                    // reuse.
                    if (channel == null) {
                        channel = getItem((Integer)view.getTag()).getCollection().getChannel();
                    }
                    OZAnalytics.with(context).log(new ProductEvent(
                            ProductEvent.ProductName.PRODUCT_CLICKED,
                            new ProductMetadata(
                                    channel.getId(),
                                    channel.getSlug(),
                                    "Channel",
                                    channel.getName(),
                                    channel.getName(),
                                    "Inapplicable",
                                    0f,
                                    1,
                                    "Inapplicable",
                                    channel.getLogoUrl()
                            )
                    ));
                    // Local variable shadows the field; the channel is attached before the
                    // collection is parceled into the intent.
                    Collection collection = getItem((Integer)view.getTag()).getCollection();
                    collection.setChannel(channel);
                    Intent seriesActivity = new Intent(context, OZSeriesActivity.class);
                    seriesActivity.putExtra("CHANNEL", (Parcelable)channel);
                    seriesActivity.putExtra("COLLECTION", (Parcelable)collection);
                    // Needed because startActivity is called on the stored context, which may not
                    // be an Activity.
                    seriesActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(seriesActivity);
                    return;
                } else {
                    Video video = getItem((Integer)view.getTag()).getVideo();
                    // Inside the player screen both a viewed and a clicked event are logged with
                    // the same metadata before checking whether the clicked video is the one
                    // already playing.
                    if( context instanceof OZPlayerActivity ){
                        Video currentVideo = ((OZPlayerActivity) context).getCurrentVideo();
                        ProductMetadata productMetaData = new ProductMetadata(
                                video.getId(),
                                "Inapplicable",
                                "Video",
                                video.getTitle(),
                                channel.getName(),
                                "Inapplicable",
                                0f,
                                1,
                                video.getStreamUrl().getUrl(),
                                video.getPosterUrl()
                        );
                        OZAnalytics.with(context).log(new ProductEvent(
                                ProductEvent.ProductName.PRODUCT_VIEWED,
                                productMetaData
                        ));
                        OZAnalytics.with(context).log(new ProductEvent(
                                ProductEvent.ProductName.PRODUCT_CLICKED,
                                productMetaData
                        ));

                        if (currentVideo.getId().equals(video.getId())) {
                            //just send page change to go back to Player if clicking on current video
                            OZApp.get().getEventBus().post(new OZPageChangeEvent(0));
                            return;
                        }
                    }

                    // The adapter-wide collection is attached only when a channel is known; the
                    // video keeps its own values otherwise.
                    if(channel != null) {
                        video.setChannel(channel);
                        video.setCollection(collection);
                    }
                    String mediaUrl = video.getLinks().getStreamUrl();
                    // The finish event is posted before the playlist start event, so the current
                    // screen is asked to close before the new video starts.
                    OZApp.get().getEventBus().post(new OZFinishActivityEvent());
                    OZApp.get().getEventBus().post(new OZStartPlaylistExecutorEvent(video, mediaUrl));
                }
            } else {
                Toast.makeText(context, context.getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void clearData() {
        // posToSection is left as it is; the next initData rebuilds it.
        objects.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public long getHeaderId(int position) {
        // Collection items keep 0; video items read the value under key 0. That value is 0
        // whenever any video exists, and a missing key ends in the caught exception, so every row
        // gets header id 0 and shares one header.
        Video video = getItem(position).getVideo();
        long ret = 0;
        if (video != null) {
            // The first lookup builds the map and reports 0 for this call.
            if (posToSection == null) {
                initializeSections();
                return 0;
            }
            try {
                ret = posToSection.get(0);
            }
            catch (Exception e) {

            }
        }
        return ret;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        //header view is hidden by giving it zero height
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = lInflater.inflate(R.layout.section_header, parent, false);
            holder.headerRoot = (LinearLayout)convertView.findViewById(R.id.header_root_layout);
            holder.header = (TextView)convertView.findViewById(R.id.header_text);
            holder.header.setTypeface(fontRegular);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder)convertView.getTag();
        }
        holder.headerRoot.getLayoutParams().height = 0;
        holder.header.getLayoutParams().height = 0;
        return convertView;
    }

    
    // distinguish between card(collection) and deck(video, or collection when shown as deck)
    @Override
    public int getItemViewType(int position) {
        // Items with a video get the deck type, and a collection gets it too when
        // showCollectionAsDeck is set; an item with neither gets the card type, and getView then
        // binds no content into that card.
        int ret = (getItem(position).getVideo() != null)
                ? DECK_VIEW_TYPE
                : CARD_VIEW_TYPE;
        return (getItem(position).getCollection() != null && showCollectionAsDeck)
                ? DECK_VIEW_TYPE
                : ret;
    }

    @Override
    public CombinedVideoObject getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Plain positions, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        // Sections and positions are treated as the same numbers.
        return section;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Follows the same lookup as getHeaderId, so every position reports section 0.
        if (getItem(position).getVideo() != null) {
            if (posToSection == null) {
                initializeSections();
                return 0;
            }
            try {
                return posToSection.get(0);
            }
            catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Needs posToSection to have been built by initData, updateData or a header or section
        // lookup first; otherwise there is no map to read.
        return posToSection.keySet().toArray();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {

            // type deck
            if (getItemViewType(position) == DECK_VIEW_TYPE) {
                // Inflated without a parent, so the card branch below sets its layout parameters
                // explicitly. The listener is attached once per inflated view, and each bind
                // resets the tag so recycled rows click the right item.
                convertView = lInflater.inflate(R.layout.deck, null);
                deckViewHolder = new DeckViewHolder();
                deckViewHolder.deck = (RelativeLayout)convertView.findViewById(R.id.deck);
                deckViewHolder.deck.setOnClickListener(new OZPlaybackOnClickListener());
                deckViewHolder.previewImage = (ImageView)convertView.findViewById(R.id.deck_image);
                deckViewHolder.playIcon = (ImageView)convertView.findViewById(R.id.deck_play_button);
                deckViewHolder.progressBar = (ProgressBar)convertView.findViewById(R.id.progress_bar);
                deckViewHolder.title = (TextView)convertView.findViewById(R.id.deck_title);
                deckViewHolder.title.setTypeface(fontSemiBoldCondensed);
                deckViewHolder.subtitle = (TextView)convertView.findViewById(R.id.deck_subtitle);
                deckViewHolder.subtitle.setTypeface(fontRegular);
                deckViewHolder.date = (TextView)convertView.findViewById(R.id.deck_date);
                deckViewHolder.date.setTypeface(fontRegular);
                deckViewHolder.duration = (TextView)convertView.findViewById(R.id.deck_duration);
                deckViewHolder.duration.setTypeface(fontRegular);
                convertView.setTag(deckViewHolder);
            } else if (getItemViewType(position) == CARD_VIEW_TYPE) {

                cardViewHolder = new CardViewHolder();
                convertView = lInflater.inflate(R.layout.card, null);
                cardViewHolder.box = (FrameLayout)convertView.findViewById(R.id.card);
                cardViewHolder.box.setOnClickListener(new OZPlaybackOnClickListener());
                cardViewHolder.playButton = (ImageView)convertView.findViewById(R.id.play_button);
                cardViewHolder.previewImage = (ImageView)convertView.findViewById(R.id.preview_image);
                cardViewHolder.contentBox = (LinearLayout)convertView.findViewById(R.id.card_content_box);
                cardViewHolder.title = (TextView)convertView.findViewById(R.id.card_title);
                cardViewHolder.title.setTypeface(fontSemiBoldCondensed);
                cardViewHolder.subtitle = (TextView)convertView.findViewById(R.id.card_sub_title);
                cardViewHolder.subtitle.setTypeface(fontRegular);
                cardViewHolder.status = (TextView)convertView.findViewById(R.id.card_status);
                cardViewHolder.status.setTypeface(fontLightCondensed);
                cardViewHolder.progressBar = (ProgressBar)convertView.findViewById(R.id.progress_bar);
                cardViewHolder.footerTitle = (TextView)convertView.findViewById(R.id.card_now_playing_footer_title);
                cardViewHolder.footerTitle.setTypeface(fontSemiBoldCondensed);
                cardViewHolder.footerSubtitle = (TextView)convertView.findViewById(R.id.card_now_playing_footer_subtitle);
                cardViewHolder.footerSubtitle.setTypeface(fontRegular);
                // Cards span the full display width at a 16:9 height.
                mDisplaySize = OZUtils.getDisplaySize(context);
                //calculate aspect ratio 16:9
                float height = (float) mDisplaySize.x * cardAspectRatio;

                // Width is the full display width and height is truncated to int; a 720-pixel
                // display gives 405.
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(mDisplaySize.x, (int) height);
                convertView.findViewById(R.id.card_root_level).setLayoutParams(cardParams);
                convertView.setTag(cardViewHolder);
            }

        } else {

            // The list view hands back a convertView of the same type, so the tag cast matches the
            // holder class; if it fails, the holder field keeps the previous row's holder.
            try {

                if (getItemViewType(position) == DECK_VIEW_TYPE) {
                    deckViewHolder = (DeckViewHolder)convertView.getTag();
                } else if (getItemViewType(position) == CARD_VIEW_TYPE) {
                    cardViewHolder = (CardViewHolder)convertView.getTag();
                }

            } catch (Exception e) {
                String errorMsg = "Exception create view for content with title: " + convertView.getTag();
            }
        }
        // fill the holder according to the item's type
        if (getItem(position).getVideo() != null && getItemViewType(position) == DECK_VIEW_TYPE) {
            createVideoDeck(getItem(position).getVideo(), deckViewHolder, position);
        } else if (getItem(position).getCollection() != null && getItemViewType(position) == DECK_VIEW_TYPE) {
            createCollectionDeck(getItem(position).getCollection(), deckViewHolder, position);
        } else  if (getItem(position).getCollection() != null && getItemViewType(position) == CARD_VIEW_TYPE) {
            createCollectionCard(getItem(position).getCollection(), cardViewHolder, position);
        }

        return convertView;
    }

    /**
     * Posters fall back from the video's own poster, resized through Cloudinary to width 600, to
     * the channel poster loaded unchanged; with neither, nothing is loaded.
     */
    private void createVideoDeck(Video video, DeckViewHolder deckViewHolder, final int position) {
        String posterUrl;
        deckViewHolder.deck.setTag(position);

        // The channel must be known by the time the poster fallback reads it.
        if (channel == null) {
            channel = video.getChannel();
        }

        if (video.getPosterUrl() == null || video.getPosterUrl().isEmpty()) {
            if (channel.getPosterUrl() == null || channel.getPosterUrl().isEmpty()) {
                //no poster to load
            } else {
                posterUrl = channel.getPosterUrl();
                Glide.with(context).load(posterUrl).into(deckViewHolder.previewImage);
            }
        } else {
            posterUrl = OZCloudinaryUtil.transform(video.getPosterUrl(),"w_600,q_90,f_auto");
            Glide.with(context).load(posterUrl).into(deckViewHolder.previewImage);
        }

        String videoTitle = video.getTitle();
        deckViewHolder.title.setText(videoTitle);
        // The adapter's collection, which may be null, is set on the video before the subtitle is
        // computed from it.
        video.setCollection(collection);
        String relatedTo = OZUtils.decideVideoSubtitle(video, context);
        deckViewHolder.subtitle.setText(relatedTo);

        String duration = OZUtils.getDuration((long)video.getDuration());
        deckViewHolder.duration.setText(duration);

        String createdAt = OZUtils.getLocalDate(context, video.getCreatedAt().getTime());
        deckViewHolder.date.setText(createdAt);

        // A geo-blocked unplayable video shows the lock icon; an empty stream URL or any other
        // unplayable reason hides the icon; otherwise the play icon is shown.
        if (!video.getUserInfo().isPlayable() && video.getUserInfo().getPlaybackDisabledReason().equals("GEO_BLOCKED")) {
            deckViewHolder.playIcon.setImageResource(R.drawable.lock);
            deckViewHolder.playIcon.setVisibility(View.VISIBLE);
        } else {
            if (video.getLinks().getStreamUrl().equals("") || !video.getUserInfo().isPlayable()) {
                deckViewHolder.playIcon.setVisibility(View.GONE);
            } else {
                deckViewHolder.playIcon.setImageResource(R.drawable.play);
                deckViewHolder.playIcon.setVisibility(View.VISIBLE);
            }
        }

        //hide progress bar or update it with the playback position
        if (video.getUserInfo().getPosition() > 0 && this.deckViewHolder.progressBar != null) {
            int progress = (int)((video.getUserInfo().getPosition() / video.getDuration()) * 100d);
            this.deckViewHolder.progressBar.setProgress(progress);
            this.deckViewHolder.progressBar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the bar's space so row layout does not shift between watched and
            // unwatched videos.
            this.deckViewHolder.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Create card view for a collection.
     * @param collection
     * @param cardViewHolder
     * @param position
     */
    private void createCollectionCard(Collection collection, CardViewHolder cardViewHolder, int position) {

        // The collection icon replaces the play image and the progress bar is removed, since a
        // collection has no playback position.
        cardViewHolder.box.setTag(position);
        cardViewHolder.progressBar.setVisibility(View.GONE);
        cardViewHolder.playButton.setImageResource(R.drawable.icon_collection);
        String collectionTitle = collection.getName();
        cardViewHolder.title.setText(collectionTitle);

        String collectionSubtitle = OZUtils.decideCollectionSubtitle(collection, context);
        // An empty subtitle collapses its view so the title is not followed by a blank line.
        if (!collectionSubtitle.isEmpty()) {
            cardViewHolder.subtitle.setText(collectionSubtitle);
            cardViewHolder.subtitle.setVisibility(View.VISIBLE);
        } else {
            cardViewHolder.subtitle.setVisibility(View.GONE);
        }

        String posterUrl;
        // Requires a non-null poster URL. A non-empty one is resized through Cloudinary to width
        // 800; otherwise the channel poster is used, after filling the channel from the collection
        // when needed.
        if(!collection.getPosterUrl().isEmpty()){
            posterUrl = OZCloudinaryUtil.transform(collection.getPosterUrl(),"w_800,q_90,f_auto");
            Glide.with(context).load(posterUrl).into(this.cardViewHolder.previewImage);
        } else {
            if (channel == null) {
                channel = collection.getChannel();
            }
            posterUrl = channel.getPosterUrl();
            Glide.with(context).load(posterUrl).into(cardViewHolder.previewImage);
        }

    }

    private  void createCollectionDeck(Collection collection, DeckViewHolder deckViewHolder, final int position) {
        deckViewHolder.deck.setTag(position);
        // Starts empty so the check after the channel lookup can tell whether the collection
        // supplied a poster.
        String posterUrl = "";
        if(!collection.getPosterUrl().isEmpty()){
            posterUrl = OZCloudinaryUtil.transform(collection.getPosterUrl(),"w_600,q_90,f_auto");
            Glide.with(context).load(posterUrl).into(deckViewHolder.previewImage);
        }

        String videoTitle = collection.getName();
        deckViewHolder.title.setText(videoTitle);
        // Only title and icon are set for a collection deck; the date and duration views keep
        // whatever the recycled row last showed.
        deckViewHolder.subtitle.setVisibility(View.GONE);

        if (channel == null) {
            channel = collection.getChannel();
        }

        // Falls back to the channel poster, loaded without a Cloudinary transform.
        if (posterUrl.isEmpty()) {
            posterUrl = channel.getPosterUrl();
            Glide.with(context).load(posterUrl).into(deckViewHolder.previewImage);
        }
        deckViewHolder.playIcon.setImageResource(R.drawable.icon_collection);
        deckViewHolder.playIcon.setVisibility(View.VISIBLE);
    }


    /**
     * initial initialization of data. should be called first to prime the list.
     * @param tempObjects
     */
    public void initData(ArrayList<CombinedVideoObject> tempObjects) {
        //update list with the new objects
        if (tempObjects != null) {
            // A null argument keeps the current items, but sections are still rebuilt and the list
            // refreshed.
            objects.clear();
            objects.addAll(tempObjects);
        }
        //reset and reinitialize sections
        initializeSections();

        notifyDataSetChanged();

    }

    /**
     * data to add to the list after the initial pass.
     * @param tempObjects
     */
    public void updateData(ArrayList<CombinedVideoObject> tempObjects) {
        // Unlike initData, no notifyDataSetChanged call is made here.
        int sizeBefore = objects.size();
        objects.addAll(tempObjects);
        //update the section positions
        updateSections(sizeBefore-1);

    }


    /**
     * Caches the deck's child views so binding avoids repeated findViewById calls; filled once at
     * inflation in getView.
     */
    static class DeckViewHolder {
        public RelativeLayout deck;
        public ImageView previewImage;
        public ImageView playIcon;
        public ProgressBar progressBar;
        public TextView title;
        public TextView subtitle;
        public TextView date;
        public TextView duration;
    }

    /**
     * Card child views cached at inflation; the binders set title, subtitle, poster, play image
     * and progress bar.
     */
    static class CardViewHolder {
        public FrameLayout box;
        public FrameLayout moreInfoBox;
        public ImageView previewImage;
        public ImageView playButton;
        public LinearLayout contentBox;
        public TextView title;

        public TextView isLive;
        public TextView subtitle;
        public TextView status;
        public ProgressBar progressBar;
        public TextView footerTitle;
        public TextView footerSubtitle;
    }

    /**
     * Only needed so getHeaderView can reach both views to zero their heights.
     */
    static class HeaderViewHolder {
        public TextView header;
        public LinearLayout headerRoot;
    }

    private void initializeSections() {
        // A fresh map drops entries from earlier data; collections are skipped, so sections count
        // only videos.
        posToSection = new HashMap<>();
        int sectionNumber = 0;
        for (CombinedVideoObject object : objects) {
            if (object.getVideo() != null) {
                if (!posToSection.containsKey(sectionNumber)) {
                    // The key is read before the post-increment, so key and value match;
                    // [collection, video, video] gives {0=0, 1=1}.
                    posToSection.put(sectionNumber, sectionNumber++);
                }
            }
        }
    }

    private void updateSections(int sizeBefore) {
        // Without a map yet, a full build covers all items, including the ones just appended.
        if (posToSection == null) {
            //no sections yet, create them instead of updating
            initializeSections();
            return;
        }

        // Recounts from the first item; existing entries are never removed, so appending two
        // videos to {0=0, 1=1} adds 2=2 and 3=3.
        int sectionNumber = 0;
        for (CombinedVideoObject object : objects) {
            if (object.getVideo() != null) {
                // An existing key is kept and sectionNumber still advances, so each video row
                // tests its own key.
                if (!posToSection.containsKey(sectionNumber)) {
                    posToSection.put(sectionNumber, sectionNumber);
                }
                sectionNumber++;
            }
        }
    }
}
