/*
 * Binds a list of Moment objects to moment_card rows of an OZListView, building on
 * OZMomentAutoplayAdapter for playback, volume, sharing and stopping. getView inflates a row once,
 * keeps its child views in a ViewHolder stored as the row's tag, then on each call stamps the
 * current position onto the clickable views and fills the header, preview, details panel and
 * footer. The holder and aqList fields point at the row being bound, so the populate helpers only
 * work while getView runs. Click listeners read the position back from the tapped view's tag. Like
 * and unlike change the row at once, then send the request on an AsyncTask.
 */
package com.oz.mobile.ui.list.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.androidquery.AQuery;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.api.data.Metadata;
import com.oz.api.data.Moment;
import com.oz.api.data.User;
import com.oz.api.data.Video;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZStartPlaylistExecutorEvent;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.ui.OZClickableSpan;
import com.oz.mobile.ui.OZCommentActivity;
import com.oz.mobile.ui.OZProfileActivity;
import com.oz.mobile.ui.components.OZAlertPopupWindow;
import com.oz.mobile.ui.components.OZListView;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.imageTransformations.CircleTransform;
import com.oz.mobile.util.metrics.OZTrackerEvent;
import com.warnyul.android.widget.FastVideoView;

import java.util.ArrayList;

/**
 * Each row's clickable views carry their adapter position as a tag, so one listener instance per
 * inflated row keeps working after the row is recycled for another position.
 */
public class OZMomentListAdapter extends OZMomentAutoplayAdapter {
    private static final String TAG = OZMomentListAdapter.class.getSimpleName();
    private Typeface fontRegular;
    private Typeface fontLightCondensed;
    private Typeface fontRegularCondensed;
    private Typeface fontSemiBold;
    private Typeface fontSemiBoldCondensed;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Points at the ViewHolder of the row currently inside getView. populateFooter and
     * populateMomentDetailBox read it instead of taking a parameter, so they must run only after
     * getView has set it.
     */
    private ViewHolder holder;
    /**
     * Backing data for getCount, getItem and indexOfItem. It is public, so outside code can change
     * it directly, and the list only shows such changes after notifyDataSetChanged.
     */
    public ArrayList<Moment> moments;
    /**
     * Kept in a field so OZYouHaveToBeLoggedInClickListener can dismiss the popup. Each like tap
     * by an anonymous user replaces it with a new popup.
     */
    private OZAlertPopupWindow youHaveToBeLoggedInPopupWindow;
    /**
     * Rebuilt around the current row view on every getView call. The populate helpers rely on it
     * wrapping the same row as holder.
     */
    private AQuery aqList;
    /**
     * When null, the adapter shows a mixed feed, and getView draws each moment's own channel logo.
     * When set, the logo box is hidden, and share and playback use this channel.
     */
    private Channel channel;
    private String profileId;
    private Point mDisplaySize;
    /**
     * Height-to-width ratio applied to the card root, for example a width of 1080 gives a height
     * of (int) 607.5 = 607.
     */
    private final float mAspectRatio = 9f / 16f;
    private Fragment parentFragment;

    /**
     * Typefaces are loaded once here from asset paths held in string resources, and getView
     * applies them only when it inflates a new row, not on every bind.
     */
    public OZMomentListAdapter(final Context context, final OZListView listView, final Channel channel, final Fragment fragment) {
        super(context, listView, fragment);

        moments = new ArrayList<Moment>();
        this.context = context;
        this.channel = channel;

        this.inflater = LayoutInflater.from(context);

        this.fontLightCondensed = Typeface.createFromAsset(context.getAssets(),
                context.getString(R.string.font_light_condensed));

        this.fontRegular = Typeface.createFromAsset(context.getAssets(),
                context.getString(R.string.font_regular));

        this.fontRegularCondensed = Typeface.createFromAsset(context.getAssets(),
                context.getString(R.string.font_regular_condensed));

        this.fontSemiBoldCondensed = Typeface.createFromAsset(context.getAssets(),
                context.getString(R.string.font_semi_bold_condensed));

        this.fontSemiBold = Typeface.createFromAsset(context.getAssets(),
                context.getString(R.string.font_semi_bold));

        this.moments = new ArrayList<Moment>();
        this.parentFragment = fragment;

    }

