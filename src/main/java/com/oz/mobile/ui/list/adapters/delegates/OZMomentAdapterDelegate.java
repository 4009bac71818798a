/*
 * Renders moment items in a RecyclerView list as cards and routes taps on them to the shared feed
 * actions of the superclass. isForViewType claims raw Moment entries and FeedObject entries of
 * type "new-moment". onCreateViewHolder inflates the card and wires each click listener once, and
 * onBindViewHolder resolves the Moment and hands it to createMomentCard, which fills the header,
 * logo, preview, details box and footer. Holders are reused, so each bind resets visibility and
 * text and re-tags the clickable views with the current position, and the listeners map a tapped
 * view back to a list item through listAdapter. init must run before any holder is built, because
 * the holder constructor applies the typefaces it loads.
 */
package com.oz.mobile.ui.list.adapters.delegates;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.api.data.FeedObject;
import com.oz.api.data.Metadata;
import com.oz.api.data.Moment;
import com.oz.api.data.OZObject2;
import com.oz.api.data.User;
import com.oz.api.data.Video;
import com.oz.eon.R;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.ui.OZClickableSpan;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.OZDelegationAdapter;
import com.oz.mobile.ui.list.adapters.interfaces.OZFeedViewHolder;
import com.oz.mobile.ui.list.adapters.interfaces.OZGroupViewHolder;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.imageTransformations.CircleTransform;
import com.warnyul.android.widget.FastVideoView;

import java.util.ArrayList;

public class OZMomentAdapterDelegate extends OZFeedAdapterDelegate<ArrayList<? extends OZObject2>> {
    private static final String TAG = OZMomentAdapterDelegate.class.getSimpleName();
    private Context context;
    private Typeface fontRegular;
    private Typeface fontRegularCondensed;
    private Typeface fontSemiBoldCondensed;
    private Typeface fontSemiBold;
    private Resources resources;
    /**
     * A single AQuery helper shared by every bind and by the like listener. It is replaced each
     * time onCreateViewHolder runs, so it is null until the first holder has been created.
     */
    private AQuery aqList;
    /**
     * The adapter that the click listeners ask for the item behind a tapped view.
     */
    private OZDelegationAdapter listAdapter;
    /**
     * When set, the list is a profile page for this user id, and isBrowsingFeed blocks profile
     * taps on that user's moments or the signed-in user's moments; null means a general feed.
     */
    private String profileId;
    /**
     * Handed to every new holder as showItemDivider; createMomentCard still hides the divider on
     * the first row and on child feed objects.
     */
    private boolean itemDivider;
    /**
     * When true, the channel logo is hidden, just as it is inside OZChannelActivity.
     */
    private boolean openedFromClub;

    /**
     * The shorter overloads default to a null profileId and openedFromClub false.
     */
    public OZMomentAdapterDelegate(int viewType, Context context, OZRecyclerView recyclerView, Fragment fragment, OZDelegationAdapter listAdapter, boolean itemDivider) {
        this(viewType, context, recyclerView, fragment, listAdapter, itemDivider, null, false);
    }

    public OZMomentAdapterDelegate(int viewType, Context context, OZRecyclerView recyclerView, Fragment fragment, OZDelegationAdapter listAdapter, boolean itemDivider, String profileId) {
        this(viewType, context, recyclerView, fragment, listAdapter, itemDivider, profileId, false);
    }

    public OZMomentAdapterDelegate(int viewType, Context context, OZRecyclerView recyclerView, Fragment fragment, OZDelegationAdapter listAdapter, boolean itemDivider, boolean openedFromClub) {
        this(viewType, context, recyclerView, fragment, listAdapter, itemDivider, null, openedFromClub);
    }

    public OZMomentAdapterDelegate(int viewType, Context context, OZRecyclerView recyclerView, Fragment fragment, OZDelegationAdapter listAdapter, boolean itemDivider, String profileId, boolean openedFromClub) {
        super(viewType, context, recyclerView, fragment, listAdapter, openedFromClub);

        // Runs right after the superclass constructor, so the fields and fonts are ready before
        // the adapter asks for any holder.
        init(context, listAdapter, itemDivider, profileId, openedFromClub);

    }

