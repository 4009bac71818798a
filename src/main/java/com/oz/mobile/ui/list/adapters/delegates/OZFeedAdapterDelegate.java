/*
 * Provides the shared card behaviour for feed adapter delegates: it sits on top of the moment
 * autoplay adapter and keeps the view type, context, backing list adapter, resources, parent list
 * and a club flag, all set once by init from the constructors. Card actions start here. Likes and
 * unlikes update the card views and the social object at once, then send the change from a
 * background task. Comments, profiles and channels open through intents, and playback starts by
 * posting an event on the app event bus. Other helpers toggle a card's details panel, show a share
 * chooser, fill headers and group footers, and splice a group's child items into the list adapter.
 */
package com.oz.mobile.ui.list.adapters.delegates;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import com.oz.api.OZAPI2;
import com.oz.api.OZDataSingleton2;
import com.oz.api.data.Channel;
import com.oz.api.data.FeedObject;
import com.oz.api.data.Moment;
import com.oz.api.data.OZSocialObject;
import com.oz.api.data.Post;
import com.oz.api.data.Slot;
import com.oz.api.data.User;
import com.oz.api.data.Video;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZRequestFocusCommentField;
import com.oz.mobile.event.OZStartPlaylistExecutorEvent;
import com.oz.mobile.event.OZUpdateLikeCountEvent;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.ui.OZCommentActivity;
import com.oz.mobile.ui.OZProfileActivity;
import com.oz.mobile.ui.components.OZAlertPopupWindow;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.OZChannelFeedAdapter;
import com.oz.mobile.ui.list.adapters.OZDelegationAdapter;
import com.oz.mobile.ui.list.adapters.OZHomeFeedAdapter;
import com.oz.mobile.ui.list.adapters.OZMomentAutoplayAdapter;
import com.oz.mobile.ui.list.adapters.OZUserFeedAdapter;
import com.oz.mobile.ui.list.adapters.interfaces.OZFeedViewHolder;
import com.oz.mobile.ui.list.adapters.interfaces.OZGroupViewHolder;
import com.oz.mobile.util.OZArrayAdapterWithIcon;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.metrics.OZTrackerEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("ALL")
public abstract class OZFeedAdapterDelegate<T> extends OZMomentAutoplayAdapter implements OZAdapterDelegate<T> {

    final static private String TAG = OZFeedAdapterDelegate.class.getSimpleName();

    /**
     * Fixed at construction and returned as-is by getItemViewType.
     */
    private int viewType;
    private Context context;
    /**
     * Backing adapter: it supplies items for getItem and expandGroupedItems, receives inserted
     * children, and its concrete type chooses the tracker context in setPlaybackContext.
     */
    private OZDelegationAdapter listAdapter;
    private Resources resources;
    private OZRecyclerView parentListView;
    /**
     * Sent to the comment screen as CLUB_PAGE_CONTEXT; when true, hideDetails and the collapse
     * branch of showDetails leave the channel logo box hidden.
     */
    private boolean openedFromClub;

    /**
     * Held in a field so the confirm listener can dismiss it; each anonymous like attempt replaces
     * it with a new popup.
     */
    private OZAlertPopupWindow youHaveToBeLoggedInPopupWindow;

    public OZFeedAdapterDelegate(int viewType, Context context, OZRecyclerView parentListView, Fragment parentFragment, OZDelegationAdapter listAdapter) {
        // Two-argument-shorter form: the card is treated as not opened from a club.
        this(viewType, context, parentListView, parentFragment, listAdapter, false);
    }

    public OZFeedAdapterDelegate(int viewType, Context context, OZRecyclerView parentListView, Fragment parentFragment, OZDelegationAdapter listAdapter, boolean openedFromClub) {
        super(context, parentListView, parentFragment);
        // The superclass gets context, list and fragment; init then keeps its own copies of the
        // rest for the card actions.
        init(viewType, context, listAdapter, parentListView, openedFromClub);
    }

    // Walks up to the direct child of the RecyclerView; null if the view itself is that child or has no parent
    private View findRecyclerViewChild(View view) {

        View child = view;

        // The loop also ends at a view with no parent, so a view outside any RecyclerView yields
        // its topmost ancestor rather than null.
        while (child.getParent() != null && !(child.getParent() instanceof RecyclerView)) {
            child = (View) child.getParent();
        }

        if (child.equals(view)) {
            return null;
        }

        return child;
    }