    /**
     * Holds the child views of one inflated moment_card. It is stored as the row's tag so a
     * recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        public View header;
        public TextView headerTitle;
        public TextView headerTime;
        public View divider;

        public FrameLayout contentBox;
        public FrameLayout moreInfoBox;
        public FrameLayout detailsBox;
        public FrameLayout detailsCard;
        public FrameLayout cardBox;

        public ImageView volumeButtonIcon;
        public LinearLayout volumeButtonBox;
        public TextView momentCountdown;

        public FrameLayout momentCountdownBox;
        public FrameLayout playMomentBox;
        public ImageView preloadMomentIcon;

        public ImageView previewImage;
        public FastVideoView previewVideo;

        public FrameLayout logoBox;
        public FrameLayout detailsLogoBox;
        public ImageView logo;
        public ImageView detailsLogo;

        public TextView detailsTitle;
        public TextView detailsSubtitle;
        public TextView detailsText;

        public RelativeLayout footerUserImageBox;
        public ImageView footerUserImage;
        public TextView footerUsername;
        public TextView footerTime;

        public TextView footerCaptionText;
        private Point mDisplaySize;

        public LinearLayout footerShare;
        public TextView footerShareText;
        public LinearLayout footerComment;
        public TextView footerCommentText;
        public LinearLayout footerLike;
        public TextView footerLikeText;
        public ImageView footerLikeIcon;

        public FrameLayout box;
    }

    /**
     * Fills the details panel that OZDetailsOnClickListener shows in place of the content box. An
     * empty primary or secondary title hides its TextView, so a recycled row shows no stale title.
     */
    private void populateMomentDetailBox(Moment item, String titlePrimary, String titleSecondary, int position) {
        Metadata meta = item.getVideo().getMetadata();
        final Channel itemChannel;

        itemChannel = item.getChannel();

        // A description that is the literal text "null" is shown as an empty string. The
        // description itself must not be null, because equals is called on it.
        String description = meta.getDescription();

        if (!description.equals("null")) {
            aqList.id(holder.detailsText).tag(position).text(description);
        } else {
            aqList.id(holder.detailsText).tag(position).text("");
        }

        // Without a channel the details logo is hidden. With one, the icon URL gets the w_128
        // Cloudinary transform before it is loaded.
        if (itemChannel != null) {
            String logoUrl = OZCloudinaryUtil.transform(itemChannel.getIconUrl(), "w_128");
            aqList.id(holder.detailsLogo).tag(position).visibility(View.VISIBLE).image(logoUrl);
        } else {
            aqList.id(holder.detailsLogo).tag(position).visibility(View.GONE);
        }

        if (titlePrimary.isEmpty()) {
            aqList.id(holder.detailsTitle).tag(position).visibility(View.GONE);
        } else {
            aqList.id(holder.detailsTitle).tag(position).visibility(View.VISIBLE)
                  .text(titlePrimary);
        }

        if (titleSecondary.isEmpty()) {
            aqList.id(holder.detailsSubtitle).tag(position).visibility(View.GONE);
        } else {
            aqList.id(holder.detailsSubtitle).tag(position).visibility(View.VISIBLE)
                  .text(titleSecondary);
        }
    }

    private String getHeaderTitle(final Moment item) {
        String phrase = context.getResources().getString(R.string.moment_card_header) + " ";
        StringBuilder userTextBuilder = new StringBuilder();
        if (item.getUser() != null) {
            userTextBuilder.append("@").append(item.getUser().getUsername());
        }

        return userTextBuilder.toString() + " " + phrase;
    }

    private void populateHeader(final ViewHolder viewHolder, final Moment item) {
        aqList.id(viewHolder.header).visibility(View.VISIBLE);

        // The same header string is passed as both text arguments of setMarkdownText.
        OZUtils.setMarkdownText(this.context, viewHolder.headerTitle, getHeaderTitle(item), getHeaderTitle(item));

        aqList.id(viewHolder.headerTime).visibility(View.VISIBLE).text(
                OZUtils.decideTime(item.getCreatedAt()));
    }