    /**
     * Fills one card from a moment; feedObject is null when the list entry was a bare Moment. A
     * null moment leaves the holder exactly as its previous position left it. On each bind the
     * more-info box is shown and the details card, volume button and countdown box are hidden
     * again, because a recycled holder may still be showing them from another item.
     */
    private void createMomentCard(Moment moment, FeedObject feedObject, OZMomentViewHolder holder, int position) {
        if (moment != null) {
            // Set divider
            if (!holder.showItemDivider || position == 0 || (feedObject != null && feedObject.isChild())) {
                aqList.id(holder.divider).visibility(View.GONE);
            } else {
                aqList.id(holder.divider).visibility(View.VISIBLE);
            }

            // Hide logo and logo background
            if (context instanceof OZChannelActivity || openedFromClub) {
                aqList.id(holder.logoBox).visibility(View.GONE);
            }

            // Show more info button
            aqList.id(holder.moreInfoBox).visibility(View.VISIBLE);

            // Hide details card
            aqList.id(holder.detailsCard).visibility(View.GONE);

            // Hide Volume button
            aqList.id(holder.volumeButtonBox).visibility(View.GONE);

            // Hide Play Moment Duration
            aqList.id(holder.momentCountdownBox).visibility(View.GONE);

            // Moments without a video only get their footer populated
            if (moment.getVideo() == null) {
                // The header and the more-footer are filled here as well as the footer. The logo,
                // preview image, countdown text and details box keep whatever the holder last
                // showed.
                populateHeaderWithFallback(aqList, holder, feedObject, getHeaderTitle(moment), moment.getCreatedAt());
                populateMoreFooter(aqList, holder, feedObject);
                populateFooter(moment, holder, feedObject);
                setPositionTags(holder, position);
                return;
            }

            Channel channel = moment.getChannel();
            // The logo is shown only for a known channel outside a channel screen or club context.
            // The else branch hides both views, so a recycled holder drops a logo left from an
            // earlier moment.
            if (channel != null && !(context instanceof OZChannelActivity) && !openedFromClub) {
                String logoUrlImage = channel.getIconUrl();
                String logoTag = "w_128";
                // Requests a 128-pixel-wide rendition of the channel icon through
                // OZCloudinaryUtil.
                logoUrlImage = OZCloudinaryUtil.transform(logoUrlImage, logoTag);
                aqList.id(holder.logoBox).visibility(View.VISIBLE);
                aqList.id(holder.logo).visibility(View.VISIBLE);
                aqList.id(holder.logo).image(logoUrlImage);

                String brandColor = channel.getBrandColor();
                // A missing or empty brand colour falls back to black.
                if (brandColor == null || brandColor.isEmpty()) {
                    aqList.id(holder.logoBox).backgroundColor(resources.getColor(R.color.black));
                } else {
                    try {
                        // Brand colours may arrive without the leading hash that Color.parseColor
                        // requires; for example "1a2b3c" becomes "#1a2b3c".
                        if (!brandColor.startsWith("#")) {
                            brandColor = "#" + brandColor;
                        }
                        aqList.id(holder.logoBox).backgroundColor(Color.parseColor(brandColor));
                    } catch (Exception e) {
                        String channelSlug = channel.getSlug();
                        String channelBrandColor = channel.getBrandColor();
                        aqList.id(holder.logoBox).backgroundColor(resources.getColor(R.color.black));
                    }
                }
            } else {
                // Hide logo and logo background
                aqList.id(holder.logoBox).visibility(View.GONE);
                aqList.id(holder.logo).visibility(View.GONE);
            }

            // Get preview image urlImage.
            String preview = moment.getPreviewImageUrlLandscape().replace("_pv", "_tn");
            // The landscape preview URL must be non-null. Every "_pv" in it becomes "_tn", so
            // "clip_pv.jpg" becomes "clip_tn.jpg", and AQuery loads the result with memory and
            // file caching turned on.
            aqList.id(holder.previewImage).image(preview, true, true, 0, 0, null, -2);

            // Divides the duration by 1000 before showing it. With an integral duration the
            // remainder is dropped, so 15500 shows as "15". The countdown box itself stays hidden,
            // as set above.
            String momentDuration = String.valueOf(moment.getDuration() / 1000);
            aqList.id(holder.momentCountdown).text(momentDuration);

            populateHeaderWithFallback(aqList, holder, feedObject, getHeaderTitle(moment), moment.getCreatedAt());
            // The title and subtitle must be non-null, because populateMomentDetailBox calls
            // isEmpty on both.
            populateMomentDetailBox(moment, moment.getVideo().getTitle(), OZUtils.decideVideoSubtitle(moment.getVideo(), context), holder);
            populateMoreFooter(aqList, holder, feedObject);
            populateFooter(moment, holder, feedObject);

            // The preload icon is hidden only on this video path, once the card has been filled.
            holder.preloadMomentIcon.setVisibility(View.GONE);
            setPositionTags(holder, position);
        }
    }

