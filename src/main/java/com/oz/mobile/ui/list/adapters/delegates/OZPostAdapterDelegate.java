/*
 * Turns posts in a mixed feed into post cards for a delegating RecyclerView adapter. A position
 * belongs to this delegate when its item is a plain Post or a FeedObject of type "new-post".
 * Binding finds the Post: it uses the item itself, the feed object's own post, or the post of the
 * feed object's first child, then fills the card in createPostCard. The AQuery in aqList is shared
 * state: onCreateViewHolder creates it, and every bind and the like listener reuse it, so a holder
 * must be created before any bind. Click listeners do not keep the bound data; they look the item
 * up again through the delegation adapter at the clicked view's position.
 */
package com.oz.mobile.ui.list.adapters.delegates;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.api.data.FeedObject;
import com.oz.api.data.OZObject2;
import com.oz.api.data.Post;
import com.oz.eon.R;
import com.oz.mobile.ui.OZCommentActivity;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.OZDelegationAdapter;
import com.oz.mobile.ui.list.adapters.interfaces.OZFeedViewHolder;
import com.oz.mobile.ui.list.adapters.interfaces.OZGroupViewHolder;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZUtils;

import java.util.ArrayList;

public class OZPostAdapterDelegate extends OZFeedAdapterDelegate<ArrayList<? extends OZObject2>> {

    private static final String TAG = OZPostAdapterDelegate.class.getSimpleName();
    private Context context;
    /**
     * Replaced each time onCreateViewHolder runs, so every bind and like toggle works through the
     * AQuery made for the most recently created holder.
     */
    private AQuery aqList;
    private OZDelegationAdapter listAdapter;
    /**
     * When true, createPostCard hides the channel logo box and never sets the logo or the brand
     * colour.
     */
    private boolean openedFromClub;

    public OZPostAdapterDelegate(int viewType,
                                 Context context,
                                 OZRecyclerView recyclerView,
                                 Fragment fragment,
                                 OZDelegationAdapter adapter,
                                 boolean openedFromClub) {
        super(viewType, context, recyclerView, fragment, adapter);
        this.context = context;
        listAdapter = adapter;
        this.openedFromClub = openedFromClub;
    }