    /**
     * Fills the caption, author, comment count, like count and like icon. Every tappable footer
     * view is tagged with the position so its listener can find the Moment.
     */
    private void populateFooter(Moment item, final int position) {
        // The caption must be non-null, since both SpannableString and isEmpty use it.
        final String caption = item.getCaption();
        ArrayList indices = OZUtils.extractHashtags(caption);
        SpannableString span = new SpannableString(caption);

        // Each entry from extractHashtags is read as an int[] of start and end offsets into the
        // caption, and gets its own OZClickableSpan over that range with no extra flags.
        for (int i = 0; i < indices.size(); i++) {
            int index[] = (int[]) indices.get(i);
            int start = index[0];
            int end   = index[1];
            span.setSpan(new OZClickableSpan(context, null), start, end, 0);
        }

        if (!caption.isEmpty()) {
            aqList.id(holder.footerCaptionText).tag(position).visibility(View.VISIBLE).text(span);
            // LinkMovementMethod is what sends touches on the caption to the clickable spans.
            // Without it, hashtag taps would do nothing.
            holder.footerCaptionText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            aqList.id(holder.footerCaptionText).tag(position).visibility(View.GONE);
        }

        // Stays empty when the moment has no user, so the name view is cleared instead of keeping
        // a recycled row's text.
        String userName = "";
        User user = item.getUser();
        if (user != null) {
            userName = user.getFirstName() + " " + user.getLastName();

            // An avatar that is empty or the literal text "null" falls back to the user_missing
            // drawable. Both paths crop the image to a circle through Glide.
            if (!user.getAvatarUrl().equals("") && !user.getAvatarUrl().equals("null") && !user.getAvatarUrl().isEmpty()) {
                // First, load the image using cloudinary transform
                String imageUrl = OZCloudinaryUtil.transform(user.getAvatarUrl(), "w_200");

                aqList.id(holder.footerUserImage).tag(position);

                com.bumptech.glide.Glide.with(context)
                        .load(imageUrl)
                        .transform(new CircleTransform())
                        .into(holder.footerUserImage);
            } else {
                aqList.id(holder.footerUserImage).tag(position);
                com.bumptech.glide.Glide.with(context)
                        .load(R.drawable.user_missing)
                        .transform(new CircleTransform())
                        .into(holder.footerUserImage);
            }
        }

        // The image box and the name view both open the profile, and OZProfileOnClickListener
        // needs this position tag to find the user.
        aqList.id(holder.footerUserImageBox).tag(position);

        aqList.id(holder.footerUsername).tag(position).text(userName);
        aqList.id(holder.footerTime).tag(position).visibility(View.GONE);

        // initialize comment and like button
        aqList.id(holder.footerLike).tag(position);
        aqList.id(holder.footerComment).tag(position);

        // A count of zero shows the footer_comment label instead of "0". A count of 3 shows "3".
        if (item.getMeta().getNumberOfComments() != 0) {
            aqList.id(holder.footerCommentText).text(item.getMeta().getNumberOfComments() + "");
        } else {
            aqList.id(holder.footerCommentText).text(R.string.footer_comment);
        }

        // Same rule for likes: zero shows the footer_like label. unlikeMoment follows this rule
        // when a count drops to zero.
        if (item.getMeta().getNumberOfLikes() != 0) {
            aqList.id(holder.footerLikeText).text(item.getMeta().getNumberOfLikes() + "");
        } else {
            aqList.id(holder.footerLikeText).text(R.string.footer_like);
        }

        // The icon follows the stored liked flag, which likeMoment, unlikeMoment and
        // updateLikeCount keep in step with the count.
        if (item.getUserInfo().isLiked()) {
            aqList.id(holder.footerLikeIcon).image(R.drawable.icon_card_liked);
        } else {
            aqList.id(holder.footerLikeIcon).image(R.drawable.icon_card_like);
        }
    }

