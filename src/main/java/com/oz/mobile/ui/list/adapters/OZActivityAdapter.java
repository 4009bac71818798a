/*
 * Shows notifications in a RecyclerView as activity cards, each with the first actor's avatar or a
 * notification icon, markdown text, a relative time and an optional moment thumbnail. Callers fill
 * the list through initData, updateData, addItems, addItem and remove, and each of these signals
 * RecyclerView so rows rebind. Binding stores the row position as a tag on the clickable views.
 * The two click listeners read that tag back to find the notification, then open the comment
 * screen for its moment or the profile of its first actor. onCreateViewHolder rebuilds the shared
 * AQuery helper that onBindViewHolder then uses to set the time and the moment image.
 */
package com.oz.mobile.ui.list.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.oz.api.data.Moment;
import com.oz.api.data.Notification;
import com.oz.api.data.User;
import com.oz.eon.R;
import com.oz.mobile.ui.OZCommentActivity;
import com.oz.mobile.ui.OZProfileActivity;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.imageTransformations.CircleTransform;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OZActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used by extractHashtags; a match needs '#' followed by at least two characters, because both
     * groups need one or more, so in "hi #ab" it covers "#ab" while a lone "#a" does not match.
     */
    public static final Pattern TAG_PATTERN = Pattern.compile("(?!\\w+)#(\\w+)([A-Za-z0-9&%?]+)");
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private ArrayList<Notification> notifications = new ArrayList<>();

    private Context context;
    private com.androidquery.AQuery aQuery;
    private int totalNumberOfNotifications;

    public OZActivityAdapter(Context context) {
        this.context = context;
        aQuery = new com.androidquery.AQuery(context);
        notifications = new ArrayList<>();
    }

    /**
     * Returns the start (inclusive) and end (exclusive) index of each match in order of
     * appearance, e.g. {3, 6} for "hi #ab"; an input with no match gives an empty list.
     */
    public static ArrayList<int[]> extractHashtags(String input) {
        ArrayList<int[]> spans = new ArrayList<>();
        Matcher matcher = TAG_PATTERN.matcher(input);
        while (matcher.find()) {
            spans.add(new int[] {matcher.start(), matcher.end()});
        }
        return spans;
    }

    /**
     * Appends at the end: getCount() before the insert is the new index, and getCount() - 1 after
     * the insert is that same index, which is the position RecyclerView is told about.
     */
    public void addItem(Notification item) {
        notifications.add(getCount(), item);
        notifyItemInserted(getCount() - 1);
    }

    /**
     * pageNumber is used directly as the list index where the whole batch is inserted, so it must
     * lie between 0 and the current size or ArrayList throws IndexOutOfBoundsException; for
     * example, pageNumber 0 puts the batch ahead of every existing row.
     */
    public void addItems(ArrayList<Notification> allNotifications, int pageNumber) {
        notifications.addAll(pageNumber, allNotifications);
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.notifications.size();
    }

    public Notification getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Replaces all rows with the contents of the given list and redraws everything.
     */
    public void initData(ArrayList<Notification> allNotifications) {
        notifications.clear();
        notifications.addAll(allNotifications);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        ActivityViewHolder holder = (ActivityViewHolder) viewHolder;

        final Notification notification = getItem(position);

        // The listeners are created once per holder and look up the notification from these tags
        // at click time, so the tags must be refreshed on every bind because holders are reused
        // for other positions.
        holder.activityBox.setTag(position);
        holder.activityDescriptionBox.setTag(position);
        holder.activityUserImage.setTag(position);
        holder.activityMomentImage.setTag(position);

        OZUtils.setMarkdownText(context, holder.activityText,
                notification.getTextMarkdown(),
                notification.getText());

        // An actor whose avatar URL is empty or the text "null" gets the bundled placeholder;
        // otherwise a 120-pixel-wide transformed avatar loads. Rows with no actor show an icon
        // only for general notifications with a non-empty icon URL; in other cases the image view
        // is not set here.
        final User user = notification.getFirstActor();
        if (user != null) {
            if (user.getAvatarUrl().equals("") ||
                    user.getAvatarUrl().equals("null") ||
                    user.getAvatarUrl().isEmpty()) {
                Glide.with(context)
                        .load(R.drawable.user_missing)
                        .override(120, 120)
                        .transform(new CircleTransform())
                        .into(holder.activityUserImage);
            }
            else {
                final String profileImage = OZCloudinaryUtil.transform(user.getAvatarUrl(), "w_120");
                Glide.with(context)
                        .load(profileImage)
                        .transform(new CircleTransform())
                        .into(holder.activityUserImage);
            }
        }
        else {
            if (notification.getType().equals("general-notification")){
                if(null != notification.getIconUrl()
                        && !notification.getIconUrl().isEmpty()) {
                    Glide.with(context)
                            .load(OZCloudinaryUtil.transform(notification.getIconUrl(), "w_120"))
                            .override(120, 120)
                            .transform(new CircleTransform())
                            .into(holder.activityUserImage);
                }
            }
        }

        // The time text is set only when the notification has a time.
        if (notification.getTime() != null) {
            aQuery.id(holder.activityTime).tag(position).text(OZUtils.decideTime(notification.getTime()));
        }

        final Moment moment = notification.getMoment();

        // The thumbnail is shown and loaded only when a moment exists; otherwise the view is set
        // to GONE so a reused row does not keep a previous thumbnail visible.
        if (moment != null) {

            final String momentImage = OZCloudinaryUtil.transform(moment.getPreviewImageUrlLandscape(), "w_120");
            aQuery.id(holder.activityMomentImage).tag(position).visibility(View.VISIBLE).image(momentImage);
        } else {
            aQuery.id(holder.activityMomentImage).tag(position).visibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Replaces the shared AQuery with one built on the parent; onBindViewHolder uses this
        // field and addresses its views by holder reference rather than by id.
        aQuery = new com.androidquery.AQuery(parent);
        View activityCard = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_card, parent, false);

        return new ActivityViewHolder(activityCard);
    }

    public void remove(int position) {
        notifications.remove(position);
        notifyItemRemoved(position);
        // The rows below move up a place; rebinding them renews their position tags.
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    /**
     * Appends to the existing rows, unlike initData, and then redraws the whole list.
     */
    public void updateData(ArrayList<Notification> allNotifications) {
        notifications.addAll(allNotifications);
        notifyDataSetChanged();
    }

    /**
     * Every position reports TYPE_ITEM, so onCreateViewHolder always inflates the activity card
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    /**
     * Opens the comment screen for the tapped row's moment and passes the moment and its channel
     * as Parcelable extras under "SOCIAL_OBJECT" and "CHANNEL".
     */
    private class OZActivityOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Notification notification = getItem((int) v.getTag());
            // General notifications open nothing, nor does any other that carries no moment.
            if(notification.getType().equals(context.getString(R.string.general_notification))) {
                return;
            }

            Moment moment = notification.getMoment();
            if (moment == null) {
                return;
            }

            Intent commentIntent = new Intent(context, OZCommentActivity.class);
            commentIntent.putExtra("SOCIAL_OBJECT", (Parcelable) moment);
            commentIntent.putExtra("CHANNEL", (Parcelable) moment.getChannel());
            context.startActivity(commentIntent);
        }
    }

    /**
     * Opens the profile of the tapped row's first actor, passed as the "USER" extra; general
     * notifications do nothing.
     */
    private class OZProfileOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Notification notification = getItem((int) v.getTag());
            if(notification.getType().equals(context.getString(R.string.general_notification))) {
                return;
            }

            Intent profileIntent = new Intent(context, OZProfileActivity.class);
            profileIntent.putExtra("USER", (Parcelable) notification.getFirstActor());
            context.startActivity(profileIntent);
        }
    }

    /**
     * Looks up the card's views once, sets their typefaces and attaches the listeners: a tap on
     * the description box opens comments, and a tap on the user image opens the profile.
     */
    public class ActivityViewHolder extends RecyclerView.ViewHolder {

        public View activityBox;
        public View activityDescriptionBox;

        public ImageView activityUserImage;
        public ImageView activityMomentImage;

        public TextView activityText;
        public TextView activityTime;

        public ActivityViewHolder(View v) {
            super(v);

            // Both typefaces are created from assets for every new holder, using font file names
            // taken from string resources.
            final Typeface fontRegularCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular_condensed));
            final Typeface fontRegular = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular));

            activityBox = v.findViewById(R.id.activity_box);

            activityDescriptionBox = v.findViewById(R.id.activity_description_box);
            activityDescriptionBox.setOnClickListener(new OZActivityOnClickListener());

            activityUserImage = (ImageView) v.findViewById(R.id.activity_user_image);
            activityUserImage.setOnClickListener(new OZProfileOnClickListener());
            activityMomentImage = (ImageView) v.findViewById(R.id.activity_moment_image);

            activityText = (TextView) v.findViewById(R.id.activity_text);
            activityText.setTypeface(fontRegularCondensed);

            activityTime = (TextView) v.findViewById(R.id.activity_time);
            activityTime.setTypeface(fontRegular);
        }
    }
}
