/*
 * Shows Video objects as deck cards in a RecyclerView, with one layout for every row. On each bind
 * the holder picks a poster from the video, then from its channel, and clears the image if neither
 * has one. It also fills the text fields, picks a lock icon, a play icon or no icon from playback
 * info, shows watch progress, and installs a click listener. The click listener posts a finish
 * event and then a playlist-start event on the app event bus. Rows come either from the list
 * passed to the constructor, which is kept as given, or from initData, which refills the current
 * list.
 */
package com.oz.mobile.ui.list.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.oz.api.data.Channel;
import com.oz.api.data.Video;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZFinishActivityEvent;
import com.oz.mobile.event.OZStartPlaylistExecutorEvent;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.metrics.OZTrackerEvent;

import java.util.ArrayList;
import java.util.List;

public class OZVideoAdapter
        extends RecyclerView.Adapter<OZVideoAdapter.ViewHolder> {

    private static final String TAG = OZVideoAdapter.class.getSimpleName();

    /**
     * Built once per adapter and shared by every ViewHolder.
     */
    private final Typeface fontLightCondensed;
    private final Typeface fontRegular;
    private final Typeface fontRegularCondensed;
    private final Typeface fontSemiBoldCondensed;
    private Context context;
    private List<Video> items;
    /**
     * One field for the whole adapter, overwritten with the bound video's channel on each bind.
     */
    private Channel channel;

    /**
     * Keeps the caller's list object itself, so a later initData clears and refills that same
     * list.
     */
    public OZVideoAdapter(Context context, List<Video> items) {
        this.context = context;

        this.fontLightCondensed = Typeface.createFromAsset(this.context.getAssets(), this.context.getString(R.string.font_light_condensed));
        this.fontRegular = Typeface.createFromAsset(this.context.getAssets(), this.context.getString(R.string.font_regular));
        this.fontRegularCondensed = Typeface.createFromAsset(this.context.getAssets(), this.context.getString(R.string.font_regular_condensed));
        this.fontSemiBoldCondensed = Typeface.createFromAsset(this.context.getAssets(), this.context.getString(R.string.font_semi_bold_condensed));

        this.items = items;
    }

    public OZVideoAdapter(Context context) {
        this.context = context;

        this.fontLightCondensed = Typeface.createFromAsset(this.context.getAssets(), this.context.getString(R.string.font_light_condensed));
        this.fontRegular = Typeface.createFromAsset(this.context.getAssets(), this.context.getString(R.string.font_regular));
        this.fontRegularCondensed = Typeface.createFromAsset(this.context.getAssets(), this.context.getString(R.string.font_regular_condensed));
        this.fontSemiBoldCondensed = Typeface.createFromAsset(this.context.getAssets(), this.context.getString(R.string.font_semi_bold_condensed));

        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Copies the new videos into the existing list and ignores null. It calls no notify method, so
     * the RecyclerView sees the change only after the caller notifies it.
     */
    public void initData(List<Video> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindData(this.items.get(position));
    }

    @Override
    public OZVideoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses the deck layout.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.deck, parent, false);
        return new ViewHolder(v);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout deckRoot;
        public ImageView previewImage;
        public ImageView playIcon;
        public ProgressBar progressBar;

        public TextView title;
        public TextView subtitle;
        public TextView date;
        public TextView duration;

        /**
         * Set on each bind. The click listener reads this field when clicked, so it always acts on
         * the video currently shown.
         */
        Video video;

        public ViewHolder(View itemView) {
            super(itemView);

            this.deckRoot = (RelativeLayout) itemView.findViewById(R.id.deck);

            this.previewImage = (ImageView) itemView.findViewById(R.id.deck_image);
            this.playIcon = (ImageView) itemView.findViewById(R.id.deck_play_button);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);

            this.title = (TextView) itemView.findViewById(R.id.deck_title);
            this.title.setTypeface(fontSemiBoldCondensed);

            this.subtitle = (TextView) itemView.findViewById(R.id.deck_subtitle);
            this.subtitle.setTypeface(fontRegular);

            this.date = (TextView) itemView.findViewById(R.id.deck_date);
            this.date.setTypeface(fontRegular);

            this.duration = (TextView) itemView.findViewById(R.id.deck_duration);
            this.duration.setTypeface(fontRegular);
        }

        public void bindData(Video video) {

            this.video = video;

            // The channel of the bound video serves as poster fallback
            // The field is adapter-wide and is set again on each bind, so it follows this video.
            channel = this.video.getChannel();

            if ((this.video.getPosterUrl() != null) && !this.video.getPosterUrl().isEmpty()) {

                // The transformation string asks, in Cloudinary's URL syntax, for width 600,
                // quality 90 and automatic format.
                String cloudinaryFormattedUrl = OZCloudinaryUtil.transform(this.video.getPosterUrl(), "w_600,q_90,f_auto");

                Glide.with(context).load(cloudinaryFormattedUrl).into(this.previewImage);

            } else if ((channel != null) && (channel.getPosterUrl() != null) && !channel.getPosterUrl().isEmpty()) {
                Glide.with(context).load(channel.getPosterUrl()).into(this.previewImage);
            } else {
                // Clearing cancels any load still pending for a recycled view, so an older image
                // cannot arrive after this bind.
                Glide.with(context).clear(this.previewImage);
                this.previewImage.setImageDrawable(null);
            }

            this.title.setText(this.video.getTitle());
            this.subtitle.setText(OZUtils.decideVideoSubtitle(this.video, context));
            this.duration.setText(OZUtils.getDuration((long) this.video.getDuration()));
            this.date.setText(OZUtils.getLocalDate(context, this.video.getCreatedAt().getTime()));

            // A video that is not playable with reason "GEO_BLOCKED" shows the lock. A playable
            // one with a non-empty stream URL shows play. Any other case hides the icon.
            if (!this.video.getUserInfo().isPlayable() && this.video.getUserInfo().getPlaybackDisabledReason().equals("GEO_BLOCKED")) {
                this.playIcon.setImageResource(R.drawable.lock);
                this.playIcon.setVisibility(View.VISIBLE);
            } else if (!this.video.getLinks().getStreamUrl().equals("") && this.video.getUserInfo().isPlayable()) {
                this.playIcon.setImageResource(R.drawable.play);
                this.playIcon.setVisibility(View.VISIBLE);
            } else {
                this.playIcon.setVisibility(View.GONE);
            }


            long start = video.getUserInfo().getPosition();
            if (start > 0 && this.progressBar != null) {
                // Resume position as a percentage of duration, for example a position of 300 with
                // a duration of 1200 gives 25. Both values must be in the same unit.
                double current = (double) start / (double) this.video.getDuration() * 100;
                this.progressBar.setProgress((int) current);
                this.progressBar.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the bar's space, so card layout does not shift between watched
                // and unwatched videos.
                this.progressBar.setVisibility(View.INVISIBLE);
            }

            // A new listener is set on every bind and replaces the one from the holder's previous
            // video.
            this.deckRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (OZNetworkMonitor.isConnected(context)) {

                        // The tracker context is set before the events are posted.
                        OZTrackerEvent.getInstance().setContext("Videos");
                        String contentUri = ViewHolder.this.video.getLinks().getStreamUrl();
                        // The finish event is posted before the playlist-start event, which
                        // carries the video and its stream URL as read at click time.
                        OZApp.get().getEventBus().post(new OZFinishActivityEvent());
                        OZApp.get().getEventBus().post(new OZStartPlaylistExecutorEvent(ViewHolder.this.video, contentUri));

                    } else {
                        Toast.makeText(context, context.getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