    /**
     * Linear scan that returns the first index whose id equals momentId, or -1 if none does,
     * including on an empty list. The momentId can be null, but each stored id must not be.
     */
    public int indexOfItem(String momentId) {
        for (int i = 0; i < this.moments.size(); i++) {
            if (this.moments.get(i).getId().equals(momentId)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getCount() {
        return this.moments.size();
    }

    /**
     * Positions at or beyond the list size return null. updateCommentCount, updateLikeCount and
     * the share and playback listeners depend on this to ignore stale indices.
     */
    @Override
    public Moment getItem(int position) {
        if (position < moments.size())
            return this.moments.get(position);
        else
            return null;
    }

    /**
     * The position doubles as the id, so ids move with their rows when the list is cleared or
     * added to.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A new row is inflated and wired only when there is no view to recycle. Listeners are
        // attached here once, and per-position state is applied below on every call.
        if (view == null) {
            view = this.inflater.inflate(R.layout.moment_card, parent, false);
            holder = new ViewHolder();
            holder.divider = view.findViewById(R.id.card_item_divider);
            holder.header = view.findViewById(R.id.feed_card_header);
            holder.headerTitle = (TextView) view.findViewById(R.id.card_header_title);
            holder.headerTitle.setTypeface(this.fontRegular);
            holder.headerTime = (TextView) view.findViewById(R.id.card_header_time);
            holder.headerTime.setTypeface(this.fontRegular);
            holder.moreInfoBox = (FrameLayout) view.findViewById(R.id.card_more_info);
            // Listeners are attached once per inflated row and hold no position. Each finds its
            // Moment through the tag set further down on every bind.
            holder.moreInfoBox.setOnClickListener(new OZDetailsOnClickListener());
            holder.contentBox= (FrameLayout) view.findViewById(R.id.card_content_box);
            holder.cardBox = (FrameLayout) view.findViewById(R.id.card_box);
            holder.cardBox.setOnClickListener(new OZPlaybackOnClickListener());
            holder.logoBox= (FrameLayout) view.findViewById(R.id.card_logo_box);
            holder.logoBox.setOnClickListener(new OZChannelPageOnClickListener());
            holder.logo = (ImageView) view.findViewById(R.id.card_logo);
            holder.previewImage = (ImageView) view.findViewById(R.id.preview_image);
            holder.previewVideo = (FastVideoView) view.findViewById(R.id.preview_video);
            holder.playMomentBox = (FrameLayout) view.findViewById(R.id.play_moment);
            holder.playMomentBox.setOnClickListener(new OZPlayMomentOnClickListener());
            holder.preloadMomentIcon = (ImageView) view.findViewById(R.id.preload_moment_icon);
            holder.momentCountdownBox = (FrameLayout) view.findViewById(R.id.moment_countdown_box);
            holder.momentCountdown = (TextView) view.findViewById(R.id.moment_countdown);
            holder.momentCountdown.setTypeface(this.fontSemiBold);
            holder.volumeButtonBox = (LinearLayout) view.findViewById(R.id.volume_button_box);
            holder.volumeButtonBox.setOnClickListener(new OZVolumeOnClickListener());
            holder.volumeButtonIcon = (ImageView) view.findViewById(R.id.volume_button_icon);
            holder.footerUserImageBox = (RelativeLayout) view.findViewById(R.id.footer_user_image_container);
            holder.footerUserImageBox.setOnClickListener(new OZProfileOnClickListener());
            holder.footerCaptionText = (TextView) view.findViewById(R.id.footer_caption_text);
            holder.footerCaptionText.setTypeface(this.fontRegularCondensed);
            holder.footerUsername = (TextView) view.findViewById(R.id.footer_user_name);
            holder.footerUsername.setOnClickListener(new OZProfileOnClickListener());
            holder.footerUsername.setTypeface(this.fontRegular);
            holder.footerTime = (TextView) view.findViewById(R.id.footer_time);
            holder.footerTime.setTypeface(this.fontRegular);
            holder.footerUserImage = (ImageView) view.findViewById(R.id.footer_user_image);
            holder.footerShare = (LinearLayout) view.findViewById(R.id.share_box);
            holder.footerShare.setOnClickListener(new OZShareOnClickListener());
            holder.footerShareText = (TextView) view.findViewById(R.id.share_text);
            holder.footerShareText.setTypeface(this.fontRegular);
            holder.footerComment = (LinearLayout) view.findViewById(R.id.comment_box);
            holder.footerComment.setOnClickListener(new OZCommentOnClickListener());
            holder.footerCommentText = (TextView) view.findViewById(R.id.comment_text);
            holder.footerCommentText.setTypeface(this.fontRegular);
            holder.footerLike = (LinearLayout) view.findViewById(R.id.like_box);
            holder.footerLike.setOnClickListener(new OZLikeOnClickListener());
            holder.footerLikeText = (TextView) view.findViewById(R.id.like_text);
            holder.footerLikeText.setTypeface(this.fontRegular);
            holder.footerLikeIcon = (ImageView) view.findViewById(R.id.like_image);
            holder.detailsCard = (FrameLayout) view.findViewById(R.id.card_details_box);
            // The details panel starts hidden, and OZDetailsOnClickListener and
            // OZHideDetailsOnClickListener toggle it later.
            holder.detailsCard.setVisibility(View.GONE);
            holder.detailsCard.setOnClickListener(new OZHideDetailsOnClickListener());
            holder.detailsText = (TextView) view.findViewById(R.id.card_details_text);
            holder.detailsText.setTypeface(this.fontRegularCondensed);
            holder.detailsTitle = (TextView) view.findViewById(R.id.card_details_title);
            holder.detailsTitle.setTypeface(this.fontSemiBoldCondensed);
            holder.detailsSubtitle = (TextView) view.findViewById(R.id.card_details_sub_title);
            holder.detailsSubtitle.setTypeface(this.fontRegular);
            holder.detailsLogoBox = (FrameLayout) view.findViewById(R.id.card_details_logo_box);
            holder.detailsLogo = (ImageView) view.findViewById(R.id.card_details_logo);

            // The card is sized from the shorter screen side so it fits in either orientation. A
            // 1080×1920 display gives a width of 1080 and a height of 607.
            mDisplaySize = OZUtils.getDisplaySize(context);
            int width = Math.min(mDisplaySize.x, mDisplaySize.y);
            LinearLayout.LayoutParams normalParams = new LinearLayout.LayoutParams(width, (int) (width * mAspectRatio));
            view.findViewById(R.id.card_root_level).setLayoutParams(normalParams);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Rebuilt for each bind so the AQuery calls below and in the populate helpers target this
        // row.
        aqList = new AQuery(view);

        // Visibility is reset to defaults on every bind because a recycled row may still show the
        // details panel, the volume button or the countdown from the moment it showed before.
        aqList.id(R.id.card_footer_root_level).tag(position).visibility(View.VISIBLE);
        aqList.id(R.id.card_box).tag(position);
        aqList.id(holder.divider).tag(position).visibility(View.VISIBLE);
        aqList.id(holder.footerShare).tag(position);
        // These tags must be set before any click can reach the row. Each listener casts the tag
        // to int to find its Moment.
        aqList.id(holder.playMomentBox).visibility(View.VISIBLE).tag(position);
        aqList.id(holder.contentBox).tag(position).visibility(View.VISIBLE);
        aqList.id(holder.logoBox).tag(position).visibility(View.VISIBLE);
        aqList.id(holder.moreInfoBox).tag(position).visibility(View.VISIBLE);
        aqList.id(holder.detailsCard).tag(position).visibility(View.GONE);
        aqList.id(holder.volumeButtonBox).tag(position).visibility(View.GONE);
        aqList.id(holder.momentCountdownBox).tag(position).visibility(View.GONE);

        Moment item = this.getItem(position);
        Video video = item.getVideo();

        populateHeader(holder, item);

        // A moment without a video gets only a header and footer. The logo, preview, countdown and
        // details panel are left at the defaults set above.
        if (video == null) {
            populateFooter(item, position);

            return view;
        }

        // check for brand color
        Channel itemChannel = item.getChannel();

        // The logo appears only in a mixed feed where the moment has its own channel. Inside a
        // channel page, where channel is set, the logo box is hidden.
        if (itemChannel != null && channel == null) {
            String logoUrl = OZCloudinaryUtil.transform(itemChannel.getIconUrl(), "w_128");
            aqList.id(holder.logo).tag(position).visibility(View.VISIBLE).image(logoUrl);

            // set brand color
            String brandColor = itemChannel.getBrandColor();
            if (brandColor != null && !brandColor.isEmpty()) {
                int color;
                try {
                    // Brand colors without a leading "#" get one, so "ff8800" becomes "#ff8800"
                    // before parsing. A value Color.parseColor rejects falls back to black, as
                    // does a missing one.
                    if (!brandColor.startsWith("#")) {
                        brandColor = "#" + brandColor;
                    }

                    color = Color.parseColor(brandColor);

                    aqList.id(holder.logoBox).tag(position).backgroundColor(color);
                } catch (Exception e1) {
                    aqList.id(holder.logoBox).tag(position).backgroundColor(context.getResources().getColor(R.color.black));
                }
            } else {
                aqList.id(holder.logoBox).tag(position).backgroundColor(context.getResources().getColor(R.color.black));
            }
        } else {
            aqList.id(holder.logoBox).tag(position).visibility(View.GONE);
            aqList.id(holder.logo).tag(position).visibility(View.GONE);
        }

        // The landscape preview URL has "_pv" swapped for "_tn", so ".../clip_pv.jpg" loads
        // ".../clip_tn.jpg".
        String previewImageUrl = item.getPreviewImageUrlLandscape().replace("_pv", "_tn");

        // Loaded with memory and file caching on and no target width.
        aqList.id(holder.previewImage).tag(position).image(previewImageUrl, true, true, 0, 0, null, -2);
        aqList.id(holder.previewVideo).tag(position);

        // Detailed Info
        String durationInSeconds = String.valueOf(item.getDuration() / 1000);

        // The countdown text is the moment's duration divided by 1000, shown as a string. It stays
        // hidden until something outside getView makes the countdown box visible.
        aqList.id(holder.momentCountdown).tag(position).text(durationInSeconds);

        populateMomentDetailBox(item, video.getTitle(),
                OZUtils.decideVideoSubtitle(item.getVideo(), this.context), position);

        populateFooter(item, position);

        return view;
    }

    /**
     * Replaces the whole list: it clears the stored moments, then appends the new page through
     * updateData.
     */
    public void initData(ArrayList<Moment> moments, boolean lastPage) {
        this.moments.clear();
        updateData(moments, !lastPage);
    }

    /**
     * Updates the row at once: icon, liked flag and count go up before the request is sent. The
     * view passed in is the tapped like box, so the lookups search only inside it.
     */
    public void likeMoment(Moment moment, Context context, View view) {
        ImageView likeImage = (ImageView) view.findViewById(R.id.like_image);
        likeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_card_liked));
        moment.getUserInfo().setLiked(true);
        // The count is raised in the shared Moment, so a later getView for this position shows the
        // same number. For example, 4 likes become 5.
        moment.getMeta().setNumberOfLikes(moment.getMeta().getNumberOfLikes() + 1);
        ((TextView) view.findViewById(R.id.like_text)).setText(moment.getMeta().getNumberOfLikes() + "");

        OZLikeMomentDataTask likeMoment = new OZLikeMomentDataTask(moment);
        likeMoment.execute();
    }

    /**
     * Mirror of likeMoment. Dropping to zero likes shows the footer_like label, so 1 like becomes
     * the label rather than "0".
     */
    public void unlikeMoment(Moment moment, Context context, View view) {
        ImageView likeImage = (ImageView) view.findViewById(R.id.like_image);
        likeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_card_like));
        moment.getUserInfo().setLiked(false);
        moment.getMeta().setNumberOfLikes(moment.getMeta().getNumberOfLikes() - 1);