    private void hideHeader(AQuery aQuery, OZFeedViewHolder viewHolder) {
        aQuery.id(viewHolder.getHeader()).visibility(View.GONE);
    }

    /**
     * Shows the header, sets the title from markdown with the plain text as the alternative, and
     * shows the time only when one is given, formatted by OZUtils.decideTime.
     */
    private void addHeaderData(AQuery aQuery, OZFeedViewHolder viewHolder, String headerTitleMarkDown, String headerTitlePlain, Date headerTime) {
        aQuery.id(viewHolder.getHeader()).visibility(View.VISIBLE);
        OZUtils.setMarkdownText(context, viewHolder.getHeaderTitle(), headerTitleMarkDown, headerTitlePlain);

        if (headerTime != null) {
            aQuery.id(viewHolder.getHeaderTime()).visibility(View.VISIBLE)
                    .text(OZUtils.decideTime(headerTime));
        } else {
            aQuery.id(viewHolder.getHeaderTime()).visibility(View.GONE);
        }
    }

    private void init(int viewType, Context context, OZDelegationAdapter listAdapter, OZRecyclerView parentListView, boolean openedFromClub) {
        this.viewType = viewType;
        this.context = context;
        this.listAdapter = listAdapter;
        this.resources = context.getResources();
        this.parentListView = parentListView;
        this.openedFromClub = openedFromClub;
    }

    /**
     * Chooses the tracker context from the list adapter's concrete type; an adapter of any other
     * type leaves the default, which is still passed to the tracker.
     */
    private void setPlaybackContext() {

        String context = "";

        if(listAdapter instanceof OZHomeFeedAdapter) {
            context = this.resources.getString(R.string.page_title_home);

        } else if(listAdapter instanceof OZUserFeedAdapter) {
            context = this.resources.getString(R.string.page_title_moment);

        }else if(listAdapter instanceof OZChannelFeedAdapter) {
            context = this.resources.getString(R.string.page_title_channel_home);

        }

        OZTrackerEvent.getInstance().setContext(context);
    }

    @Override
    public int getItemViewType() {
        return this.viewType;
    }

    @Override
    public Object getItem(int position) {
        return listAdapter.getItem(position);
    }

    /**
     * Maps a view inside a card to its item index by removing the list's header rows, e.g. adapter
     * position 5 with 1 header gives 4. It returns -1 when there is no parent list or the view is
     * not inside a row; a row without an adapter position also ends below zero.
     */
    public int getRealRecyclerViewItemPosition(View view) {

        int position = -1;

        View itemView = findRecyclerViewChild(view);

        if (this.parentListView != null && itemView != null) {

            int numberOfHeaders = this.parentListView.getHeaderViewsCount();
            position = this.parentListView.getChildAdapterPosition(itemView) - numberOfHeaders;

        }

        return position;
    }

    /**
     * Updates the card before the request is sent: with 3 likes the icon switches to liked, the
     * label shows "4", and the object is marked liked with a count of 4. Inside the comment screen
     * an event carries the new count so other views can match it; then the background task sends
     * the like.
     */
    public void likeCard(OZSocialObject socialObject, View popoverView, AQuery aQuery){

        ImageView likeImageView = (ImageView) popoverView.findViewById(R.id.like_image);
        likeImageView.setImageDrawable(resources.getDrawable(R.drawable.icon_card_liked));

        int newNumberOfLikes = socialObject.getMeta().getNumberOfLikes();
        ++newNumberOfLikes;

        aQuery.id(popoverView.findViewById(R.id.like_text)).text("" + newNumberOfLikes);

        socialObject.getUserInfo().setLiked(true);
        socialObject.getMeta().setNumberOfLikes(newNumberOfLikes);

        if(context instanceof OZCommentActivity){
            OZApp.get().getEventBus().post(new OZUpdateLikeCountEvent(socialObject.getMeta().getNumberOfLikes(), true, socialObject.getId()));
        }

        new OZLikeCardDataTask(socialObject).execute();

    }