    @Override
    public boolean isForViewType(final ArrayList<? extends OZObject2> ozObjects, int position) {
        // A FeedObject counts only if its type is "new-post". A bare Post is claimed with no
        // further check, and any other object is left for other delegates.
        if(ozObjects.get(position) instanceof FeedObject){
            return isPostType((FeedObject)ozObjects.get(position));
        }
        if(ozObjects.get(position) instanceof Post){
            return true;
        }
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Rebuilt over the parent so that the aqList.id(view) calls in createPostCard have an
        // AQuery to act on.
        aqList = new AQuery(parent);
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_card, parent, false);
        return new OZPostViewHolder(v1);
    }

    @Override
    public void onBindViewHolder(ArrayList<? extends OZObject2> ozObjects, int position, RecyclerView.ViewHolder holder) {
        OZPostViewHolder viewHolder = (OZPostViewHolder) holder;
        Object oz = ozObjects.get(position);
        if(ozObjects.get(position) instanceof FeedObject) {
            FeedObject feedObject = (FeedObject) ozObjects.get(position);
            // getPost may return the post of the feed object's first child when the feed object
            // has no post of its own. The feed object is passed on so the divider and header can
            // take grouping into account.
            createPostCard(getPost(feedObject), feedObject, viewHolder, position);
        }else {
            // For a non-feed item, getPost returns the Post or null, and createPostCard does
            // nothing with a null post.
            createPostCard(getPost(oz), null, viewHolder, position);
        }
    }

    private void createPostCard(Post post, final FeedObject feedObject, final OZPostViewHolder cardViewHolder, final int position){
        if(null != post) {

            // The divider appears above every card except the first one and group children. For
            // example, position 0 gives GONE, position 3 with feedObject.isChild() true gives
            // GONE, and position 3 holding a plain Post gives VISIBLE.
            if (position != 0 && (feedObject == null || !feedObject.isChild())) {
                aqList.id(cardViewHolder.divider).visibility(View.VISIBLE);
            } else {
                aqList.id(cardViewHolder.divider).visibility(View.GONE);
            }

            // Holders are recycled, so visibility is reset here. The channel branch below shows
            // the logo box again when a channel exists and the list was not opened from a club.
            if (openedFromClub || null == post.getChannel()) {
                aqList.id(cardViewHolder.logoBox).visibility(View.GONE);
            }
            aqList.id(cardViewHolder.box).tag(position);

            Channel channel = post.getChannel();
            if (null != channel && !openedFromClub) {
                final String channelBrandColor = channel.getBrandColor();
                // The Cloudinary transformation "w_128" is applied to the channel icon URL before
                // AQuery loads it.
                final String logoUrl = OZCloudinaryUtil.transform(channel.getIconUrl(), "w_128");

                aqList.id(cardViewHolder.logo).tag(position).image(logoUrl);

                if (null != channelBrandColor && !channelBrandColor.isEmpty()) {
                    try {
                        // Color.parseColor requires a leading '#', so a stored value such as
                        // "FF8800" is turned into "#FF8800". Any parse failure falls through to
                        // the black background in the catch block.
                        int brandColor = Color.parseColor(channelBrandColor.startsWith("#") ? channelBrandColor : "#" + channelBrandColor);
                        aqList.id(cardViewHolder.logoBox).tag(position).visibility(View.VISIBLE).backgroundColor(brandColor);
                    } catch (Exception e) {
                        aqList.id(cardViewHolder.logoBox).tag(position).visibility(View.VISIBLE).backgroundColor(context.getResources().getColor(R.color.black));
                    }
                } else {
                    // A null or empty brand colour gets the same black fallback as an unparsable
                    // one.
                    aqList.id(cardViewHolder.logoBox).tag(position).visibility(View.VISIBLE).backgroundColor(context.getResources().getColor(R.color.black));
                }
            }

            String title = post.getTitle();
            String body = post.getMarkdown();

            aqList.id(cardViewHolder.title).tag(position).visibility(View.VISIBLE).text(title);

            // The markdown body is rendered into the message view, and the movement method set
            // next makes links in it respond to taps.
            OZUtils.setMarkdownText(context, cardViewHolder.message, body, body);
            cardViewHolder.message.setMovementMethod(LinkMovementMethod.getInstance());

            // A zero count shows the label string instead of "0". For example, 12 comments
            // displays "12", while 0 displays R.string.footer_comment; the like counter below
            // follows the same rule.
            if (post.getMeta().getNumberOfComments() != 0)
                aqList.id(cardViewHolder.footerCommentText).text(post.getMeta().getNumberOfComments() + "");
            else
                aqList.id(cardViewHolder.footerCommentText).text(R.string.footer_comment);

            if (post.getMeta().getNumberOfLikes() != 0)
                aqList.id(cardViewHolder.footerLikeText).text(post.getMeta().getNumberOfLikes() + "");
            else
                aqList.id(cardViewHolder.footerLikeText).text(R.string.footer_like);

            // The filled "liked" icon appears only when user info is present and reports a like; a
            // missing userInfo shows the plain icon.
            if (post.getUserInfo() != null && post.getUserInfo().isLiked())
                aqList.id(cardViewHolder.footerLikeIcon).image(R.drawable.icon_card_liked);
            else
                aqList.id(cardViewHolder.footerLikeIcon).image(R.drawable.icon_card_like);

            // When the transformed image URL is null or empty the image is hidden. Otherwise the
            // URL is loaded with the Cloudinary width, quality and format options.
            final String postImageUrl = OZCloudinaryUtil.transform(post.getImageUrl(), "w_800,q_90,f_auto");
            int maxLines = Integer.MAX_VALUE;
            // Text is capped at 5 lines without an image and 3 with one. Inside OZCommentActivity
            // it is unlimited, so the full post is readable there.
            if(null == postImageUrl || postImageUrl.equals("")) {
                aqList.id(cardViewHolder.postImage).visibility(View.GONE);
                maxLines = context instanceof OZCommentActivity ? Integer.MAX_VALUE : 5;
            }else {
                aqList.id(cardViewHolder.postImage).image(postImageUrl).visibility(View.VISIBLE);
                maxLines = context instanceof OZCommentActivity ? Integer.MAX_VALUE : 3;
            }

            final int finalMaxLines = maxLines;
            // The check is posted so it runs after layout, when getLineCount is known. setMaxLines
            // is applied before then, so the count stops at the cap. For example, with a cap of 3,
            // text that wraps to 7 lines reports 3, which is not below 3, so the arrow and
            // gradient show. Text of 2 lines hides them. An unlimited cap never reaches the limit,
            // so they stay hidden.
            cardViewHolder.message.post(new Runnable() {
                @Override
                public void run() {
                    if (cardViewHolder.message.getLineCount() < finalMaxLines){
                        cardViewHolder.arrowBox.setVisibility(View.GONE);
                        cardViewHolder.textOverflow.setVisibility(View.GONE);
                    }else{
                        cardViewHolder.arrowBox.setVisibility(View.VISIBLE);
                        cardViewHolder.textOverflow.setVisibility(View.VISIBLE);
                    }
                }
            });

            cardViewHolder.message.setMaxLines(maxLines);
            // The header reads "<channel> <header text> " from getHeaderTitle, together with the
            // post creation time.
            populateHeaderWithFallback(aqList, cardViewHolder, feedObject, getHeaderTitle(post), post.getCreatedAt());
            populateMoreFooter(aqList, cardViewHolder, feedObject);
            // Every clickable area gets the current position as its tag. Rebinding overwrites the
            // position a recycled holder kept from its previous item.
            aqList.id(cardViewHolder.logoBox).tag(position);
            aqList.id(cardViewHolder.footerComment).tag(position);
            aqList.id(cardViewHolder.footerLike).tag(position);
            aqList.id(cardViewHolder.footerShare).tag(position);
            aqList.id(cardViewHolder.moreFooter).tag(position);
            aqList.id(cardViewHolder.arrowBox).tag(position);
        }
    }

    /**
     * The header string is appended first and the channel name is inserted in front. With channel
     * name N and header text H, the result is "N H ". The post's channel is used when present,
     * otherwise the singleton's current channel. With neither, the name is empty and the result
     * starts with a space.
     */
    private String getHeaderTitle(final Post post) {
        StringBuilder postMsg = new StringBuilder();
        postMsg.append(context.getResources().getString(R.string.post_card_header)).append(" ");
        String channelName = "";
        if(post.getChannel() != null)
            channelName = post.getChannel().getName();
        else if(OZDataSingleton2.getInstance().getChannel() != null)
            channelName = OZDataSingleton2.getInstance().getChannel().getName();
        postMsg.insert(0, channelName + " ");
        return postMsg.toString();
    }

    private boolean isPostType(final FeedObject feedObject){
        return feedObject.getType().equals("new-post");
    }

    /**
     * A FeedObject without its own post must have at least one item, and that first item must be a
     * FeedObject, or the get/cast throws. Objects that are neither a FeedObject nor a Post give
     * null.
     */
    public Post getPost(final Object oz) {
        if (oz instanceof FeedObject) {
            FeedObject feedObject = (FeedObject) oz;
            if(feedObject.getPost() == null){
                return ((FeedObject) feedObject.getItems().get(0)).getPost();
            }else return feedObject.getPost();
        }
        if (oz instanceof Post) {
            return (Post) oz;
        }
        return null;
    }

    /**
     * By implementing the feed and group holder interfaces, the holder exposes its header and
     * "more" footer to the base delegate's helpers (populateHeaderWithFallback,
     * populateMoreFooter, expandGroupedItems).
     */
    public class OZPostViewHolder extends RecyclerView.ViewHolder implements OZFeedViewHolder, OZGroupViewHolder {
        public View header;
        public TextView headerTitle;
        public TextView headerTime;
        public View moreFooter;
        public TextView moreFooterTitle;

        public TextView title;
        public TextView message;
        public ImageView postImage;

        public FrameLayout box;
        public FrameLayout logoBox;
        public ImageView logo;
        public LinearLayout footerComment;
        public TextView footerCommentText;
        public LinearLayout footerLike;
        public TextView footerLikeText;
        public LinearLayout footerShare;
        public TextView footerShareText;
        public ImageView footerLikeIcon;
        public ImageView footerUserImage;
        public View container;
        public View divider;
        public TextView textOverflow;
        public View arrowBox;

        private final float cardAspectRatio = 9f / 16f;
        private Point mDisplaySize;

    /**
     * Loads three typefaces from assets for each new holder and wires the click handlers. The
     * container, message, arrow box and comment box open comments, the like box toggles the like,
     * and the more footer expands the group.
     */
    public OZPostViewHolder(View itemView) {
            super(itemView);
            final Context context = itemView.getContext();
            final Typeface typefaceRegular = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular));
            final Typeface fontRegularCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular_condensed));
            final Typeface typefaceSemiBold = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold_condensed));

            divider = (View) itemView.findViewById(R.id.card_item_divider);

            container = itemView.findViewById(R.id.post_card_container);
            container.setOnClickListener(new OZCommentOnClickListener());

            header = itemView.findViewById(R.id.feed_card_header);

            headerTitle = (TextView) itemView.findViewById(R.id.card_header_title);
            headerTitle.setTypeface(typefaceRegular);

            headerTime = (TextView) itemView.findViewById(R.id.card_header_time);
            headerTime.setTypeface(typefaceRegular);

            title = (TextView) itemView.findViewById(R.id.post_title);
            title.setTypeface(typefaceSemiBold);

            message = (TextView) itemView.findViewById(R.id.post_message);
            // End ellipsizing works together with the setMaxLines call in createPostCard to mark
            // truncated post text.
            message.setEllipsize(TextUtils.TruncateAt.END);
            message.setTypeface(fontRegularCondensed);
            message.setMovementMethod(LinkMovementMethod.getInstance());
            message.setOnClickListener(new OZCommentOnClickListener());

            arrowBox = itemView.findViewById(R.id.detail_arrow_box);
            arrowBox.setOnClickListener(new OZCommentOnClickListener());

            textOverflow = (TextView) itemView.findViewById(R.id.post_gradient);
            postImage = (ImageView) itemView.findViewById(R.id.post_image);

            moreFooter = itemView.findViewById(R.id.feed_card_more_footer_header);
            moreFooter.setOnClickListener(new OZShowMoreItemsClickListener());
            moreFooterTitle = (TextView) itemView.findViewById(R.id.card_more_footer_title);
            moreFooterTitle.setTypeface(typefaceRegular);

            footerComment = (LinearLayout) itemView.findViewById(R.id.comment_box);
            footerCommentText = (TextView) itemView.findViewById(R.id.comment_text);
            footerCommentText.setTypeface(typefaceRegular);
            footerComment.setOnClickListener(new OZCommentOnClickListener());

            footerLike = (LinearLayout) itemView.findViewById(R.id.like_box);
            footerLikeText = (TextView) itemView.findViewById(R.id.like_text);
            footerLike.setOnClickListener(new OZLikeOnClickListener());
            footerLikeText.setTypeface(typefaceRegular);

            footerLikeIcon = (ImageView) itemView.findViewById(R.id.like_image);
        }

        @Override
        public View getHeader() {
            return header;
        }

        @Override
        public TextView getHeaderTime() {
            return headerTime;
        }

        @Override
        public TextView getHeaderTitle() {
            return headerTitle;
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

    private class OZShowMoreItemsClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            expandGroupedItems(view);
        }
    }

    private class OZLikeOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The item is fetched again by position at click time, so the like is applied to the
            // post currently at that position.
            int position = getRealRecyclerViewItemPosition(view);
            Object ozObject = listAdapter.getItem(position);
            toggleLikeUnlike(getPost(ozObject), view, aqList);
        }
    }

    private class OZCommentOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int position = getRealRecyclerViewItemPosition(view);
            // show comment activity
            Object ozObject = listAdapter.getItem(position);
            // Only the footer comment box sets this flag. Taps on the container, message or arrow
            // box open comments with false.
            boolean commentBoxClicked = view.getId() == R.id.comment_box;
            comment(getPost(ozObject), commentBoxClicked);
        }
    }

    /**
     * Opens the page of the clicked post's channel; a position whose item yields no post does
     * nothing.
     */
    private class OZChannelPageOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = getRealRecyclerViewItemPosition(v);
            Object ozObject = listAdapter.getItem(position);
            Post post = getPost(ozObject);
            if (null != post) {
                openChannelPage(post.getChannel());
            }
        }
    }

}
