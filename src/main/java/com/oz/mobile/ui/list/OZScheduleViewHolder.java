/*
 * ViewHolder for a schedule card. It looks up each subview of the card layout once, applies the
 * fonts and wires the clicks. The card box, the play button and the now-playing play image all
 * lead to OZPlaybackOnClick. The more-info box leads to OZDetailClick and the details box to
 * OZHideDetailClick. The fields are public so the adapter can bind data to them directly. The
 * listener comes in through the constructor and gets the clicked view as it is.
 */
package com.oz.mobile.ui.list;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oz.eon.R;

/**
 * Holder for a slot card of the schedule list (layout "card"). Clicks are passed to the
 * OZStreamOnClickListener with the clicked view, whose tag holds the adapter position.
 */
public class OZScheduleViewHolder extends RecyclerView.ViewHolder {

    /**
     * Each callback receives the clicked view itself, not a position.
     */
    public interface OZStreamOnClickListener {
        /**
         * Called from the more-info box.
         */
        void OZDetailClick(View view);

        /**
         * Called from the details box.
         */
        void OZHideDetailClick(View view);

        /**
         * Called from the card, its play button and the now-playing play image.
         */
        void OZPlaybackOnClick(View view);
    }

    /**
     * The card's root frame, with id card.
     */
    public FrameLayout box;
    public FrameLayout cardLogoBox;
    public LinearLayout contentBox;
    public FrameLayout detailsBox;
    public ImageView detailsLogo;
    public TextView detailsSubtitle;
    public TextView detailsText;
    public TextView detailsTitle;
    public View divider;
    public View header;
    public TextView headerTitle;
    public FrameLayout moreInfoBox;
    public ImageView nowPlayButton;
    public LinearLayout nowPlayingFooter;
    public TextView nowPlayingSubtitle;
    public TextView nowPlayingTime;
    public TextView nowPlayingTitle;
    public ProgressBar nowProgressBar;
    public ImageView playButton;
    public ImageView previewImage;
    public TextView scheduleDate;
    public ImageView statusLabel;
    public TextView subtitle;
    public TextView time;
    public View timeBox;
    public TextView title;
    public TextView upperStatus;

    public OZScheduleViewHolder(View itemView, final OZStreamOnClickListener listener) {
        super(itemView);
        Context context = itemView.getContext();
        // The four typefaces are created from assets once for each holder, that is once for each
        // card view created, not on every bind.
        Typeface font = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular));
        Typeface fontCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular_condensed));
        Typeface fontSemiBoldCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold_condensed));
        Typeface fontSemiBold = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold));

        // One shared listener, so the three playback views call the same callback.
        View.OnClickListener playbackListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.OZPlaybackOnClick(view);
            }
        };

        box = (FrameLayout) itemView.findViewById(R.id.card);
        // A tap anywhere on the card starts playback, the same as the play buttons.
        box.setOnClickListener(playbackListener);
        cardLogoBox = (FrameLayout) itemView.findViewById(R.id.card_logo_box);
        contentBox = (LinearLayout) itemView.findViewById(R.id.card_content_box);
        divider = itemView.findViewById(R.id.card_item_divider);
        header = itemView.findViewById(R.id.feed_card_header);
        headerTitle = (TextView) itemView.findViewById(R.id.card_header_title);
        headerTitle.setTypeface(font);

        moreInfoBox = (FrameLayout) itemView.findViewById(R.id.card_more_info);
        // The more-info box opens the details.
        moreInfoBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.OZDetailClick(view);
            }
        });
        detailsBox = (FrameLayout) itemView.findViewById(R.id.card_details_box);
        // A tap on the open details box hides it again.
        detailsBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.OZHideDetailClick(view);
            }
        });
        // Image views, the divider and the header get no font.
        detailsLogo = (ImageView) itemView.findViewById(R.id.card_details_logo);
        detailsText = (TextView) itemView.findViewById(R.id.card_details_text);
        detailsText.setTypeface(fontCondensed);
        detailsTitle = (TextView) itemView.findViewById(R.id.card_details_title);
        detailsTitle.setTypeface(fontSemiBoldCondensed);
        detailsSubtitle = (TextView) itemView.findViewById(R.id.card_details_sub_title);
        detailsSubtitle.setTypeface(font);

        playButton = (ImageView) itemView.findViewById(R.id.play_button);
        playButton.setOnClickListener(playbackListener);
        previewImage = (ImageView) itemView.findViewById(R.id.preview_image);
        title = (TextView) itemView.findViewById(R.id.card_title);
        title.setTypeface(fontSemiBoldCondensed);
        subtitle = (TextView) itemView.findViewById(R.id.card_sub_title);
        subtitle.setTypeface(font);
        // The progress bar, time box and status label carry no text, so no typeface is set.
        nowProgressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        timeBox = itemView.findViewById(R.id.card_time_box);
        time = (TextView) itemView.findViewById(R.id.card_time);
        time.setTypeface(font);
        scheduleDate = (TextView) itemView.findViewById(R.id.card_time_date);
        scheduleDate.setTypeface(font);
        upperStatus = (TextView) itemView.findViewById(R.id.card_upper_status);
        // Status text uses the semi-bold face, unlike the regular time and date.
        upperStatus.setTypeface(fontSemiBold);
        statusLabel = (ImageView) itemView.findViewById(R.id.card_status_label);

        // The now-playing footer has its own title, subtitle and time, each with its own font.
        nowPlayingFooter = (LinearLayout) itemView.findViewById(R.id.card_now_playing_footer_root_level);
        nowPlayingTitle = (TextView) itemView.findViewById(R.id.card_now_playing_footer_title);
        nowPlayingTitle.setTypeface(fontSemiBoldCondensed);
        nowPlayingSubtitle = (TextView) itemView.findViewById(R.id.card_now_playing_footer_subtitle);
        nowPlayingSubtitle.setTypeface(font);
        nowPlayingTime = (TextView) itemView.findViewById(R.id.card_now_playing_footer_time);
        nowPlayingTime.setTypeface(font);
        nowPlayButton = (ImageView) itemView.findViewById(R.id.card_now_playing_footer_play_image);
        // The footer's play image starts playback through the same path as the card.
        nowPlayButton.setOnClickListener(playbackListener);
    }
}