    /**
     * Undoes a like locally before sending it: with 1 like the count becomes 0, so the label shows
     * the plain like text instead of "0"; with 3 it shows "2". The comment screen is told of the
     * new count as in likeCard.
     */
    public void unlikeCard(OZSocialObject socialObject, View popoverView, AQuery aQuery) {

        ImageView likeImageView = (ImageView) popoverView.findViewById(R.id.like_image);
        likeImageView.setImageDrawable(resources.getDrawable(R.drawable.icon_card_like));
        int newNumberOfLikes = socialObject.getMeta().getNumberOfLikes();

        --newNumberOfLikes;

        if (newNumberOfLikes > 0) {
            aQuery.id(popoverView.findViewById(R.id.like_text)).text("" + newNumberOfLikes);
        } else {
            aQuery.id(popoverView.findViewById(R.id.like_text)).text(R.string.footer_like);
        }

        aQuery.id(popoverView.findViewById(R.id.like_box)).checked(true);
        socialObject.getUserInfo().setLiked(false);
        socialObject.getMeta().setNumberOfLikes(newNumberOfLikes);

        if(context instanceof OZCommentActivity){
            OZApp.get().getEventBus().post(new OZUpdateLikeCountEvent(socialObject.getMeta().getNumberOfLikes(), false, socialObject.getId()));
        }

        new OZUnlikeCardDataTask(socialObject).execute();

    }

    /**
     * Anonymous users get a centred login popup and nothing is changed. Otherwise the object's
     * current liked flag picks likeCard or unlikeCard, and a null object or null user info does
     * nothing.
     */
    public void toggleLikeUnlike(OZSocialObject socialObject, View popoverView, AQuery aQuery) {

        if (OZDataSingleton2.getInstance().getIsAnonymous()) {
            LayoutInflater layoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            youHaveToBeLoggedInPopupWindow = new OZAlertPopupWindow(layoutInflater, this.context);
            youHaveToBeLoggedInPopupWindow.setTextContent(this.context.getResources().getString(R.string.you_have_to_be_logged_in_title), this.context.getResources().getString(R.string.you_have_to_be_logged_in_text));
            youHaveToBeLoggedInPopupWindow.setButtonBackgroundColor(this.context.getResources().getColor(R.color.application_navigation_color));
            youHaveToBeLoggedInPopupWindow.setButtonTextColor(this.context.getResources().getColor(R.color.white));
            youHaveToBeLoggedInPopupWindow.setOnClickListener(new OZYouHaveToBeLoggedInClickListener());
            youHaveToBeLoggedInPopupWindow.showAtLocation(Gravity.CENTER, 0, 0);
        } else {

            if (socialObject != null && socialObject.getUserInfo() != null) {
                if (!socialObject.getUserInfo().isLiked()) {
                    likeCard(socialObject, popoverView, aQuery);
                } else {
                    unlikeCard(socialObject, popoverView, aQuery);
                }
            }
        }

    }

    /**
     * Inside the comment screen the open comment field is only asked to take focus. Elsewhere the
     * current moment is stopped and the comment screen starts with the object, its channel (or the
     * singleton's current channel when it has none), the focus flag as SCROLL_TO_BOTTOM and the
     * club flag.
     */
    public void comment(OZSocialObject socialObject, boolean addFocusToField) {

        if (context instanceof OZCommentActivity) {
            OZApp.get().getEventBus().post(new OZRequestFocusCommentField());
        } else {

            if (socialObject != null) {

                Channel channel = socialObject.getChannel() != null ? socialObject.getChannel(): OZDataSingleton2
                        .getInstance().getChannel();

                stopCurrentMoment(true, true);

                Intent commentIntent = new Intent(context,
                        OZCommentActivity.class);
                commentIntent.putExtra("SOCIAL_OBJECT", (Parcelable) socialObject);
                commentIntent.putExtra("CHANNEL", (Parcelable) channel);
                commentIntent.putExtra("SCROLL_TO_BOTTOM", addFocusToField);
                commentIntent.putExtra("CLUB_PAGE_CONTEXT", openedFromClub);

                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK, so the flag keeps this working for any context passed
                // in.
                commentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(commentIntent);
            }
        }
    }

