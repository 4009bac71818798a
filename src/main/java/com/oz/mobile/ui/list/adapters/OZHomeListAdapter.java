/*
 * Turns a list of FeedObject rows into two kinds of list rows: slot cards and moment cards. The
 * kind depends on whether the row's first child item has a moment. getView inflates a view or
 * reuses a recycled one, then stores the matching holder in the cardViewHolder or momentViewHolder
 * field and a new AQuery in aqList. createCard or createMoment then fill the row, and the populate
 * helpers read those same fields, so they only work inside that bind. Interactive views are tagged
 * with their row position, which the inner click listeners read back to find the item they act on.
 */
package com.oz.mobile.ui.list.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;

import com.oz.api.data.Channel;
import com.oz.api.data.FeedObject;
import com.oz.api.data.Metadata;
import com.oz.api.data.Moment;
import com.oz.api.data.Slot;
import com.oz.api.data.User;
import com.oz.api.data.Video;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZStartPlaylistExecutorEvent;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.ui.OZClickableSpan;
import com.oz.mobile.ui.OZProfileActivity;
import com.oz.mobile.ui.components.OZProgress;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.imageTransformations.CircleTransform;
import com.oz.mobile.util.metrics.OZTrackerEvent;

import java.util.ArrayList;

/**
 * Relies on OZMomentAutoplayAdapter for stopCurrentMoment, shareMoment, onVolumeClick,
 * isAutoPlayEnabled, decideOnMomentToPlay and the firstVideoViewIndex offset, all used below.
 */
public class OZHomeListAdapter extends OZMomentAutoplayAdapter {

    private static final String TAG = OZHomeListAdapter.class.getSimpleName();

    final Handler handler = new Handler();

    /**
     * Row type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount() - 1
     * because the list uses them to pick which recycled views it may reuse for a position.
     */
    private static final int CARD_VIEW_TYPE = 0;
    private static final int MOMENT_VIEW_TYPE = 1;

    // Metrics
    private final float momentAspectRatio = 0.5625F; // 16:9
    private final float cardAspectRatio = 0.5625F; // 16:9

    private Context context;
    private LayoutInflater inflater;

    /**
     * Refreshed from OZUtils.getDisplaySize each time a row is inflated, so rows created later use
     * the width current at that moment.
     */
    private Point mDisplaySize;

    /**
     * AQuery wrapping the row view of the current bind; getView replaces it on every call and the
     * populate helpers read it, so between binds it points at the last row bound.
     */
    private AQuery aqList;
    /**
     * Holders of the card or moment row being bound; getView sets them before calling createCard
     * or createMoment, and populateDetailBox, populateMomentDetailBox and populateFooter read
     * these fields directly instead of taking a holder argument.
     */
    private CardViewHolder cardViewHolder;
    private MomentViewHolder momentViewHolder;
    /**
     * Backing list for every index lookup: getCount, getItem and the integer position tags placed
     * on views all index into it.
     */
    private ArrayList<FeedObject> homeFeedList;

    // Progress
    private OZProgress progressHelper = new OZProgress();

    // Fonts
    private final Typeface fontLightCondensed;
    private final Typeface fontRegular;
    private final Typeface fontRegularCondensed;
    private final Typeface fontSemiBoldCondensed;
    private final Typeface fontSemiBold;