        TextView likeCount = (TextView) view.findViewById(R.id.like_text);
        if (moment.getMeta().getNumberOfLikes() > 0) {
            likeCount.setText(moment.getMeta().getNumberOfLikes() + "");
        } else {
            likeCount.setText(R.string.footer_like);
        }

        OZUnlikeMomentDataTask unlikeMoment = new OZUnlikeMomentDataTask(moment);
        unlikeMoment.execute();
    }

    public void updateChannel(Channel parentChannel) {
        this.channel = parentChannel;
    }

    /**
     * Sets the comment count for the moment at index and redraws the list. An index past the end
     * returns null from getItem, so nothing happens.
     */
    public void updateCommentCount(int index, int count) {
        Moment moment = getItem(index);
        if (moment != null) {
            moment.getMeta().setNumberOfComments(count);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends the given moments to the end of the current list. It does not call
     * notifyDataSetChanged, so callers must refresh the list themselves.
     */
    public void updateData(ArrayList<Moment> moments, boolean lastPage) {
        this.moments.addAll(moments);
    }

    /**
     * Sets both the like count and the liked flag for one moment, then redraws so the footer reads
     * the new values. Unknown indices are ignored.
     */
    public void updateLikeCount(int index, boolean liked, int count) {
        Moment moment = getItem(index);
        if (moment != null) {
            moment.getMeta().setNumberOfLikes(count);
            moment.getUserInfo().setLiked(liked);
            notifyDataSetChanged();
        }
    }

    /**
     * Opens OZChannelActivity for the moment's own channel, passed as the "CHANNEL" Parcelable
     * extra.
     */
    private class OZChannelPageOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (OZNetworkMonitor.isConnected(context)) {
                // The view is disabled before the activity starts, which blocks repeat taps, and
                // then handed to OZUtils.enableOnReturn. When offline it is re-enabled and a toast
                // is shown.
                v.setEnabled(false);
                OZUtils.enableOnReturn(v);
                int position = (int) v.getTag();
                Moment item = getItem(position);

                final Channel channel = item.getChannel();

                Intent intent = new Intent(context, OZChannelActivity.class);
                intent.putExtra("CHANNEL", (Parcelable) channel);
                context.startActivity(intent);
            } else {
                v.setEnabled(true);
                Toast.makeText(
                        context,
                        context.getString(R.string.no_network_available),
                        Toast.LENGTH_SHORT
                ).show();
            }
        }
    }

    /**
     * The clicked view is the details card. Its direct parent must also contain the content box,
     * the more-info button and the logo box for these lookups to work.
     */
    private class OZHideDetailsOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            View rootView = (View) v.getParent();
            View content = rootView.findViewById(R.id.card_content_box);
            FrameLayout moreInfoButton = (FrameLayout) rootView.findViewById(R.id.card_more_info);

            Animation animation = AnimationUtils.loadAnimation(context, R.anim.top_fly_out);
            v.startAnimation(animation);
            v.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            moreInfoButton.setVisibility(View.VISIBLE);

            // The logo box comes back except when the host activity's title is exactly "Channel"
            // or "Player". The comparison uses those literal strings.
            String fragmentTitle = parentFragment.getActivity().getTitle().toString();

            if (!fragmentTitle.equals("Channel") && !fragmentTitle.equals("Player")) {
                FrameLayout logoBox = (FrameLayout) rootView.findViewById(R.id.card_logo_box);
                logoBox.setVisibility(View.VISIBLE);
            }
        }
    }

    private class OZVolumeOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            onVolumeClick(v);
        }
    }

    /**
     * In a channel page, the adapter's channel is written into the moment before sharing, so the
     * shared Moment carries that channel from then on.
     */
    private class OZShareOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Moment moment = null;
            if (getItem((int) v.getTag()) != null) {
                moment = getItem((int) v.getTag());
                if (channel != null) {
                    moment.setChannel(channel);
                }
                shareMoment(moment, v);
            }
        }
    }

    /**
     * Stops the playing moment before opening the profile of the moment's author, passed as the
     * "USER" extra. The view is disabled and handed to OZUtils.enableOnReturn in the same way as
     * the channel listener.
     */
    private class OZProfileOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (OZNetworkMonitor.isConnected(context)) {
                int position = (int) v.getTag();
                Moment item = getItem(position);
                v.setEnabled(false);
                OZUtils.enableOnReturn(v);
                stopCurrentMoment(true, true);

                Intent intent = new Intent(context, OZProfileActivity.class);

                intent.putExtra("USER", (Parcelable) item.getUser());
                context.startActivity(intent);
            } else {
                v.setEnabled(true);
                Toast.makeText(context,
                        context.getString(R.string.no_network_available),
                        Toast.LENGTH_SHORT
                ).show();
            }
        }
    }

    /**
     * Toggles between the content box and the details panel. Opening hides the logo and more-info
     * button, and closing brings them back.
     */
    private class OZDetailsOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The card root is found four parents above the more-info button, so this depends on
            // how deeply moment_card nests that button. Changing that nesting breaks every lookup
            // below.
            View rootView = (View) v.getParent().getParent().getParent().getParent();
            View details = rootView.findViewById(R.id.card_details_box);
            View content = rootView.findViewById(R.id.card_content_box);
            FrameLayout moreInfoButton = (FrameLayout) rootView.findViewById(R.id.card_more_info);
            FrameLayout logoBox = (FrameLayout) rootView.findViewById(R.id.card_logo_box);
            ImageView detailsLogo = (ImageView) rootView.findViewById(R.id.card_details_logo);
            LinearLayout detailsContentBox = (LinearLayout) rootView
                    .findViewById(R.id.card_details_content_box);

            if (details.getVisibility() ==  View.GONE) {
                details.setVisibility(View.VISIBLE);
                detailsLogo.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.top_fly_in);
                detailsContentBox.startAnimation(animation);
                detailsContentBox.setVisibility(View.VISIBLE);
                content.setVisibility(View.GONE);
                logoBox.setVisibility(View.GONE);
                moreInfoButton.setVisibility(View.GONE);
            } else {
                logoBox.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.top_fly_out);
                detailsContentBox.startAnimation(animation);
                detailsContentBox.setVisibility(View.GONE);
                details.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
                moreInfoButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private class OZYouHaveToBeLoggedInClickListener implements OZAlertPopupWindow.OnClickListener {
        @Override
        public void onConfirmClicked() {
            youHaveToBeLoggedInPopupWindow.dismiss();
        }
    }

    /**
     * Anonymous users get a sign-in popup instead of a like. Otherwise the liked flag decides
     * whether this tap likes or unlikes, and v is the like box that those methods search.
     */
    private class OZLikeOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (OZDataSingleton2.getInstance().getIsAnonymous()) {
                final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                youHaveToBeLoggedInPopupWindow = new OZAlertPopupWindow(inflater, context);
                youHaveToBeLoggedInPopupWindow.setTextContent(
                        context.getResources().getString(R.string.you_have_to_be_logged_in_title),
                        context.getResources().getString(R.string.you_have_to_be_logged_in_text)
                );
                youHaveToBeLoggedInPopupWindow.setButtonBackgroundColor(context.getResources().getColor(R.color.application_navigation_color));
                youHaveToBeLoggedInPopupWindow.setButtonTextColor(context.getResources().getColor(R.color.white));
                youHaveToBeLoggedInPopupWindow.setOnClickListener(new OZYouHaveToBeLoggedInClickListener());
                youHaveToBeLoggedInPopupWindow.showAtLocation(Gravity.CENTER, 0, 0);
            } else {
                Moment item = getItem((int) v.getTag());
                if (!item.getUserInfo().isLiked()) {
                    likeMoment(item, context, v);
                } else {
                    unlikeMoment(item, context, v);
                }
            }
        }
    }

    private class OZPlayMomentOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tapped moment is in view, so it starts at full ratio, as restartLastMoment does.
            int position = (int) v.getTag();
            // The adapter position is shifted by firstVideoViewIndex to give the list position
            // used by startVideo and getViewByPosition.
            startVideo(position + firstVideoViewIndex, getViewByPosition(position + firstVideoViewIndex), 1.0, getItem(position));
        }
    }

    /**
     * Tapping the card hands playback to the playlist executor through the event bus. This is
     * skipped when the host activity's title equals the player string, and a toast is shown when
     * offline.
     */
    private class OZPlaybackOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!parentFragment.getActivity().getTitle().equals(context.getResources().getString(R.string.player))) {
                if (OZNetworkMonitor.isConnected(context)) {
                    if (getItem((int) v.getTag()) != null) {
                        OZTrackerEvent.getInstance().setContext("Moments");

                        // The inline preview is stopped with both flags false before the full
                        // player is started.
                        stopCurrentMoment(false, false);
                        Moment item = getItem((int) v.getTag());
                        Video video = item.getVideo();

                        // A moment without its own channel plays under the adapter's channel. That
                        // value is null in a mixed feed.
                        if (item.getChannel() == null) {
                            video.setChannel(channel);
                        } else {
                            video.setChannel(item.getChannel());
                        }

                        String streamUrl = video.getLinks().getStreamUrl();
                        OZApp.get().getEventBus().post(new OZStartPlaylistExecutorEvent(video, streamUrl));
                    }
                } else {
                    Toast.makeText(
                            context,
                            context.getString(R.string.no_network_available),
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }
        }
    }

    /**
     * Stops the inline moment, then opens the comment screen with the moment and its channel as
     * Parcelable extras. A null moment here would fail at getChannel.
     */
    private class OZCommentOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Moment moment = getItem((int) v.getTag());
            stopCurrentMoment(true, true);

            Intent intent = new Intent(context, OZCommentActivity.class);
            intent.putExtra("SOCIAL_OBJECT", (Parcelable) moment);
            intent.putExtra("CHANNEL", (Parcelable) moment.getChannel());
            context.startActivity(intent);
        }
    }

    /**
     * Sends the like for one moment off the main thread, using the moment_card_type string as the
     * card type. onPostExecute only calls the base class, so the row keeps the values likeMoment
     * already set.
     */
    private class OZLikeMomentDataTask extends AsyncTask<String, Void, Boolean> {

        private Moment moment;

        public OZLikeMomentDataTask(Moment moment) {
            this.moment = moment;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String type = context.getResources().getString(R.string.moment_card_type);

            return OZAPI2.likeCard(type, moment.getId());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Sends the unlike in the same way as the like task. The returned Boolean does not change the
     * row that unlikeMoment already updated.
     */
    private class OZUnlikeMomentDataTask extends AsyncTask<String, Void, Boolean> {

        private Moment moment;

        public OZUnlikeMomentDataTask(Moment moment) {
            this.moment = moment;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String type = context.getResources().getString(R.string.moment_card_type);
            return OZAPI2.unlikeCard(type, moment.getId());
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }
}