    /**
     * Opens the user's profile only when a network is available; offline it shows a toast and
     * starts nothing.
     */
    public void openProfilePage(User user){

        if (OZNetworkMonitor.isConnected(context)) {
            Intent i = new Intent(this.context, OZProfileActivity.class);
            i.putExtra("USER", (Parcelable) user);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(i);
        } else {
            Toast.makeText(this.context, this.context.getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
        }
    }

    public void openChannelPage(Channel channel){
        // Opens the channel as the player's moments list does; offline it only shows a toast.
        if (OZNetworkMonitor.isConnected(context)) {
            Intent intent = new Intent(this.context, OZChannelActivity.class);
            intent.putExtra("CHANNEL", (Parcelable) channel);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        } else {
            Toast.makeText(this.context, this.context.getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null slot falls into the same branch as being offline and shows the no-network toast.
     * Otherwise the tracker context becomes the stream title, and the slot's channel (or the
     * singleton's current one) is attached to its video before the playlist event is posted.
     */
    public void startPlayback(Slot slot) {

        if (OZNetworkMonitor.isConnected(context) && slot != null) {

            OZTrackerEvent.getInstance().setContext(this.context.getResources().getString(R.string.stream));

            Channel channel;

            if (slot.getChannel() != null) {
                channel = slot.getChannel();
            } else {
                channel = OZDataSingleton2.getInstance().getChannel();
            }

            if (slot.getVideo() != null) {
                slot.getVideo().setChannel(channel);
            }

            OZApp.get().getEventBus()
                    .post(new OZStartPlaylistExecutorEvent(channel, slot));

        } else {
            Toast.makeText(context, this.context.getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Offline shows a toast; online with a null video does nothing. Otherwise the tracker context
     * is chosen from the adapter type, the current moment is stopped, and the playlist event
     * carries the video and its stream URL.
     */
    public void startPlayback(Video video) {

        if (OZNetworkMonitor.isConnected(context)) {

            if (video != null) {

                setPlaybackContext();

                stopCurrentMoment(true, true);

                String playlistUrl = video.getLinks().getStreamUrl();
                long playheadTime = System.currentTimeMillis();

                OZApp.get().getEventBus()
                        .post(new OZStartPlaylistExecutorEvent(video, playlistUrl));
            }

        } else {
            Toast.makeText(context, this.context.getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes a card's details panel from its close control; the card root is taken as the view
     * three parents above v, so the layout nesting must match. It restores the content, footer if
     * present, and gradient; the logo box returns only outside the channel screen and when not
     * opened from a club, and the status and time box only when their flags are set.
     */
    public void hideDetails(View v, Context context,
                            boolean showUpperStatus, boolean showTimeBox) {
        View vv = (View) v.getParent().getParent().getParent();
        View contentBox = vv.findViewById(R.id.card_content_box);
        FrameLayout channelGradient = (FrameLayout) vv
                .findViewById(R.id.card_more_info);
        FrameLayout channelLogoView = (FrameLayout) vv
                .findViewById(R.id.card_logo_box);
        View footer = vv.findViewById(R.id.card_footer);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.top_fly_out);
        TextView upperStatus = (TextView)vv.findViewById(R.id.card_upper_status);
        LinearLayout timeBox = (LinearLayout)vv.findViewById(R.id.card_time_box);

        // The fly-out animation is started on v before it is set to GONE.
        v.startAnimation(animation);
        v.setVisibility(View.GONE);
        contentBox.setVisibility(View.VISIBLE);

        if (footer != null) {
            footer.setVisibility(View.VISIBLE);
        }

        channelGradient.setVisibility(View.VISIBLE);

        if (!(context instanceof OZChannelActivity) && !openedFromClub) {
            channelLogoView.setVisibility(View.VISIBLE);
        }

        if(showUpperStatus) {
            upperStatus.setVisibility(View.VISIBLE);
        }

        if(showTimeBox) {
            timeBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Toggles the details panel of the card four parents above v, choosing the direction from the
     * details box's current visibility. Opening shows the details and logo with a fly-in and hides
     * content, footer, gradient and, when flagged, status and time; closing reverses this with a
     * fly-out.
     */
    public void showDetails(View v, Context context, boolean showUpperStatus, boolean showTimeBox) {

        View vv = (View) v.getParent().getParent().getParent().getParent();
        View detailsBox = vv.findViewById(R.id.card_details_box);
        View contentBox = vv.findViewById(R.id.card_content_box);
        FrameLayout channelGradient = (FrameLayout) vv
                .findViewById(R.id.card_more_info);
        FrameLayout channelLogoView = (FrameLayout) vv
                .findViewById(R.id.card_logo_box);
        ImageView channelLogo = (ImageView) vv
                .findViewById(R.id.card_details_logo);
        LinearLayout detailsContentBox = (LinearLayout) vv
                .findViewById(R.id.card_details_content_box);
        View footer = vv.findViewById(R.id.card_footer);
        TextView upperStatus = (TextView)vv.findViewById(R.id.card_upper_status);
        LinearLayout timeBox = (LinearLayout)vv.findViewById(R.id.card_time_box);

        if (detailsBox.getVisibility() == View.GONE) {
            detailsBox.setVisibility(View.VISIBLE);
            channelLogo.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.top_fly_in);
            detailsContentBox.startAnimation(animation);
            detailsContentBox.setVisibility(View.VISIBLE);
            contentBox.setVisibility(View.GONE);

            if (footer != null) {
                footer.setVisibility(View.GONE);
            }

            // When opening, only the channel-screen check decides whether the logo box is hidden;
            // the club flag plays no part here.
            if (!(context instanceof OZChannelActivity)) {
                channelLogoView.setVisibility(View.GONE);
            }
            channelGradient.setVisibility(View.GONE);

            if(showUpperStatus) {
                upperStatus.setVisibility(View.GONE);
            }

            if(showTimeBox) {
                timeBox.setVisibility(View.GONE);
            }

        } else {

            if (!(context instanceof OZChannelActivity) && !openedFromClub) {
                channelLogoView.setVisibility(View.VISIBLE);
            }

            Animation animation = AnimationUtils.loadAnimation(context, R.anim.top_fly_out);
            detailsContentBox.startAnimation(animation);
            detailsContentBox.setVisibility(View.GONE);
            detailsBox.setVisibility(View.GONE);
            contentBox.setVisibility(View.VISIBLE);
            if (footer != null) {
                footer.setVisibility(View.VISIBLE);
            }
            channelGradient.setVisibility(View.VISIBLE);

            if(showUpperStatus) {
                upperStatus.setVisibility(View.VISIBLE);
            }

            if(showTimeBox) {
                timeBox.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Builds a share link from the moment's channel slug and id, e.g. slug "news" and id 42 give
     * ".../news/moment/42". It lists every activity that accepts plain-text ACTION_SEND in its own
     * dialog. A null moment shows nothing.
     */
    @Override
    public void shareMoment(Moment playingMoment, View anchorView) {
        if (playingMoment != null) {

            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            StringBuilder builder = new StringBuilder();
            builder.append("https://www.momentshare.example/")
                    .append(playingMoment.getChannel().getSlug())
                    .append("/moment/").append(playingMoment.getId());
            String momentUrl = builder.toString();

            shareIntent.putExtra(Intent.EXTRA_TEXT, momentUrl);

            final List<ResolveInfo> list = anchorView.getContext()
                    .getPackageManager()
                    .queryIntentActivities(shareIntent, 0);

            ArrayList<String> activityLabels = new ArrayList<String>();
            ArrayList<Drawable> activityIcons = new ArrayList<Drawable>();

            // Labels and icons are added in the same order as the resolved list, so the dialog's
            // clicked index picks the matching ResolveInfo.
            for (int i = 0; i < list.size(); i++) {
                ResolveInfo object = list.get(i);
                activityLabels.add(object.loadLabel(
                        anchorView.getContext().getPackageManager())
                        .toString());
                activityIcons.add(object.loadIcon(anchorView.getContext()
                        .getPackageManager()));
            }

            OZArrayAdapterWithIcon adapter = new OZArrayAdapterWithIcon(
                    anchorView.getContext(),
                    activityLabels, activityIcons);

            AlertDialog.Builder builderD = new AlertDialog.Builder(
                    anchorView.getContext());
            builderD.setTitle(R.string.share_to);
            builderD.setAdapter(adapter,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            ResolveInfo object = list.get(which);
                            shareIntent
                                    .setPackage(object.activityInfo.packageName);
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(shareIntent);
                        }
                    });

            AlertDialog dialog = builderD.create();
            dialog.show();

        }
    }

    /**
     * Sends a like off the main thread; the card type string comes from whether the object is a
     * Moment or a Post, and any other type sends the empty default. The result reaches only the
     * base onPostExecute, so the card's optimistic state stays as set.
     */
    private class OZLikeCardDataTask extends AsyncTask<String, Void, Boolean> {

        private OZSocialObject socialObject;

        public OZLikeCardDataTask(OZSocialObject socialObject) {
            this.socialObject = socialObject;
        }

        @Override
        protected Boolean doInBackground(String... ozCardObjectId) {

            String cardType = "";

            if(this.socialObject instanceof Moment) {
                cardType = context.getResources().getString(R.string.moment_card_type);
            } else if(this.socialObject instanceof Post) {
                cardType = context.getResources().getString(R.string.post_card_type);
            }

            return OZAPI2.likeCard(cardType, this.socialObject.getId());
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
        }

    }

    /**
     * Same as the like task but calls unlikeCard, with the same card type choice.
     */
    private class OZUnlikeCardDataTask extends AsyncTask<String, Void, Boolean> {

        private OZSocialObject socialObject;

        public OZUnlikeCardDataTask(OZSocialObject socialObject) {
            this.socialObject = socialObject;
        }

        @Override
        protected Boolean doInBackground(String... ozCardObjectId) {

            String cardType = "";

            if(this.socialObject instanceof Moment) {
                cardType = context.getResources().getString(R.string.moment_card_type);
            } else if(this.socialObject instanceof Post) {
                cardType = context.getResources().getString(R.string.post_card_type);
            }

            return OZAPI2.unlikeCard(cardType, this.socialObject.getId());
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
        }

    }

    /**
     * Confirming the login popup only dismisses it.
     */
    private class OZYouHaveToBeLoggedInClickListener implements OZAlertPopupWindow.OnClickListener {

        @Override
        public void onConfirmClicked() {
            youHaveToBeLoggedInPopupWindow.dismiss();
        }
    }

    /**
     * Child items of a group show no header of their own; other items show their title and time.
     */
    public void populateHeader(AQuery aQuery, OZFeedViewHolder viewHolder, FeedObject feedObject) {

        if (feedObject.isChild()) {
            hideHeader(aQuery, viewHolder);
        } else {

            addHeaderData(aQuery, viewHolder, feedObject.getTitle().getMarkdown(), feedObject.getTitle().getPlain(), feedObject.getTime());

        }
    }

    /**
     * With no feed object the fallback title is used as both markdown and plain text.
     */
    public void populateHeaderWithFallback(AQuery aQuery, OZFeedViewHolder viewHolder, FeedObject feedObject, String fallBackHeaderTitle, Date fallBackHeaderTime) {

        if (feedObject == null) {
            addHeaderData(aQuery, viewHolder, fallBackHeaderTitle, fallBackHeaderTitle, fallBackHeaderTime);
        } else {
            populateHeader(aQuery, viewHolder, feedObject);
        }

    }

    /**
     * Marks the group at this view's position as expanded, inserts its children into the list
     * adapter and hides the row. A negative position does nothing; a group without children is
     * only flagged and stays visible.
     */
    public void expandGroupedItems(View rootView) {

        int itemPosition = getRealRecyclerViewItemPosition(rootView);

        if (itemPosition > -1) {

            FeedObject feedObject = (FeedObject) listAdapter.getItem(itemPosition);
            feedObject.setIsExpanded(true);

            if (feedObject.getChildItems().size() > 0) {

                // Children go right after the group, e.g. a group at 3 with 2 children places them
                // at 4 and 5.
                listAdapter.addItems(itemPosition + 1, (ArrayList) feedObject.getChildItems());
                listAdapter.notifyItemRangeInserted(itemPosition + 2, feedObject.getChildItems().size());
                rootView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * The "more" footer shows only for a group that is not yet expanded, with its button title in
     * markdown and plain forms; expanded groups, non-groups and a null object hide it.
     */
    public void populateMoreFooter(AQuery aQuery, OZGroupViewHolder viewHolder, FeedObject feedObject) {

        if (feedObject != null && feedObject.isGroup()) {

            if (!feedObject.isExpanded()) {
                String moreFooterTitle = feedObject.getMoreButtonTitle().getMarkdown();
                OZUtils.setMarkdownText(context, viewHolder.getMoreFooterTitle(), moreFooterTitle, feedObject.getMoreButtonTitle().getPlain());
                aQuery.id(viewHolder.getMoreFooter()).visibility(View.VISIBLE);
            } else {
                aQuery.id(viewHolder.getMoreFooter()).visibility(View.GONE);
            }

        } else {
            aQuery.id(viewHolder.getMoreFooter()).visibility(View.GONE);
        }

    }

}