    public OZHomeListAdapter(
            Context context,
            OZRecyclerView videoRecyclerView,
            Fragment fragment) {
        super(context, videoRecyclerView, fragment);

        // Kept for resources, font assets, network checks, toasts and starting the channel and
        // profile activities from the click listeners.
        this.context = context;

        inflater = LayoutInflater.from(context);

        // Each font is loaded once per adapter from an asset path held in a string resource and
        // shared by all rows; createFromAsset throws when the asset cannot be found, so a wrong
        // path fails the constructor rather than a later bind.
        fontLightCondensed = Typeface.createFromAsset(context.getAssets(),
                context.getString(R.string.font_light_condensed));
        fontRegular = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular));
        fontRegularCondensed = Typeface.createFromAsset(context.getAssets(),
                context.getString(R.string.font_regular_condensed));
        fontSemiBoldCondensed = Typeface.createFromAsset(context.getAssets(),
                context.getString(R.string.font_semi_bold_condensed));
        fontSemiBold = Typeface.createFromAsset(context.getAssets(),
                context.getString(R.string.font_semi_bold));

        // Starts empty; rows appear only after initData or updateData append feed objects.
        homeFeedList = new ArrayList<>();
    }

    /**
     * FOR SLOTS
     */
    private void createCard(Slot slot, AQuery aquery,
                            CardViewHolder cardViewHolder, int position) {
        // Every view is tagged with its position so the click listeners can find the item
        aquery.id(R.id.card_now_playing_footer_root_level).tag(position).visibility(View.VISIBLE);
        // Every box gets its visibility on each bind because views are recycled between rows; a
        // view last shown with other boxes hidden would otherwise keep that state for this slot.
        aquery.id(cardViewHolder.contentBox).tag(position).visibility(View.VISIBLE);
        aquery.id(cardViewHolder.box).tag(position).visibility(View.VISIBLE);
        aquery.id(cardViewHolder.moreInfoBox).tag(position).visibility(View.VISIBLE);
        aquery.id(cardViewHolder.footerTitleBox).tag(position).visibility(View.VISIBLE);
        aquery.id(cardViewHolder.footerPlayButton).tag(position).visibility(View.VISIBLE);
        // The large title, subtitle and centre play button stay hidden on slot cards; the footer
        // title, footer subtitle and footer play button show that content instead.
        aquery.id(cardViewHolder.title).tag(position).visibility(View.GONE);
        aquery.id(cardViewHolder.subtitle).tag(position).visibility(View.GONE);
        aquery.id(cardViewHolder.playButton).tag(position).visibility(View.GONE);
        // Hiding the details panel here undoes a panel left open by OZDetailsOnClickListener on
        // the recycled view.
        aquery.id(cardViewHolder.detailsCard).tag(position).visibility(View.GONE);

        // Status Label
        aquery.id(cardViewHolder.status).tag(position).text(R.string.now_playing).visibility(View.VISIBLE);
        // Premiere is tested before live, so a slot flagged as both shows the premiere badge; a
        // slot with neither flag hides the label entirely.
        if (slot.getMeta().isPremiere()) {
            aquery.id(cardViewHolder.statusLabel).tag(position).background(R.drawable.badge_premiere).visibility(View.VISIBLE);
        } else if (slot.getMeta().isLive()) {
            aquery.id(cardViewHolder.statusLabel).tag(position).background(R.drawable.badge_live_stream).visibility(View.VISIBLE);
        } else {
            aquery.id(cardViewHolder.statusLabel).tag(position).visibility(View.GONE);
        }

        // Logo
        Channel channel = slot.getChannel();
        if (channel != null) {
            String imageUrl;

            imageUrl = channel.getIconUrl();
            // The channel icon URL goes through OZCloudinaryUtil.transform with a fixed
            // transformation string before AQuery loads it into the logo.
            imageUrl = OZCloudinaryUtil.transform(imageUrl, "w_128");
            aquery.id(cardViewHolder.logo).tag(position).image(imageUrl);

            String color = channel.getBrandColor();

            // A value without a leading '#' gets one, because Color.parseColor expects
            // '#'-prefixed hex here. For example 'ff8800' becomes '#ff8800' and parses. 'xyz'
            // becomes '#xyz', which parseColor rejects with an exception, so the catch paints
            // black. A name such as 'red' turns into '#red' and also ends as black. A null or
            // empty color goes straight to black.
            if (color != null && !color.isEmpty()) {
                try {
                    if (!color.startsWith("#")) {
                        color = "#" + color;
                    }
                    int parsedColor = Color.parseColor(color);
                    aquery.id(cardViewHolder.logoBox).tag(position)
                            .visibility(View.VISIBLE)
                            .backgroundColor(parsedColor);
                } catch (Exception e) {
                    // Invalid brand color, fall back to black
                    aquery.id(cardViewHolder.logoBox).tag(position)
                            .visibility(View.VISIBLE)
                            .backgroundColor(context.getResources().getColor(R.color.black));
                }

            } else {
                aquery.id(cardViewHolder.logoBox).tag(position)
                        .visibility(View.VISIBLE)
                        .backgroundColor(context.getResources().getColor(R.color.black));
            }
        }

        // Tag-only calls: these views keep their current visibility but still need this bind's
        // position, which their click listeners read back.
        aquery.id(cardViewHolder.logoBox).tag(position);
        aquery.id(cardViewHolder.footerPlayButton).tag(position);

        // Footer ---
        String title = slot.getVideo().getTitle();
        aquery.id(cardViewHolder.footerTitle).tag(position).text(title);
        // The same subtitle string is passed to populateDetailBox below; an empty one hides the
        // footer subtitle line instead of leaving a blank row.
        String subtitle = OZUtils.decideVideoSubtitle(slot.getVideo(), context);
        if (subtitle.isEmpty()) {
            aquery.id(cardViewHolder.footerSubtitle).tag(position).visibility(View.GONE);
        } else {
            aquery.id(cardViewHolder.footerSubtitle).tag(position).visibility(View.VISIBLE).text(subtitle);
        }
        // Set progress bar
        if (slot.getFrom() != null && slot.getUntil() != null) {
            // Progress comes from OZProgress.calculateProgress over the slot's from/until window
            // and is set only when both ends are present.
            cardViewHolder.progressBar.setProgress(progressHelper.calculateProgress(slot.getFrom(), slot.getUntil()));
        }

        // Poster image through a Cloudinary transformation
        String posterUrl = slot.getVideo().getPosterUrl();
        // The poster URL passes through the same transform helper, with its own transformation
        // string, before being loaded into the preview image.
        posterUrl = OZCloudinaryUtil.transform(posterUrl, "w_800,q_90,f_auto");
        aquery.id(cardViewHolder.previewImage).tag(position).image(posterUrl);

        // Writes through the cardViewHolder field and aqList rather than the aquery and holder
        // parameters of this method, so it relies on getView having set both fields to this row
        // first.
        populateDetailBox(slot, title, subtitle, position);
    }

    /**
     * FOR MOMENTS
     */
    private void createMoment(Moment moment, AQuery aquery,
                              MomentViewHolder momentViewHolder, int position) {
        aquery.id(R.id.card_footer_root_level).tag(position).visibility(View.VISIBLE);
        // Tag-only calls refresh the position read by listeners on these views, such as the
        // playback listener on the card box and the share listener on the share box.
        aquery.id(R.id.card_box).tag(position);
        aquery.id(momentViewHolder.footerShare).tag(position);
        aquery.id(momentViewHolder.footerLike).tag(position);

        // Play box, content and overlays
        aquery.id(momentViewHolder.playMomentBox).visibility(View.VISIBLE).tag(position);
        aquery.id(momentViewHolder.contentBox).tag(position).visibility(View.VISIBLE);
        aquery.id(momentViewHolder.logoBox).tag(position).visibility(View.VISIBLE);
        aquery.id(momentViewHolder.moreInfoBox).tag(position).visibility(View.VISIBLE);
        aquery.id(momentViewHolder.detailsCard).tag(position).visibility(View.GONE);
        aquery.id(momentViewHolder.volumeButtonBox).tag(position).visibility(View.GONE);
        aquery.id(momentViewHolder.momentCountdownBox).tag(position).visibility(View.GONE);

        // Without a video only the footer is filled
        if (moment.getVideo() == null) {
            populateFooter(moment, position);
            // Returning here skips the logo, preview image, countdown and details panel; only the
            // details helper reads the video's metadata, but the others are skipped as well.
            return;
        }

        // Logo
        Channel channel = moment.getChannel();
        if (channel != null) {
            String imageUrl = channel.getIconUrl();
            imageUrl = OZCloudinaryUtil.transform(imageUrl, "w_128");
            aquery.id(momentViewHolder.logo).tag(position).image(imageUrl);

            String color = channel.getBrandColor();

            if (color != null && !color.isEmpty()) {
                try {
                    if (!color.startsWith("#")) {
                        color = "#" + color;
                    }
                    int parsedColor = Color.parseColor(color);
                    aquery.id(momentViewHolder.logoBox).tag(position).backgroundColor(parsedColor);
                } catch (Exception e) {
                    // Invalid brand color, fall back to black
                    aquery.id(momentViewHolder.logoBox).tag(position)
                            .backgroundColor(context.getResources().getColor(R.color.black));
                }
            } else {
                aquery.id(momentViewHolder.logoBox).tag(position)
                        .backgroundColor(context.getResources().getColor(R.color.black));
            }
        } else {
            // Without a channel both the logo and its box are hidden; a view set to GONE receives
            // no taps, so the channel listener on the box cannot fire for this row.
            aquery.id(momentViewHolder.logoBox).tag(position).visibility(View.GONE);
            aquery.id(momentViewHolder.logo).tag(position).visibility(View.GONE);
        }

        // Preview Image
        String previewImageUrl = moment.getPreviewImageUrlLandscape();
        // String.replace swaps every occurrence of '_pv' for '_tn', not only the first, before the
        // URL is handed to AQuery.
        previewImageUrl = previewImageUrl.replace("_pv", "_tn");
        aquery.id(momentViewHolder.previewImage).tag(position).image(previewImageUrl, true, true, 0, 0, null, -2);

        // Preview video
        aquery.id(momentViewHolder.previewVideo).tag(position);

        // Countdown
        String countdown = String.valueOf((moment.getDuration() / 1000));
        aquery.id(momentViewHolder.momentCountdown).tag(position).text(countdown);

        String title = moment.getVideo().getTitle();
        String subtitle = OZUtils.decideVideoSubtitle(moment.getVideo(), context);
        // Title and subtitle are worked out here, but the helper writes through the
        // momentViewHolder field and aqList, not the holder parameter of this method.
        populateMomentDetailBox(moment, title, subtitle, position);

        // Footer ---
        populateFooter(moment, position);
    }

    @Override
    public int getCount() {
        // One list row per feed object; child items after the first never add rows of their own.
        return homeFeedList.size();
    }

    /**
     * Returns the backing list itself, not a copy, so changes a caller makes show up in the
     * adapter without going through updateData.
     */
    public ArrayList<FeedObject> getItemList() {
        return homeFeedList;
    }

    @Override
    public FeedObject getItem(int position) {
        return homeFeedList.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever rows are inserted or removed ahead
        // of a given row.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType can return: card and moment.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Depending on what child object is in container, render view as card vs. moment
        FeedObject feedContent = (FeedObject) homeFeedList.get(position).getItems().get(0);
        // Assumes every feed object has at least one child item, since get(0) throws on an empty
        // list. Only a non-null moment on that first child makes a moment row. Any other first
        // child is drawn as a card, whose slot getView reads from the outer feed object instead.
        return feedContent.getMoment() != null ? MOMENT_VIEW_TYPE : CARD_VIEW_TYPE;
    }

    /**
     * Creates the view and its holder on first use, or recovers the holder from a recycled view's
     * tag, then binds the row. Because the holder and AQuery end up in fields, each call
     * overwrites the state left by the previous bind.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // No recycled view available, so inflate a new one
        if (convertView == null) {
            if (getItemViewType(position) == CARD_VIEW_TYPE) {
                cardViewHolder = new CardViewHolder();
                // Inflated with a null parent, so layout attributes on the XML root are not
                // applied; the card_box view gets explicit layout params further down.
                convertView = inflater.inflate(R.layout.card, null);

                // Logo box
                cardViewHolder.logoBox = (FrameLayout) convertView.findViewById(R.id.card_logo_box);
                // Listeners are attached once per inflated view and survive recycling; they find
                // the current item through the position tag that each bind refreshes.
                cardViewHolder.logoBox.setOnClickListener(new OZChannelPageOnClickListener());

                // Logo view
                cardViewHolder.logo = (ImageView) convertView.findViewById(R.id.card_logo);

                // More Info box
                cardViewHolder.moreInfoBox = (FrameLayout) convertView.findViewById(R.id.card_more_info);
                cardViewHolder.moreInfoBox.setOnClickListener(new OZDetailsOnClickListener());

                // Card play button
                cardViewHolder.box = (FrameLayout) convertView.findViewById(R.id.card);
                // The card box, the centre play button and the footer play button each get their
                // own OZPlaybackOnClickListener, so any of them starts playback.
                cardViewHolder.box.setOnClickListener(new OZPlaybackOnClickListener());
                cardViewHolder.playButton = (ImageView) convertView.findViewById(R.id.play_button);
                cardViewHolder.playButton.setOnClickListener(new OZPlaybackOnClickListener());

                cardViewHolder.previewImage = (ImageView) convertView.findViewById(R.id.preview_image);
                cardViewHolder.contentBox = (LinearLayout) convertView.findViewById(R.id.card_content_box);

                // Title
                cardViewHolder.title = (TextView) convertView.findViewById(R.id.card_title);
                cardViewHolder.title.setTypeface(fontSemiBoldCondensed);

                // Subtitle
                cardViewHolder.subtitle = (TextView) convertView.findViewById(R.id.card_sub_title);
                cardViewHolder.subtitle.setTypeface(fontRegular);

                // Live status
                cardViewHolder.status = (TextView) convertView.findViewById(R.id.card_status);
                cardViewHolder.statusLabel = (ImageView) convertView.findViewById(R.id.card_status_label);
                cardViewHolder.status.setTypeface(fontSemiBoldCondensed);
                cardViewHolder.status.setTypeface(fontSemiBold);

                // Progress bar
                cardViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);

                // Footer ---
                cardViewHolder.footerSubtitle = (TextView) convertView.findViewById(
                        R.id.card_now_playing_footer_subtitle);
                cardViewHolder.footerSubtitle.setTypeface(fontRegular);

                // Footer Play Button
                cardViewHolder.footerPlayButton = (ImageView) convertView.findViewById(
                        R.id.card_now_playing_footer_play_image);
                cardViewHolder.footerPlayButton.setOnClickListener(new OZPlaybackOnClickListener());

                // Footer Title box
                cardViewHolder.footerTitleBox = (RelativeLayout) convertView.findViewById(
                        R.id.card_now_playing_footer_title_box);

                // Footer Title
                cardViewHolder.footerTitle = (TextView) convertView.findViewById(R.id.card_now_playing_footer_title);
                cardViewHolder.footerTitle.setTypeface(fontSemiBoldCondensed);

                // Detail card
                cardViewHolder.detailsCard = (FrameLayout) convertView.findViewById(R.id.card_details_box);
                // The details panel starts hidden; its own listener closes it again when tapped.
                cardViewHolder.detailsCard.setVisibility(View.GONE);
                cardViewHolder.detailsCard.setOnClickListener(new OZHideDetailsOnClickListener());

                // Details text
                cardViewHolder.detailsText = (TextView) convertView.findViewById(R.id.card_details_text);
                cardViewHolder.detailsText.setTypeface(fontRegularCondensed);

                // Details title
                cardViewHolder.detailsTitle = (TextView) convertView.findViewById(R.id.card_details_title);
                cardViewHolder.detailsTitle.setTypeface(fontSemiBoldCondensed);

                // Details subtitle
                cardViewHolder.detailsSubtitle = (TextView) convertView.findViewById(R.id.card_details_sub_title);
                cardViewHolder.detailsSubtitle.setTypeface(fontRegular);

                // Details episode
                cardViewHolder.detailsEpisode = (TextView) convertView.findViewById(R.id.card_tag_1);
                cardViewHolder.detailsEpisode.setTypeface(fontRegular);

                // Details release year
                cardViewHolder.detailsReleaseYear = (TextView) convertView.findViewById(R.id.card_tag_2);
                cardViewHolder.detailsReleaseYear.setTypeface(fontRegular);

                // Details Imdb Rating
                cardViewHolder.detailsImdbRating = (TextView) convertView.findViewById(R.id.card_tag_3);
                cardViewHolder.detailsImdbRating.setTypeface(fontRegular);

                // Details Runtime
                cardViewHolder.detailsRuntime = (TextView) convertView.findViewById(R.id.card_tag_4);
                cardViewHolder.detailsRuntime.setTypeface(fontRegular);

                // Logo box
                cardViewHolder.detailsLogoBox = (FrameLayout) convertView.findViewById(R.id.card_details_logo_box);

                // Logo view
                cardViewHolder.detailsLogo = (ImageView) convertView.findViewById(R.id.card_details_logo);

                // Set dynamic size programmatically to accommodate various aspect ratios
                mDisplaySize = OZUtils.getDisplaySize(context);
                // Row height is derived from the display width. For example a 1080 px wide display
                // gives (int)(1080 * 0.5625) = 607 px, with the cast truncating the 0.5.
                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                        mDisplaySize.x,
                        (int) (mDisplaySize.x * cardAspectRatio)
                );
                convertView.findViewById(R.id.card_box).setLayoutParams(parms);

                // Stored as the view's tag so the recycled branch below can recover the holder
                // without repeating any findViewById lookups.
                convertView.setTag(cardViewHolder);
            } else {
                // Moment rows use their own layout and holder; the list only hands this view back
                // for positions of the same view type.
                convertView = inflater.inflate(R.layout.moment_card, null);
                momentViewHolder = new MomentViewHolder();

                // More Info box
                momentViewHolder.moreInfoBox = (FrameLayout) convertView.findViewById(R.id.card_more_info);
                momentViewHolder.moreInfoBox.setOnClickListener(new OZDetailsOnClickListener());

                // Content box
                momentViewHolder.contentBox = (FrameLayout) convertView.findViewById(R.id.card_content_box);

                // Card box
                momentViewHolder.cardBox = (FrameLayout) convertView.findViewById(R.id.card_box);
                // Tapping the card box starts playback; the logo, more-info, profile and share
                // boxes inside it have their own listeners.
                momentViewHolder.cardBox.setOnClickListener(new OZPlaybackOnClickListener());

                // Logo box
                momentViewHolder.logoBox = (FrameLayout) convertView.findViewById(R.id.card_logo_box);
                momentViewHolder.logoBox.setOnClickListener(new OZChannelPageOnClickListener());

                // Logo view
                momentViewHolder.logo = (ImageView) convertView.findViewById(R.id.card_logo);

                // Preview Image
                momentViewHolder.previewImage = (ImageView) convertView.findViewById(R.id.preview_image);
                // Preview video and play box
                momentViewHolder.previewVideo = (VideoView) convertView.findViewById(R.id.preview_video);
                momentViewHolder.playMomentBox = (FrameLayout) convertView.findViewById(R.id.play_moment);
                momentViewHolder.preloadMomentIcon = (ImageView) convertView.findViewById(R.id.preload_moment_icon);

                // Countdown
                momentViewHolder.momentCountdownBox = (FrameLayout) convertView.findViewById(R.id.moment_countdown_box);
                momentViewHolder.momentCountdown = (TextView) convertView.findViewById(R.id.moment_countdown);
                momentViewHolder.momentCountdown.setTypeface(fontSemiBold);

                // Volume button
                momentViewHolder.volumeButtonBox = (LinearLayout) convertView.findViewById(R.id.volume_button_box);
                // Volume taps are passed straight to the superclass's onVolumeClick with the
                // tapped view.
                momentViewHolder.volumeButtonBox.setOnClickListener(new OZVolumeOnClickListener());
                momentViewHolder.volumeButtonIcon = (ImageView) convertView.findViewById(R.id.volume_button_icon);

                // Footer ---

                // Footer user image box
                momentViewHolder.footerUserImageBox = (RelativeLayout) convertView.findViewById(
                        R.id.footer_user_image_container);
                // Opens the author's profile; the listener reads the position tag that
                // populateFooter sets on this box.
                momentViewHolder.footerUserImageBox.setOnClickListener(new OZProfileOnClickListener());

                // Footer Caption
                momentViewHolder.footerCaptionText = (TextView) convertView.findViewById(R.id.footer_caption_text);
                momentViewHolder.footerCaptionText.setTypeface(fontRegularCondensed);

                // Footer Username
                momentViewHolder.footerUsername = (TextView) convertView.findViewById(R.id.footer_user_name);
                momentViewHolder.footerUsername.setTypeface(fontRegular);

                // Footer Userimage
                momentViewHolder.footerUserImage = (ImageView) convertView.findViewById(R.id.footer_user_image);

                // Footer Time (never looked up in the layout)
                if (momentViewHolder.footerTime != null) {
                    momentViewHolder.footerTime.setTypeface(fontRegular);
                }

                // Footer Share
                momentViewHolder.footerShare = (LinearLayout) convertView.findViewById(R.id.share_box);
                // Share taps use the position tag that createMoment sets on the share box.
                momentViewHolder.footerShare.setOnClickListener(new OZShareOnClickListener());
                momentViewHolder.footerShareText = (TextView) convertView.findViewById(R.id.share_text);
                momentViewHolder.footerShareText.setTypeface(fontRegular);

                // Footer Comment
                momentViewHolder.footerComment = (LinearLayout) convertView.findViewById(R.id.comment_box);
                momentViewHolder.footerCommentText = (TextView) convertView.findViewById(R.id.comment_text);
                momentViewHolder.footerCommentText.setTypeface(fontRegular);

                // Footer Like
                momentViewHolder.footerLike = (LinearLayout) convertView.findViewById(R.id.like_box);
                momentViewHolder.footerLikeText = (TextView) convertView.findViewById(R.id.like_text);
                momentViewHolder.footerLikeText.setTypeface(fontRegular);
                momentViewHolder.footerLikeIcon = (ImageView) convertView.findViewById(R.id.like_image);

                // Detail card
                momentViewHolder.detailsCard = (FrameLayout) convertView.findViewById(R.id.card_details_box);
                momentViewHolder.detailsCard.setVisibility(View.GONE);
                momentViewHolder.detailsCard.setOnClickListener(new OZHideDetailsOnClickListener());

                // Details text
                momentViewHolder.detailsText = (TextView) convertView.findViewById(R.id.card_details_text);
                momentViewHolder.detailsText.setTypeface(fontRegularCondensed);

                // Details title
                momentViewHolder.detailsTitle = (TextView) convertView.findViewById(R.id.card_details_title);
                momentViewHolder.detailsTitle.setTypeface(fontSemiBoldCondensed);

                // Details subtitle
                momentViewHolder.detailsSubtitle = (TextView) convertView.findViewById(R.id.card_details_sub_title);
                momentViewHolder.detailsSubtitle.setTypeface(fontRegular);

                // Logo box
                momentViewHolder.detailsLogoBox = (FrameLayout) convertView.findViewById(R.id.card_details_logo_box);

                // Logo view
                momentViewHolder.detailsLogo = (ImageView) convertView.findViewById(R.id.card_details_logo);

                // Set dynamic size programmatically to accommodate various moment aspect ratios
                mDisplaySize = OZUtils.getDisplaySize(context);

                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                        mDisplaySize.x,
                        (int) (mDisplaySize.x * momentAspectRatio)
                );

                // Moment rows size card_root_level rather than card_box, using momentAspectRatio
                // in the same width-based calculation as cards.
                convertView.findViewById(R.id.card_root_level).setLayoutParams(parms);

                convertView.setTag(momentViewHolder);
            }
        } else {

            try {
                // The list recycles a view only for positions of the same view type, so the tag
                // normally holds a holder of the class this branch casts to.
                if (getItemViewType(position) == CARD_VIEW_TYPE) {
                    cardViewHolder = (CardViewHolder) convertView.getTag();
                } else {
                    momentViewHolder = (MomentViewHolder) convertView.getTag();
                }
            } catch (Exception e) {
                // The tag holds no holder of the expected type; the previous holder stays in use
            }
        }

        // A new AQuery per bind makes id lookups resolve inside this row's view; the populate
        // helpers read it from the field.
        aqList = new AQuery(convertView);

        if (getItemViewType(position) == CARD_VIEW_TYPE) {
            // Card rows read the slot from the outer feed object, while moment rows read the
            // moment from its first child item, the same item getItemViewType tested.
            Slot slot = getItem(position).getSlot();
            createCard(slot, aqList, cardViewHolder, position);
        } else {
            Moment moment = ((FeedObject) getItem(position).getItems().get(0)).getMoment();
            createMoment(moment, aqList, momentViewHolder, position);
        }

        return convertView;
    }

    /**
     * Fills the moment details panel from the video's metadata and the channel. The description is
     * written only when it is not the literal text 'null'; otherwise the text view is left
     * untouched. An empty title or subtitle hides that line.
     */
    private void populateMomentDetailBox(Moment moment, String title, String subtitle, int position) {
        Metadata metadata = moment.getVideo().getMetadata();
        Channel channel = moment.getChannel();

        // Text
        String description = metadata.getDescription();
        if (!description.equals("null")) {
            aqList.id(momentViewHolder.detailsText)
                    .tag(position)
                    .text(description);
        }

        // Logo
        if (channel != null) {
            // With a channel, the details logo is shown with the transformed icon URL; without
            // one, the whole details logo box is hidden.
            String imageUrl = OZCloudinaryUtil.transform(channel.getIconUrl(), "w_128");
            aqList.id(momentViewHolder.detailsLogo)
                    .tag(position)
                    .visibility(View.VISIBLE)
                    .image(imageUrl);
        } else {
            aqList.id(momentViewHolder.detailsLogoBox).tag(position).visibility(View.GONE);
        }

        // Title
        if (title.isEmpty()) {
            aqList.id(momentViewHolder.detailsTitle).tag(position).visibility(View.GONE);
        } else {
            aqList.id(momentViewHolder.detailsTitle).tag(position).visibility(View.VISIBLE).text(title);
        }

        // Subtitle
        if (subtitle.isEmpty()) {
            aqList.id(momentViewHolder.detailsSubtitle).tag(position).visibility(View.GONE);
        } else {
            aqList.id(momentViewHolder.detailsSubtitle).tag(position).visibility(View.VISIBLE).text(subtitle);
        }
    }

    /**
     * Builds the moment footer: the caption with tappable hashtags, the author's name and round
     * avatar, and the like icon, all through the momentViewHolder field and aqList.
     */
    private void populateFooter(Moment moment, int position) {
        // Hashtags in moment footer
        String caption = moment.getCaption();
        // Each entry is used as a {start, end} pair. setSpan treats start as inclusive and end as
        // exclusive, so a pair {6, 11} over 'Great #goal' covers '#goal'. Indices outside the
        // caption make setSpan throw.
        ArrayList<int[]> hashtagIndexList = OZUtils.extractHashtags(caption);

        // Caption
        SpannableString loadingText = new SpannableString(caption);
        for (int i = 0; i < hashtagIndexList.size(); i++) {
            int[] index = hashtagIndexList.get(i);
            int startIndex = index[0];
            int endIndex = index[1];

            loadingText.setSpan(new OZClickableSpan(context, null), startIndex, endIndex, 0);
        }

        if (!caption.isEmpty()) {
            aqList.id(momentViewHolder.footerCaptionText)
                    .tag(position)
                    .visibility(View.VISIBLE)
                    .text(loadingText);
            // LinkMovementMethod routes taps on the text to the clickable spans; without it the
            // hashtags would render but not respond to touches.
            momentViewHolder.footerCaptionText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            aqList.id(momentViewHolder.footerCaptionText).tag(position).visibility(View.GONE);
        }

        // User image
        String userName = "";

        User user = moment.getUser();

        // With no user, the name line is set to an empty string and the avatar image view is not
        // changed.
        if (user != null) {
            // First and last name are joined by one space, so 'A' and 'B' give 'A B'; string
            // concatenation renders a null part as the text 'null'.
            userName = user.getFirstName() + " " + user.getLastName();

            // An avatar URL that is empty or the literal 'null' falls back to the user_missing
            // drawable; both paths load through Glide with a CircleTransform.
            if (!user.getAvatarUrl().equals("")
                    && !user.getAvatarUrl().equals("null")
                    && !user.getAvatarUrl().isEmpty()) {
                String imageUrl = OZCloudinaryUtil.transform(user.getAvatarUrl(), "w_200");
                // AQuery only refreshes the position tag here, while Glide does the actual loading
                // into the same ImageView.
                aqList.id(momentViewHolder.footerUserImage).tag(position);
                com.bumptech.glide.Glide.with(context).load(imageUrl).transform(new CircleTransform())
                        .into(momentViewHolder.footerUserImage);
            } else {
                aqList.id(momentViewHolder.footerUserImage).tag(position);
                com.bumptech.glide.Glide.with(context).load(R.drawable.user_missing).transform(new CircleTransform())
                        .into(momentViewHolder.footerUserImage);
            }
        }

        aqList.id(momentViewHolder.footerUserImageBox).tag(position);
        aqList.id(momentViewHolder.footerUsername).tag(position).text(userName);

        // Set like icon
        if (moment.getUserInfo().isLiked()) {
            aqList.id(momentViewHolder.footerLikeIcon).tag(position).image(R.drawable.icon_card_liked);
        } else {
            aqList.id(momentViewHolder.footerLikeIcon).tag(position).image(R.drawable.icon_card_like);
        }
    }

    /**
     * Card counterpart of populateMomentDetailBox with the same rules: description skipped when it
     * is 'null', logo box hidden without a channel, and empty lines hidden. It writes through the
     * cardViewHolder field and aqList.
     */
    private void populateDetailBox(Slot slot, String title, String subtitle, int position) {
        Metadata metadata = slot.getVideo().getMetadata();
        Channel channel = slot.getChannel();

        String description = metadata.getDescription();
        // Text ---
        if (!description.equals("null")) {
            aqList.id(cardViewHolder.detailsText)
                    .tag(position)
                    .text(description);
        }

        // Logo ---
        if (channel != null) {
            String imageUrl = OZCloudinaryUtil.transform(channel.getIconUrl(), "w_128");
            aqList.id(cardViewHolder.detailsLogo)
                    .tag(position)
                    .visibility(View.VISIBLE)
                    .image(imageUrl);
        } else {
            aqList.id(cardViewHolder.detailsLogoBox).tag(position).visibility(View.GONE);
        }

        // Title ---
        if (title.isEmpty()) {
            aqList.id(cardViewHolder.detailsTitle).tag(position).visibility(View.GONE);
        } else {
            aqList.id(cardViewHolder.detailsTitle).tag(position).visibility(View.VISIBLE).text(title);
        }

        // Subtitle ---
        if (subtitle.isEmpty()) {
            aqList.id(cardViewHolder.detailsSubtitle).tag(position).visibility(View.GONE);
        } else {
            aqList.id(cardViewHolder.detailsSubtitle).tag(position).visibility(View.VISIBLE).text(subtitle);
        }
    }

    /**
     * Opens OZChannelActivity for the tapped row's channel, passed as the Parcelable extra
     * 'CHANNEL'. On card rows the channel comes from the outer slot, and on moment rows from the
     * first child's moment, matching the way getView picked the layout.
     */
    private class OZChannelPageOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (OZNetworkMonitor.isConnected(context)) {
                // The view is disabled before the activity starts, so a second tap cannot launch
                // it twice. It is enabled again when the user comes back.
                view.setEnabled(false);
                OZUtils.enableOnReturn(view);

                Channel channel = null;

                // The tag must hold the Integer position set during bind; a view tapped without
                // one would fail when the null tag is unboxed to int.
                if (getItemViewType((int) view.getTag()) == CARD_VIEW_TYPE) {
                    channel = getItem((int) view.getTag()).getSlot().getChannel();
                } else {
                    channel = ((FeedObject) getItem((int) view.getTag()).getItems().get(0)).getMoment().getChannel();
                }

                Intent intent = new Intent(context, OZChannelActivity.class);
                intent.putExtra("CHANNEL", (Parcelable) channel);
                context.startActivity(intent);
            } else // No network available
            {
                // While offline the view stays enabled, so the user can tap again, and a toast
                // explains why nothing opened.
                view.setEnabled(true);
                Toast.makeText(context, context.getString(R.string.no_network_available),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Toggles between the details panel and the normal card content for the row that contains the
     * tapped more-info box.
     */
    private class OZDetailsOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Relies on the more-info box sitting exactly four levels below the row root; all the
            // findViewById calls below search from that ancestor.
            View cardRootView = (View) view.getParent().getParent().getParent().getParent();
            View detailsCard = cardRootView.findViewById(R.id.card_details_box);
            View contentBox = cardRootView.findViewById(R.id.card_content_box);
            View titleBox = cardRootView.findViewById(R.id.card_now_playing_footer_title_box);
            View playButton = cardRootView.findViewById(R.id.card_now_playing_footer_play_image);
            FrameLayout moreInfoBox = (FrameLayout) cardRootView.findViewById(R.id.card_more_info);
            FrameLayout logoBox = (FrameLayout) cardRootView.findViewById(R.id.card_logo_box);
            ImageView detailsLogo = (ImageView) cardRootView.findViewById(R.id.card_details_logo);
            LinearLayout detailsContentBox = (LinearLayout) cardRootView.findViewById(R.id.card_details_content_box);

            // Opening shows the panel and its logo, animates the details content in from the top,
            // and hides the regular content, logo box and more-info box.
            if (detailsCard.getVisibility() == View.GONE) {
                detailsCard.setVisibility(View.VISIBLE);
                detailsLogo.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.top_fly_in);
                detailsContentBox.startAnimation(animation);
                detailsContentBox.setVisibility(View.VISIBLE);
                contentBox.setVisibility(View.GONE);
                logoBox.setVisibility(View.GONE);
                moreInfoBox.setVisibility(View.GONE);
                // findViewById returns null when the layout has no now-playing footer title box,
                // so this extra hiding runs only for layouts that contain one, together with its
                // footer play button.
                if (titleBox != null) {
                    titleBox.setVisibility(View.GONE);
                    playButton.setVisibility(View.GONE);
                    moreInfoBox.setVisibility(View.GONE);
                }
            } else {
                logoBox.setVisibility(View.VISIBLE);

                // Closing reverses each change; the fly-out animation is started before the view
                // is set to GONE, so the parent keeps drawing it until the animation ends.
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.top_fly_out);
                detailsContentBox.startAnimation(animation);
                detailsContentBox.setVisibility(View.GONE);
                detailsCard.setVisibility(View.GONE);
                contentBox.setVisibility(View.VISIBLE);
                moreInfoBox.setVisibility(View.VISIBLE);
                if (titleBox != null) {
                    playButton.setVisibility(View.VISIBLE);
                    titleBox.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Set on the details panel itself, so a tap anywhere on the panel closes it; unlike the
     * toggle, it climbs only one parent to find the row's other views.
     */
    private class OZHideDetailsOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            View cardRootView = (View) view.getParent();
            View contentBox = cardRootView.findViewById(R.id.card_content_box);
            FrameLayout moreInfoBox = (FrameLayout) cardRootView.findViewById(R.id.card_more_info);
            FrameLayout logoBox = (FrameLayout) cardRootView.findViewById(R.id.card_logo_box);
            View titleBox = cardRootView.findViewById(R.id.card_now_playing_footer_title_box);
            View playButton = cardRootView.findViewById(R.id.card_now_playing_footer_play_image);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.top_fly_out);
            view.startAnimation(animation);
            view.setVisibility(View.GONE);
            contentBox.setVisibility(View.VISIBLE);
            moreInfoBox.setVisibility(View.VISIBLE);
            logoBox.setVisibility(View.VISIBLE);
            if (titleBox != null) {
                playButton.setVisibility(View.VISIBLE);
                titleBox.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * When offline it shows a toast and stops. Otherwise it sets the tracking context to 'Home'
     * and calls stopCurrentMoment before it looks up the tapped row.
     */
    private class OZPlaybackOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!OZNetworkMonitor.isConnected(context)) {
                Toast.makeText(context, context.getString(R.string.no_network_available),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            String streamUrl = "";
            Video video = null;
            Channel channel = null;

            String where = "Home";
            OZTrackerEvent.getInstance().setContext(where);
            stopCurrentMoment(false, false);

            // A slot on the outer feed object takes precedence; the moment branch runs only when
            // there is no slot and the first child has a moment.
            if (getItem((int) view.getTag()).getSlot() != null) {
                channel = getItem((int) view.getTag()).getSlot().getChannel();
            } else if (((FeedObject) getItem((int) view.getTag()).getItems().get(0)).getMoment() != null) {
                video = ((FeedObject) getItem((int) view.getTag()).getItems().get(0)).getMoment().getVideo();
                // The moment's channel is attached to its video before the event is posted, so
                // OZStartPlaylistExecutorEvent carries the video with its channel and stream URL
                // on the app event bus.
                video.setChannel(((FeedObject) getItem((int) view.getTag()).getItems().get(0)).getMoment().getChannel());

                streamUrl = video.getLinks().getStreamUrl();
                OZApp.get().getEventBus().post(new OZStartPlaylistExecutorEvent(video, streamUrl));
            }
        }
    }

    /**
     * Uses the same disable-then-re-enable guard as the channel listener and passes the moment's
     * user to OZProfileActivity as the Parcelable extra 'USER'.
     */
    private class OZProfileOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (OZNetworkMonitor.isConnected(context)) {
                view.setEnabled(false);
                OZUtils.enableOnReturn(view);
                Moment moment = ((FeedObject) getItem((int) view.getTag()).getItems().get(0)).getMoment();
                Intent intent = new Intent(context, OZProfileActivity.class);
                intent.putExtra("USER", (Parcelable) moment.getUser());
                context.startActivity(intent);
            } else // No network available
            {
                view.setEnabled(true);
                Toast.makeText(context, context.getString(R.string.no_network_available),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class OZShareOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Only rows whose first child has a moment are shared; a tap on any other row does
            // nothing.
            if (((FeedObject) getItem((int) view.getTag()).getItems().get(0)).getMoment() != null) {
                Moment moment = ((FeedObject) getItem((int) view.getTag()).getItems().get(0)).getMoment();
                shareMoment(moment, view);
            }
        }
    }

    private class OZVolumeOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onVolumeClick(view);
        }
    }

    /**
     * Replaces the contents: clears the list, then appends the new feed objects through
     * updateData.
     */
    @SuppressWarnings("unused")
    public void initData(ArrayList<FeedObject> homeFeedList) {
        this.homeFeedList.clear();
        updateData(homeFeedList, true);
    }

    /**
     * Appends the new feed objects after the current rows without checking for duplicates, so
     * passing the same objects twice lists them twice.
     */
    public void updateData(ArrayList<FeedObject> homeFeedList, boolean avoidFirstRow) {
        this.homeFeedList.addAll(homeFeedList);
    }

    /**
     * Runs only when autoplay is enabled. Each screen index is shifted by firstVideoViewIndex to
     * an adapter position, and negative results are skipped. For example, with an offset of 1 and
     * on-screen [0, 1, 2], index 0 is dropped and adapter rows 0 and 1 are checked. Moment rows
     * keep their unshifted index in newOnScreenIndexes, matched by position with their moment in
     * momentList.
     */
    @Override
    public void playMoments(ArrayList<Integer> onScreenIndexes) {
        if (isAutoPlayEnabled()) {
            ArrayList<Integer> newOnScreenIndexes = new ArrayList<>();
            ArrayList<Moment> momentList = new ArrayList<>();
            for (int i = 0; i < onScreenIndexes.size(); i++) {
                int onScreenIdx = onScreenIndexes.get(i) - firstVideoViewIndex;
                if (onScreenIdx >= 0) {
                    int rowType = getItemViewType(onScreenIdx);
                    if (rowType == MOMENT_VIEW_TYPE) {
                        newOnScreenIndexes.add(onScreenIndexes.get(i));
                        momentList.add(((FeedObject) getItem(onScreenIdx).getItems().get(0)).getMoment());
                    }
                }
            }
            decideOnMomentToPlay(newOnScreenIndexes, momentList);
        }
    }

    /**
     * Views of one inflated moment row, found once in getView and stored as the view's tag so
     * later binds can skip findViewById.
     */
    static class MomentViewHolder {
        public FrameLayout box;
        public FrameLayout cardBox;
        public FrameLayout contentBox;
        public FrameLayout detailsBox;
        public FrameLayout detailsCard;
        public TextView detailsEpisode;
        public TextView detailsImdbRating;
        public ImageView detailsLogo;
        public FrameLayout detailsLogoBox;
        public TextView detailsReleaseYear;
        public TextView detailsRuntime;
        public TextView detailsSubtitle;
        public TextView detailsText;
        public TextView detailsTitle;
        public TextView footerCaptionText;
        public LinearLayout footerComment;
        public TextView footerCommentText;
        public LinearLayout footerLike;
        public ImageView footerLikeIcon;
        public TextView footerLikeText;
        public LinearLayout footerShare;
        public TextView footerShareText;
        public TextView footerTime;
        public ImageView footerUserImage;
        public RelativeLayout footerUserImageBox;
        public TextView footerUsername;
        public ImageView logo;
        public FrameLayout logoBox;
        public TextView momentCountdown;
        public FrameLayout momentCountdownBox;
        public FrameLayout moreInfoBox;
        public FrameLayout playMomentBox;
        public ImageView preloadMomentIcon;
        public ImageView previewImage;
        public VideoView previewVideo;
        public LinearLayout volumeButtonBox;
        public ImageView volumeButtonIcon;
    }

    /**
     * Views of one inflated slot card, found once in getView and stored as the view's tag so later
     * binds reuse them without new lookups.
     */
    static class CardViewHolder {
        public FrameLayout box;
        public LinearLayout contentBox;
        public FrameLayout detailsCard;
        public TextView detailsEpisode;
        public TextView detailsImdbRating;
        public ImageView detailsLogo;
        public FrameLayout detailsLogoBox;
        public TextView detailsReleaseYear;
        public TextView detailsRuntime;
        public TextView detailsSubtitle;
        public TextView detailsText;
        public TextView detailsTitle;
        public ImageView footerPlayButton;
        public TextView footerSubtitle;
        public TextView footerTitle;
        public RelativeLayout footerTitleBox;
        public TextView isLive;
        public ImageView logo;
        public FrameLayout logoBox;
        public FrameLayout moreInfoBox;
        public ImageView playButton;
        public ImageView previewImage;
        public ProgressBar progressBar;
        public TextView status;
        public ImageView statusLabel;
        public TextView subtitle;
        public TextView title;
    }
}