    /**
     * Holders are recycled across positions, so every clickable view gets the current position
     * again on each bind, with or without a video.
     */
    private void setPositionTags(OZMomentViewHolder holder, int position) {
        holder.playMomentBox.setTag(position);
        holder.cardBox.setTag(position);
        holder.moreInfoBox.setTag(position);
        holder.detailsCard.setTag(position);
        holder.detailsTitle.setTag(position);
        holder.logoBox.setTag(position);
        holder.volumeButtonBox.setTag(position);
        holder.footerUserImageBox.setTag(position);
        holder.footerShare.setTag(position);
        holder.footerComment.setTag(position);
        holder.footerLike.setTag(position);
        holder.moreFooter.setTag(position);
        holder.footerUsername.setTag(position);
    }

    private String getHeaderTitle(Moment moment) {
        String createdByText = context.getResources().getString(R.string.moment_card_header);
        createdByText += " ";
        String username = moment.getUser() != null ? "@" + moment.getUser().getUsername() : "";
        String videoItemTitle = username + " " + createdByText;
        return videoItemTitle;
    }

    /**
     * Decides whether tapping the author should open a profile. It returns false only when
     * profileId is set and the moment belongs to the signed-in user or to profileId, so a profile
     * page does not open itself again. Example: profileId "42" and moment user "42" give false; a
     * null profileId always gives true.
     */
    private boolean isBrowsingFeed(Moment moment) {
        try {
            String momentUserId = moment.getUserId();
            User responseUser = OZDataSingleton2.getInstance().getUser();
            String currentUserId = responseUser.getId();
            if (profileId != null && (momentUserId.equals(currentUserId) || profileId.equals(momentUserId))) {
                return false;
            }
            return true;
        } catch (Exception e) {
            if (profileId != null) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Stores the configuration and loads four typefaces whose asset paths come from string
     * resources; Typeface.createFromAsset throws if an asset is missing. The method is public and
     * can run again, but holders already built keep the fonts they were given.
     */
    public void init(Context context, OZDelegationAdapter listAdapter, boolean itemDivider, String profileId, boolean openedFromClub) {
        this.context = context;
        this.listAdapter = listAdapter;
        this.profileId = profileId;
        this.itemDivider = itemDivider;
        this.openedFromClub = openedFromClub;
        fontRegular = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular));
        fontRegularCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular_condensed));
        fontSemiBoldCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold_condensed));
        fontSemiBold = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold));
        resources = context.getResources();
    }

    /**
     * Runs once per position, so the index must lie inside the list. A FeedObject of any other
     * type is left to other delegates.
     */
    @Override
    public boolean isForViewType(ArrayList<? extends OZObject2> object, int position) {
        if (object.get(position) instanceof FeedObject) {
            return isMomentType(((FeedObject) object.get(position)));
        }
        return object.get(position) instanceof Moment;
    }

    @Override
    public void onBindViewHolder(ArrayList<? extends OZObject2> objectArray, int position, RecyclerView.ViewHolder holder) {
        OZMomentViewHolder cvh = (OZMomentViewHolder) holder;
        Object o = objectArray.get(position);
        // Entries that are not FeedObjects also go through getMoment, and createMomentCard then
        // gets a null feedObject, so the child check in the divider rule never applies to them.
        if (o instanceof FeedObject) {
            FeedObject feedObject = (FeedObject) objectArray.get(position);
            Moment moment = getMoment(feedObject);
            createMomentCard(moment, feedObject, cvh, position);
        } else {
            Moment moment = getMoment(o);
            createMomentCard(moment, null, cvh, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // A new helper is made for every new holder and stored in the shared field that all later
        // binds use.
        aqList = new AQuery(parent);

        // Load the layout of the card
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.moment_card, parent, false);

        // Whether a holder shows dividers is fixed when the holder is created.
        return new OZMomentViewHolder(view, itemDivider);
    }

    /**
     * The caption must be non-null, since it feeds setMarkdownText's fallback and isEmpty. The
     * markdown is rendered first and the hashtags are found in the text as shown. Each hashtag
     * range from extractHashtags gets its own OZClickableSpan, with start and end taken as the
     * first and second array entries.
     */
    private void populateFooter(Moment moment, OZMomentViewHolder cvh, FeedObject feedObject) {
        String subject = moment.getCaption();

        OZUtils.setMarkdownText(context, cvh.footerCaptionText, moment.getCaptionMarkdown(), subject);
        ArrayList<int[]> list = OZUtils.extractHashtags(cvh.footerCaptionText.getText().toString());
        SpannableString str = new SpannableString(cvh.footerCaptionText.getText());
        // Each range is applied to a spannable copy of the rendered text, so the offsets must
        // match the displayed text rather than the raw markdown.
        for (int i = 0; i < list.size(); i++) {
            int start = list.get(i)[0];
            int end = list.get(i)[1];
            OZClickableSpan span = new OZClickableSpan(context, null);
            str.setSpan(span, start, end, 0);
        }

        // The spannable text is set only for a non-empty caption, and LinkMovementMethod is what
        // lets the hashtag spans receive taps. With an empty caption the view is hidden instead.
        if (!subject.isEmpty()) {
            cvh.footerCaptionText.setText(str);
            aqList.id(cvh.footerCaptionText).visibility(View.VISIBLE);
            cvh.footerCaptionText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            aqList.id(cvh.footerCaptionText).visibility(View.GONE);
        }

        // Starts empty, so a moment with no user clears the name left by a recycled holder. When
        // there is a user, the first and last name are joined with one space, and a null part
        // prints as "null".
        String fullname = "";
        User user = moment.getUser();
        if (user != null) {
            String firstname = user.getFirstName();
            String lastname = user.getLastName();
            fullname = firstname + " " + lastname;
            // The avatar URL must be non-null. An empty string or the literal text "null" counts
            // as no avatar, and the user_missing drawable is shown instead.
            if (user.getAvatarUrl().equals("") || user.getAvatarUrl().equals("null") || user.getAvatarUrl().isEmpty()) {
                com.bumptech.glide.Glide
                        .with(context)
                        .load(R.drawable.user_missing)
                        .transform(new CircleTransform())
                        .into(cvh.footerUserImage);
            } else {
                String urlImage = user.getAvatarUrl();
                String urlTag = "w_200";
                // Requests a 200-pixel-wide rendition, which Glide then crops to a circle through
                // CircleTransform.
                urlImage = OZCloudinaryUtil.transform(urlImage, urlTag);
                com.bumptech.glide.Glide
                        .with(context)
                        .load(urlImage)
                        .transform(new CircleTransform())
                        .into(cvh.footerUserImage);
            }
        }
        aqList.id(cvh.footerUsername).text(fullname);
        // The footer time is hidden on every moment card.
        aqList.id(cvh.footerTime).visibility(View.GONE);

        // getMeta must be non-null. A zero count shows the footer_comment label instead of a
        // number, so 0 shows the label and 12 shows "12"; likes below follow the same rule.
        int commentCount = moment.getMeta().getNumberOfComments();
        if (commentCount != 0) {
            aqList.id(cvh.footerCommentText).text("" + commentCount);
        } else {
            aqList.id(cvh.footerCommentText).text(R.string.footer_comment);
        }

        int likeCount = moment.getMeta().getNumberOfLikes();
        if (likeCount != 0) {
            aqList.id(cvh.footerLikeText).text("" + likeCount);
        } else {
            aqList.id(cvh.footerLikeText).text(R.string.footer_like);
        }

        // A missing userInfo counts as not liked. Both branches set an icon, so a recycled holder
        // never keeps the like state of its previous item.
        if (moment.getUserInfo() != null && moment.getUserInfo().isLiked()) {
            aqList.id(cvh.footerLikeIcon).image(R.drawable.icon_card_liked);
        } else {
            aqList.id(cvh.footerLikeIcon).image(R.drawable.icon_card_like);
        }
    }

    /**
     * Fills the details card, which stays hidden until the user opens it. The moment must have a
     * video with non-null metadata, and title and subtitle must be non-null.
     */
    private void populateMomentDetailBox(Moment moment, String title, String subtitle, OZMomentViewHolder cvh) {
        Video video = moment.getVideo();
        Metadata metadata = video.getMetadata();
        Channel channel = moment.getChannel();

        String info = metadata.getDescription();
        // The literal text "null" is treated like a missing description. The else branch blanks
        // the text so a recycled card loses the last description it showed.
        if (info != null && !info.equals("null")) {
            aqList.id(cvh.detailsText).text(info);
        } else {
            aqList.id(cvh.detailsText).text("");
        }

        // Unlike the card logo, this logo is shown for any channel, even inside a channel screen
        // or a club.
        if (channel != null) {
            String urlImage = channel.getIconUrl();
            String urlTag = "w_128";
            urlImage = OZCloudinaryUtil.transform(urlImage, urlTag);
            aqList.id(cvh.detailsLogoBox).visibility(View.VISIBLE);
            aqList.id(cvh.detailsLogo).visibility(View.VISIBLE).image(urlImage);
        } else {
            aqList.id(cvh.detailsLogoBox).visibility(View.GONE);
        }

        if (title.isEmpty()) {
            aqList.id(cvh.detailsTitle).visibility(View.GONE);
        } else {
            aqList.id(cvh.detailsTitle).visibility(View.VISIBLE).text(title);
        }

        if (subtitle.isEmpty()) {
            aqList.id(cvh.detailsSubtitle).visibility(View.GONE);
        } else {
            aqList.id(cvh.detailsSubtitle).visibility(View.VISIBLE).text(subtitle);
        }
    }

    /**
     * Returns true only for type "new-moment". The type must be non-null, because equals is called
     * on it.
     */
    private boolean isMomentType(FeedObject feedObject) {
        if (feedObject.getType().equals("new-moment")) return true;
        return false;
    }

    /**
     * A non-static inner holder: its constructor reads the delegate's typefaces and attaches
     * listeners that are inner classes of the delegate. Views are looked up once and every
     * listener is created here, not on each bind; bind-time data reaches the listeners only
     * through the views.
     */
    public class OZMomentViewHolder extends RecyclerView.ViewHolder implements
            OZFeedViewHolder,
            OZGroupViewHolder {
        /**
         * Copied once from the delegate's itemDivider; createMomentCard reads it on each bind.
         */
        public boolean showItemDivider;
        public View divider;

        public View header;
        public TextView headerTitle;
        public TextView headerTime;

        public View moreFooter;
        public TextView moreFooterTitle;

        public FrameLayout moreInfoBox;
        public FrameLayout contentBox;
        public FrameLayout cardBox;
        public FrameLayout detailsCard;
        public FrameLayout box;
        public FrameLayout logoBox;
        public ImageView logo;
        public ImageView previewImage;
        public FastVideoView previewVideo;
        public FrameLayout playMomentBox;
        public ImageView preloadMomentIcon;
        public FrameLayout momentCountdownBox;
        public TextView momentCountdown;
        public LinearLayout volumeButtonBox;
        public ImageView volumeButtonIcon;
        public FrameLayout detailsBox;
        public TextView detailsText;
        public TextView detailsTitle;
        public TextView detailsSubtitle;
        public ImageView detailsLogo;
        public FrameLayout detailsLogoBox;
        public RelativeLayout footerUserImageBox;
        public ImageView footerUserImage;
        public TextView footerUsername;
        public TextView footerTime;
        public TextView footerCaptionText;
        public LinearLayout footerShare;
        public TextView footerShareText;
        public LinearLayout footerComment;
        public TextView footerCommentText;
        public LinearLayout footerLike;
        public TextView footerLikeText;
        public ImageView footerLikeIcon;

        /**
         * Kept only to supply the display width used to size the card.
         */
        private Point mDisplaySize;

        /**
         * Height-to-width ratio of 9/16 = 0.5625, which gives a 16:9 landscape card.
         */
        private final float momentAspectRatio = (9f / 16);

        public OZMomentViewHolder(View v, boolean showItemDivider) {
            super(v);

            Context context = v.getContext();

            this.showItemDivider = showItemDivider;
            divider = v.findViewById(R.id.card_item_divider);

            header = v.findViewById(R.id.feed_card_header);

            headerTitle = (TextView) v.findViewById(R.id.card_header_title);
            headerTitle.setTypeface(fontRegular);

            headerTime = (TextView) v.findViewById(R.id.card_header_time);
            headerTime.setTypeface(fontRegular);

            moreInfoBox = (FrameLayout) v.findViewById(R.id.card_more_info);
            moreInfoBox.setOnClickListener(new OZDetailsOnClickListener());

            contentBox = (FrameLayout) v.findViewById(R.id.card_content_box);
            cardBox = (FrameLayout) v.findViewById(R.id.card_box);
            cardBox.setOnClickListener(new OZPlaybackOnClickListener());

            logoBox = (FrameLayout) v.findViewById(R.id.card_logo_box);
            logoBox.setOnClickListener(new OZChannelPageOnClickListener());

            logo = (ImageView) v.findViewById(R.id.card_logo);

            previewImage = (ImageView) v.findViewById(R.id.preview_image);
            previewVideo = (FastVideoView) v.findViewById(R.id.preview_video);

            playMomentBox = (FrameLayout) v.findViewById(R.id.play_moment);

            preloadMomentIcon = (ImageView) v.findViewById(R.id.preload_moment_icon);

            momentCountdownBox = (FrameLayout) v.findViewById(R.id.moment_countdown_box);
            momentCountdown = (TextView) v.findViewById(R.id.moment_countdown);
            momentCountdown.setTypeface(fontSemiBold);

            volumeButtonBox = (LinearLayout) v.findViewById(R.id.volume_button_box);
            volumeButtonBox.setOnClickListener(new OZVolumeOnClickListener());
            volumeButtonIcon = (ImageView) v.findViewById(R.id.volume_button_icon);

            moreFooter = v.findViewById(R.id.feed_card_more_footer_header);
            moreFooter.setOnClickListener(new OZShowMoreItemsClickListener());

            moreFooterTitle = (TextView) v.findViewById(R.id.card_more_footer_title);
            moreFooterTitle.setTypeface(fontRegular);

            footerUserImageBox = (RelativeLayout) v.findViewById(R.id.footer_user_image_container);
            footerUserImageBox.setOnClickListener(new OZProfileOnClickListener());

            footerCaptionText = (TextView) v.findViewById(R.id.footer_caption_text);
            footerCaptionText.setTypeface(fontRegularCondensed);

            footerUsername = (TextView) v.findViewById(R.id.footer_user_name);
            footerUsername.setOnClickListener(new OZProfileOnClickListener());
            footerUsername.setTypeface(fontRegular);

            footerTime = (TextView) v.findViewById(R.id.footer_time);
            footerTime.setTypeface(fontRegular);

            footerUserImage = (ImageView) v.findViewById(R.id.footer_user_image);

            footerShare = (LinearLayout) v.findViewById(R.id.share_box);
            footerShare.setOnClickListener(new OZShareOnClickListener());

            footerShareText = (TextView) v.findViewById(R.id.share_text);
            footerShareText.setTypeface(fontRegular);

            footerComment = (LinearLayout) v.findViewById(R.id.comment_box);
            footerComment.setOnClickListener(new OZCommentOnClickListener());

            footerCommentText = (TextView) v.findViewById(R.id.comment_text);
            footerCommentText.setTypeface(fontRegular);

            footerLike = (LinearLayout) v.findViewById(R.id.like_box);
            footerLike.setOnClickListener(new OZLikeOnClickListener());

            footerLikeText = (TextView) v.findViewById(R.id.like_text);
            footerLikeText.setTypeface(fontRegular);

            footerLikeIcon = (ImageView) v.findViewById(R.id.like_image);

            detailsCard = (FrameLayout) v.findViewById(R.id.card_details_box);
            // Starts hidden, and createMomentCard hides it again on every bind.
            detailsCard.setVisibility(View.GONE);
            detailsCard.setOnClickListener(new OZHideDetailsOnClickListener());

            detailsText = (TextView) v.findViewById(R.id.card_details_text);
            detailsText.setTypeface(fontRegularCondensed);

            detailsTitle = (TextView) v.findViewById(R.id.card_details_title);
            detailsTitle.setTypeface(fontSemiBoldCondensed);
            // Tapping the details title starts playback, just like tapping the card body.
            detailsTitle.setOnClickListener(new OZPlaybackOnClickListener());

            detailsSubtitle = (TextView) v.findViewById(R.id.card_details_sub_title);
            detailsSubtitle.setTypeface(fontRegular);

            detailsLogoBox = (FrameLayout) v.findViewById(R.id.card_details_logo_box);
            detailsLogo = (ImageView) v.findViewById(R.id.card_details_logo);

            // Example: a display 1080 pixels wide gives a card root of 1080 by (int) 607.5 = 607
            // pixels. The size is set once, when the holder is built.
            mDisplaySize = OZUtils.getDisplaySize(context);
            int displayWidth = mDisplaySize.x;

            LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(displayWidth, (int) (displayWidth * momentAspectRatio));
            View videoCardFixedAspectRatio = v.findViewById(R.id.card_root_level);
            videoCardFixedAspectRatio.setLayoutParams(videoParams);
        }

        /**
         * These getters expose the header and more-footer views through OZFeedViewHolder and
         * OZGroupViewHolder, for code typed against those interfaces.
         */
        @Override
        public View getHeader() {
            return header;
        }

        @Override
        public TextView getHeaderTitle() {
            return headerTitle;
        }

        @Override
        public TextView getHeaderTime() {
            return headerTime;
        }

        @Override
        public View getMoreFooter() {
            return moreFooter;
        }

        @Override
        public TextView getMoreFooterTitle() {
            return moreFooterTitle;
        }

    }

    /**
     * Attached to both the card body and the details title. Moments without a video are ignored,
     * and the channel is copied onto the video before startPlayback, so the video carries it.
     */
    private class OZPlaybackOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Object item = listAdapter.getItem(getRealRecyclerViewItemPosition(v));//Holds moment object
            Moment moment = getMoment(item);
            if (moment != null && moment.getVideo() != null) {
                Video video = moment.getVideo();
                video.setChannel(moment.getChannel());
                startPlayback(video);
            }
        }
    }

    /**
     * Showing and hiding the details card are both left to the superclass, with the same two false
     * flags.
     */
    private class OZDetailsOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            showDetails(v, context, false, false);
        }
    }

    private class OZHideDetailsOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            hideDetails(v, context, false, false);
        }
    }

    /**
     * The channel may be null here; it is passed to openChannelPage unchanged.
     */
    private class OZChannelPageOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Object item = listAdapter.getItem(getRealRecyclerViewItemPosition(v));//Holds moment object
            Moment moment = getMoment(item);
            if (moment != null) {
                Channel channel = moment.getChannel();
                openChannelPage(channel);
            }
        }
    }

    private class OZVolumeOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            onVolumeClick(v);
        }
    }

    /**
     * Shared by the avatar box and the username. It opens a profile only when isBrowsingFeed
     * allows it.
     */
    private class OZProfileOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Object item = listAdapter.getItem(getRealRecyclerViewItemPosition(v));//Holds moment object
            Moment moment = getMoment(item);
            if (moment != null && isBrowsingFeed(moment)) {
                User user = moment.getUser();
                openProfilePage(user);
            }
        }
    }

    /**
     * Looks up the moment the same way the other listeners do, then leaves the like change to
     * toggleLikeUnlike, passing it the tapped view and the shared AQuery.
     */
    private class OZLikeOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Object item = listAdapter.getItem(getRealRecyclerViewItemPosition(v));//Holds moment object
            toggleLikeUnlike(getMoment(item), v, aqList);
        }
    }

    private class OZCommentOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Object item = listAdapter.getItem(getRealRecyclerViewItemPosition(v));//Holds moment object
            comment(getMoment(item), true);
        }
    }

    private class OZShareOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Object item = listAdapter.getItem(getRealRecyclerViewItemPosition(v));//Holds moment object
            Moment moment = getMoment(item);
            shareMoment(moment, v);
        }
    }

    /**
     * Bound to the more-footer header; expanding a group is left entirely to expandGroupedItems.
     */
    private class OZShowMoreItemsClickListener implements View.OnClickListener {
        public void onClick(View v) {
            expandGroupedItems(v);
        }
    }

}
