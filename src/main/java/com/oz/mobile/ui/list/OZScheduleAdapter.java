/*
 * Feeds a RecyclerView with a channel's schedule slots, with one spacer row first and the slots
 * grouped under sticky date headers. Adapter position 0 is the spacer, so every slot lookup goes
 * through getItem, which subtracts one from the position. Binding resets each card's boxes, then
 * picks a now playing, next up or plain schedule layout from the slot's metadata. Card clicks
 * return through a listener that toggles the details panel or posts a playback event, and the
 * adapter position stored as a view tag links a clicked view back to its slot. setScheduleType
 * must be called before the first bind or header lookup, since both call equals on scheduleType.
 */
package com.oz.mobile.ui.list;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import com.oz.api.data.Channel;
import com.oz.api.data.Metadata;
import com.oz.api.data.Slot;
import com.oz.api.data.Slots;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZStartPlaylistExecutorEvent;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;
import com.oz.mobile.util.metrics.OZTrackerEvent;

import org.joda.time.LocalDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implementing the sticky header adapter lets the header library ask getHeaderId which rows share
 * a section and bind one section header per id.
 */
public class OZScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter {
    private static final String TAG = OZScheduleAdapter.class.getSimpleName();

    /**
     * Only position 0 gets TYPE_HEADER (the spacer row); every other position gets TYPE_ITEM, as
     * decided in getItemViewType.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * The slot at list index i is shown at adapter position i + 1, because the spacer takes
     * position 0.
     */
    private ArrayList<Slot> slots;
    /**
     * Compared against "schedule" and "things" during binding and header lookup; a null value
     * makes those equals calls throw.
     */
    private String scheduleType;

    /**
     * Attached to videos on playback, sent in the playback event, and checked in hideDetails to
     * decide whether the play image returns; swapped by updateChannel.
     */
    private Channel channel;

    private Context context;
    /**
     * The helper is retargeted by each id(...) call, so chained calls after it act only on that
     * one view.
     */
    private AQuery binder;
    /**
     * One 24-hour formatter shared by all cards; a slot starting at quarter past eight in the
     * evening shows as 20:15.
     */
    private SimpleDateFormat hoursMinutesFormat;

    /**
     * Both typefaces are loaded once here and applied to the section header text in
     * OZSlotSectionHeaderViewHolder.
     */
    private Typeface fontRegular;
    private Typeface fontSemiBold;

    public OZScheduleAdapter(Context context, Channel channel) {
        this.context = context;
        this.channel = channel;
        this.slots = new ArrayList<>();
        this.binder = new AQuery(context);
        this.hoursMinutesFormat = new SimpleDateFormat("HH:mm");

        this.fontRegular = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular));
        this.fontSemiBold = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold));
    }

    /// Data Source methods

    public void loadData(ArrayList<Slot> data) {
        // A null list keeps the current slots but still notifies, so the list redraws unchanged;
        // an empty list clears it.
        if (data != null) {
            this.slots.clear();
            this.slots.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void updateNowPlayingSlot(Slot nowPlayingSlot, Slot nextSlot) {
        // Both positions are list indices, not adapter positions; an id not found gives -1, and
        // the set calls below then throw.
        int nowPlayingPosition = getItemPositionById(nowPlayingSlot.getId());
        int nextUpPosition = getItemPositionById(nextSlot.getId());
        slots.set(nowPlayingPosition, nowPlayingSlot);
        slots.set(nextUpPosition, nextSlot);
        // Adds one to map list indices to adapter positions: now playing at index 3 and next up at
        // index 4 notify positions 4 and 5, a count of 4 - 3 + 1 = 2.
        notifyItemRangeChanged(nowPlayingPosition + 1, nextUpPosition - nowPlayingPosition + 1);
    }

    /**
     * Appends later slots at the end and redraws the whole list.
     */
    public void updateNextData(Slots nextSlots) {
        this.slots.addAll(nextSlots.getSlots());
        notifyDataSetChanged();
    }

    public void updatePrevData(Slots prevSlots) {
        // Older slots go in front of the existing ones, so every existing slot moves down by their
        // count.
        this.slots.addAll(0, prevSlots.getSlots());
        // Inserted rows start at position 1, just after the spacer; with 5 new slots and 10 old
        // ones, positions 1 to 5 are inserted.
        notifyItemRangeInserted(1, prevSlots.getSlots().size());
        // The 10 old slots, now at positions 6 to 15, are rebound because their stored position
        // tags and the divider rule for position 1 are tied to the old positions.
        notifyItemRangeChanged(prevSlots.getSlots().size() + 1, this.slots.size() - prevSlots.getSlots().size());
    }

    /**
     * No notify is sent; bound cards read the new channel only when a later click calls
     * startPlayback or hideDetails.
     */
    public void updateChannel(Channel channel) {
        this.channel = channel;
    }

    /// RecyclerView overriding methods

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == OZScheduleAdapter.TYPE_HEADER) {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_navigation_padding, parent, false);
            // The spacer's height is overwritten after inflating so the first row reserves the
            // space OZUtils computes for the navigation header.
            headerView.getLayoutParams().height = OZUtils.getNavigationHeaderHeight(parent.getContext());
            return new OZNavigationHeaderViewHolder(headerView);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card, parent, false);
            // Each card holder gets its own listener instance, and every one routes back into this
            // adapter's methods.
            return new OZScheduleViewHolder(v, new OZViewHolderOnClickListener());
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The spacer holder has nothing to bind, so only schedule cards are filled in.
        if (holder instanceof OZScheduleViewHolder) {
            OZScheduleViewHolder viewHolder = (OZScheduleViewHolder)holder;
            this.createStreamCard(viewHolder, position);
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the spacer at position 0.
        return slots.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // The id is the slot's hashCode; position 0 would make getItem read index -1 and throw.
        return getItem(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    /// Sticky header methods

    @Override
    public long getHeaderId(int position) {
        // -1 is returned for the header row, the "things" schedule type and a slot with no start
        // time, so those rows get no date section.
        long headerId = -1;

        // The checks run left to right and stop at the first false one, so getItem is only reached
        // for a real slot row. The date is formatted as yyyy-MM-dd and stripped of hyphens, giving
        // an eight-digit yyyyMMdd number, so all slots starting on the same calendar day share one
        // section.
        if (position != 0 && position != getItemCount() && !scheduleType.equals("things") && getItem(position).getFrom() != null) {
            Slot item = getItem(position);
            Date from = item.getFrom();
            // A new formatter is built on every call, using the default time zone.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String date = df.format(from).replaceAll("-", "");

            headerId = Long.valueOf(date);
        }

        return headerId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Every section header uses the same layout; its text is filled in onBindHeaderViewHolder.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.slot_section_header, parent, false);
        return new OZSlotSectionHeaderViewHolder(v);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The slot at this position gives the day for the whole section, since all rows in a
        // section share the same start date.
        Slot slot = getItem(position);
        LocalDate itemDate = new LocalDate(slot.getFrom());
        OZSlotSectionHeaderViewHolder headerViewHolder = (OZSlotSectionHeaderViewHolder)holder;
        // Today, tomorrow and yesterday get a relative label in slotDay only; slotDate is not
        // changed in those branches.
        if (OZUtils.isToday(itemDate)) {
            headerViewHolder.slotDay.setText(context.getResources().getString(R.string.schedule_today));
        } else if (OZUtils.isTomorrow(itemDate)) {
            headerViewHolder.slotDay.setText(context.getResources().getString(R.string.schedule_tomorrow));
        } else if (OZUtils.isYesterday(itemDate)) {
            headerViewHolder.slotDay.setText(context.getResources().getString(R.string.schedule_yesterday));
        } else {
            // EEEE gives the full weekday name in the default locale, and dd/MM the day and month
            // shown beside it.
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM");

            headerViewHolder.slotDay.setText(dayFormat.format(slot.getFrom()));
            headerViewHolder.slotDate.setText(dateFormat.format(slot.getFrom()));
            headerViewHolder.slotDate.setVisibility(View.VISIBLE);
        }
    }

    /// RecyclerView methods

    private void createStreamCard(OZScheduleViewHolder holder, int position) {
        // Holders are recycled, so every box is reset first; a card that last showed open details
        // or a now playing footer for another slot starts collapsed.
        Slot slot = getItem(position);

        /// Keep the adapter position on the card box.
        holder.box.setTag(position);

        /// Main Box
        this.binder.id(holder.nowPlayingFooter).visibility(View.GONE);
        this.binder.id(holder.cardLogoBox).visibility(View.GONE);
        // The position is stored as a tag on the details and more info boxes so click handlers can
        // find this slot again from the clicked view.
        this.binder.id(holder.detailsBox).visibility(View.GONE).tag(position);
        this.binder.id(holder.timeBox).visibility(View.GONE);
        this.binder.id(holder.contentBox).visibility(View.VISIBLE);
        this.binder.id(holder.moreInfoBox).visibility(View.VISIBLE).tag(position);

        // The small date label is hidden for the "schedule" type and for slots with no start time.
        if (scheduleType.equals("schedule") || slot.getFrom() == null) {
            this.binder.id(holder.scheduleDate).visibility(View.GONE);
        } else {
            this.binder.id(holder.scheduleDate).visibility(View.VISIBLE).text(OZUtils.formatFromDate(slot.getFrom()));
        }

        /// Selecting the title and subtitle of the content
        String content_title = "";
        // Empty defaults for slots without a video, so the isEmpty checks further down hide the
        // title and subtitle views.
        String content_subtitle = "";

        if (slot.getVideo() != null) {
            content_title = slot.getVideo().getTitle();
            content_subtitle = OZUtils.decideVideoSubtitle(slot.getVideo(), context);
        }

        // Now playing is checked before next up, so a slot flagged as both gets the now playing
        // layout; getMeta must not be null.
        if (slot.getMeta().isNowPlaying()) {
            displayNowPlaying(holder, slot, content_title, content_subtitle, position);
        } else if (slot.getMeta().isNextUp()) {
            displayNextUp(holder, slot, content_title, content_subtitle, position);
        }else {
            displayScheduleItem(holder, slot, content_title, content_subtitle, position);
        }

        // Badge and details panel are filled after the layout variant, whichever variant was
        // chosen.
        setSlotContentType(holder, slot);
        populateDetailBox(holder, slot, content_title, content_subtitle);

    }

    private void populateDetailBox(OZScheduleViewHolder holder, Slot slot, String title, String subtitle) {
        // The description is written only when the video has metadata.
        if (slot.getVideo() != null && (slot.getVideo().getMetadata()) != null) {
            Metadata metadata = slot.getVideo().getMetadata();

            this.binder.id(holder.detailsText).text(metadata.getDescription());
        }

        // The details logo is hidden on every bind.
        this.binder.id(holder.detailsLogo).visibility(View.GONE);

        if (title.isEmpty()) {
            this.binder.id(holder.detailsTitle).visibility(View.GONE);
        } else {
            this.binder.id(holder.detailsTitle).visibility(View.VISIBLE).text(title);
        }

        if (subtitle.isEmpty()) {
            this.binder.id(holder.detailsSubtitle).visibility(View.GONE);
        } else {
            this.binder.id(holder.detailsSubtitle).visibility(View.VISIBLE).text(subtitle);
        }
    }

    private Slot getItem(int position) {
        // Converts an adapter position to a list index; valid positions run from 1 to
        // slots.size().
        return this.slots.get(position - 1);
    }

    private void showDetails(View view) {
        // The tag holds the adapter position set during binding; the cast throws if the tag is not
        // an Integer.
        int tag = (int)view.getTag();

        /// The card root is three levels above the clicked view.
        View contentView = (View)view.getParent().getParent().getParent();

        /// Find Views
        View detailsBox = contentView.findViewById(R.id.card_details_box);
        // All views are looked up from the card root, so this works for whichever card was
        // clicked.
        View contentBox = contentView.findViewById(R.id.card_content_box);
        View nowPlayingFooterTitleBox = contentView.findViewById(R.id.card_now_playing_footer_title_box);
        View nowPlayingFooterPlayImage = contentView.findViewById(R.id.card_now_playing_footer_play_image);
        TextView upperStatus = (TextView)contentView.findViewById(R.id.card_upper_status);
        View cardFooter = contentView.findViewById(R.id.card_footer);

        FrameLayout detailButton = (FrameLayout)contentView.findViewById(R.id.card_more_info);
        LinearLayout timeBox = (LinearLayout)contentView.findViewById(R.id.card_time_box);
        LinearLayout detailsTitleBox = (LinearLayout)contentView.findViewById(R.id.card_details_content_box);

        // The details panel's visibility decides the direction: hidden opens the panel, otherwise
        // it closes.
        if (detailsBox.getVisibility() == View.GONE) {
            detailsBox.setVisibility(View.VISIBLE);

            // Opening shows the details with a fly-in and hides the content, time, status label,
            // footer and more info button.
            detailsTitleBox.startAnimation(AnimationUtils.loadAnimation(context, R.anim.top_fly_in));
            detailsTitleBox.setVisibility(View.VISIBLE);
            contentBox.setVisibility(View.GONE);
            timeBox.setVisibility(View.GONE);
            upperStatus.setVisibility(View.GONE);
            cardFooter.setVisibility(View.GONE);
            detailButton.setVisibility(View.GONE);

        } else {
            // This is overridden by the branch below, which sets the final time box state from the
            // slot's now playing or next up flag.
            timeBox.setVisibility(View.VISIBLE);
            detailsTitleBox.startAnimation(AnimationUtils.loadAnimation(context, R.anim.top_fly_out));
            detailsTitleBox.setVisibility(View.GONE);
            contentBox.setVisibility(View.VISIBLE);
            nowPlayingFooterTitleBox.setVisibility(View.VISIBLE);
            nowPlayingFooterPlayImage.setVisibility(View.VISIBLE);
            cardFooter.setVisibility(View.VISIBLE);
            detailButton.setVisibility(View.VISIBLE);

            // Now playing and next up cards get the status label instead of the time box when
            // details are closed.
            if (getItem(tag).getMeta().isNowPlaying() || getItem(tag).getMeta().isNextUp()) {
                timeBox.setVisibility(View.GONE);
                upperStatus.setVisibility(View.VISIBLE);
            } else {
                timeBox.setVisibility(View.VISIBLE);
                upperStatus.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The clicked view is the panel itself; it gets the tagged position and fades out with the
     * fly-out animation before being hidden.
     */
    public void hideDetails(View view) {
        int tag = (int)view.getTag();

        View contentView = (View)view.getParent().getParent().getParent();

        // Main content of the card.
        View contentBox = contentView.findViewById(R.id.card_content_box);

        // Card footer.
        View cardFooter = contentView.findViewById(R.id.card_footer);

        // Now playing footer parts.
        View nowPlayingFooterTitleBox = contentView.findViewById(R.id.card_now_playing_footer_title_box);
        View nowPlayingFooterPlayImage = contentView.findViewById(R.id.card_now_playing_footer_play_image);

        // Now playing / next up status label.
        TextView upperStatus = (TextView)contentView.findViewById(R.id.card_upper_status);

        // More info button.
        FrameLayout detailButton = (FrameLayout)contentView.findViewById(R.id.card_more_info);

        // Scheduled time.
        LinearLayout timeBox = (LinearLayout)contentView.findViewById(R.id.card_time_box);

        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.top_fly_out));
        view.setVisibility(View.GONE);

        contentBox.setVisibility(View.VISIBLE);
        nowPlayingFooterTitleBox.setVisibility(View.VISIBLE);

        // The play image comes back only when the channel's user info says it is playable;
        // getUserInfo must not return null here.
        if (this.channel.getUserInfo().isPlayable()) {
            nowPlayingFooterPlayImage.setVisibility(View.VISIBLE);
        }
        detailButton.setVisibility(View.VISIBLE);
        // Made visible here but set again below, where now playing or next up cards keep the label
        // and other cards show the time box instead.
        upperStatus.setVisibility(View.VISIBLE);

        if (getItem(tag).getMeta().isNowPlaying() || getItem(tag).getMeta().isNextUp()) {
            timeBox.setVisibility(View.GONE);
            upperStatus.setVisibility(View.VISIBLE);
        } else {
            timeBox.setVisibility(View.VISIBLE);
            upperStatus.setVisibility(View.GONE);
        }

        cardFooter.setVisibility(View.VISIBLE);
    }


    /// RecyclerView Internal Helper Methods

    private boolean isPositionHeader(int position) {
        // Only position 0 is the spacer; all other positions are slots.
        return position == 0;
    }

    private void startPlayback(View view) {
        // Offline, only a short toast is shown and no event is posted.
        if (OZNetworkMonitor.isConnected(this.context)) {
            // The tracker context is set to the stream label before the event is posted.
            OZTrackerEvent.getInstance().setContext(this.context.getResources().getString(R.string.stream));

            // The tag is the adapter position stored on the play button during binding.
            Slot slot = getItem((int)view.getTag());
            if (slot.getVideo() != null) {
                // The channel is attached to the video so the slot sent in the event carries it.
                slot.getVideo().setChannel(this.channel);
            }

            // Playback itself is left to whatever subscribes to this event on the app's event bus.
            OZApp.get().getEventBus().post(
                    new
                            OZStartPlaylistExecutorEvent(this.channel, slot)
            );
        } else{
            Toast.makeText(context, context.getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the header prefix plus a space and bolds only the type label appended after it; with
     * a 6-character prefix, textBegin is 7 and textEnd is the full length.
     */
    private SpannableStringBuilder selectHeaderText(Slot slot) {
        String slotHeader = this.context.getResources().getString(R.string.stream_header_text) + " ";
        int textBegin = slotHeader.length();

        // The type is compared exactly, spelled "premier"; a null type throws here. For other
        // types no label is added, textBegin equals textEnd, and the bold span covers no text.
        if (slot.getType().equals("premier")) {
            slotHeader = new StringBuilder(slotHeader).append(this.context.getResources().getString(R.string.stream_header_premiere)).toString();
        } else if (slot.getType().equals("live")) {
            slotHeader = new StringBuilder(slotHeader).append(this.context.getResources().getString(R.string.stream_header_live)).toString();
        }

        int textEnd  = slotHeader.length();

        SpannableStringBuilder headerText = new SpannableStringBuilder(slotHeader);
        headerText.setSpan(new StyleSpan(Typeface.BOLD), textBegin, textEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return headerText;
    }

    /**
     * Linear search that returns the first index whose id matches, or -1 when none does.
     */
    private int getItemPositionById(String id) {
        int position = -1;

        for (int i = 0; i < this.slots.size(); i++) {
            // A slot with a null id makes equals throw here.
            if (this.slots.get(i).getId().equals(id)) {
                position = i;
                break;
            }
        }

        return position;
    }

    /**
     * Premier and live slots get a coloured badge; every other type hides the badge so a recycled
     * card shows none.
     */
    private void setSlotContentType(OZScheduleViewHolder holder, Slot slot) {
        if (slot.getType().equals("premier")) {
            this.binder.id(holder.statusLabel).background(R.drawable.badge_premiere).visibility(View.VISIBLE);
        } else if (slot.getType().equals("live")) {
            this.binder.id(holder.statusLabel).background(R.drawable.badge_live_stream).visibility(View.VISIBLE);
        } else {
            this.binder.id(holder.statusLabel).visibility(View.GONE);
        }
    }

    /**
     * Next up cards hide the time, header and divider and show the next up status label above the
     * content.
     */
    private void displayNextUp(OZScheduleViewHolder holder, Slot slot, String title, String subtitle, int position) {

        this.binder.id(holder.nowPlayingFooter).visibility(View.GONE);
        this.binder.id(holder.timeBox).visibility(View.GONE);
        this.binder.id(holder.header).visibility(View.GONE);
        this.binder.id(holder.divider).visibility(View.GONE);
        this.binder.id(holder.upperStatus).text(R.string.next_up).visibility(View.VISIBLE);

        // The geo-block check comes first, so a blocked slot shows the lock icon even when it has
        // a stream URL; without a video it falls through to the stream URL check.
        if(slot.getVideo() != null && !slot.getVideo().getUserInfo().isPlayable() && slot.getVideo().getUserInfo().getPlaybackDisabledReason().equals("GEO_BLOCKED")) {
            this.binder.id(holder.playButton).tag(position).visibility(View.VISIBLE).image(R.drawable.small_geolock);
        } else if(!slot.getLinks().getStreamUrl().equals("")) {
            this.binder.id(holder.playButton).tag(position).visibility(View.VISIBLE).image(R.drawable.icon_list_play);
        } else {
            this.binder.id(holder.playButton).tag(position).visibility(View.GONE);
        }

        // The poster URL is passed through the Cloudinary helper with fixed parameters before
        // Glide loads it into the preview.
        if (slot.getVideo() != null && !slot.getVideo().getPosterUrl().isEmpty()) {
            String posterURL = OZCloudinaryUtil.transform(slot.getVideo().getPosterUrl(), "w_800,q_90,f_auto");
            com.bumptech.glide.Glide.with(this.context).load(posterURL).into(holder.previewImage);
        }

        // The title is always shown for next up cards, even when it is empty.
        this.binder.id(holder.title).visibility(View.VISIBLE).text(title);

        if (subtitle.isEmpty()) {
            this.binder.id(holder.subtitle).visibility(View.GONE);
        } else {
            this.binder.id(holder.subtitle).visibility(View.VISIBLE).text(subtitle);
        }
    }

    /**
     * Now playing cards use the footer for title, subtitle, start time and play button, hiding the
     * regular title, play button, time box, header and divider.
     */
    private void displayNowPlaying(OZScheduleViewHolder holder, Slot slot, String title, String subtitle, int position) {

        this.binder.id(holder.nowPlayingFooter).visibility(View.VISIBLE);
        this.binder.id(holder.title).visibility(View.GONE);
        this.binder.id(holder.subtitle).visibility(View.GONE);
        this.binder.id(holder.playButton).visibility(View.GONE);
        this.binder.id(holder.timeBox).visibility(View.GONE);
        this.binder.id(holder.header).visibility(View.GONE);
        this.binder.id(holder.divider).visibility(View.GONE);
        this.binder.id(holder.upperStatus).text(R.string.now_playing).visibility(View.VISIBLE);

        if (slot.getVideo() != null && !slot.getVideo().getPosterUrl().isEmpty()) {
            String posterURL = OZCloudinaryUtil.transform(slot.getVideo().getPosterUrl(), "w_800,q_90,f_auto");
            com.bumptech.glide.Glide.with(this.context).load(posterURL).into(holder.previewImage);
        }

        // Same order as in displayNextUp, but the icon goes on the footer's play button instead.
        if (slot.getVideo() != null && !slot.getVideo().getUserInfo().isPlayable() && slot.getVideo().getUserInfo().getPlaybackDisabledReason().equals("GEO_BLOCKED")) {
            this.binder.id(holder.nowPlayButton).tag(position).visibility(View.VISIBLE).image(R.drawable.small_geolock);
        } else if(!slot.getLinks().getStreamUrl().equals("")) {
            this.binder.id(holder.nowPlayButton).tag(position).visibility(View.VISIBLE).image(R.drawable.icon_list_play);
        } else {
            this.binder.id(holder.nowPlayButton).tag(position).visibility(View.GONE);
        }

        if (title.isEmpty()) {
            // An empty title, which also covers slots with no video, shows the off air text.
            this.binder.id(holder.nowPlayingTitle).visibility(View.VISIBLE).text(R.string.off_air);
        } else {
            this.binder.id(holder.nowPlayingTitle).visibility(View.VISIBLE).text(title);
        }

        if (subtitle.isEmpty()) {
            this.binder.id(holder.nowPlayingSubtitle).visibility(View.GONE);
        } else {
            this.binder.id(holder.nowPlayingSubtitle).visibility(View.VISIBLE).text(subtitle);
        }

        if (slot.getFrom() == null) {
            this.binder.id(holder.nowPlayingTime).visibility(View.GONE);
        } else {
            // The start time uses the shared HH:mm formatter.
            this.binder.id(holder.nowPlayingTime).visibility(View.VISIBLE).text(hoursMinutesFormat.format(slot.getFrom()));
        }
    }

    /**
     * Plain schedule cards hide the status label and progress bar left over from a recycled now
     * playing or next up card.
     */
    private void displayScheduleItem(OZScheduleViewHolder holder, Slot slot, String title, String subtitle, int position) {
        /// Reset items
        this.binder.id(holder.upperStatus).visibility(View.GONE);
        this.binder.id(holder.nowProgressBar).visibility(View.GONE);

        if(slot.getVideo() != null && !slot.getVideo().getUserInfo().isPlayable() && slot.getVideo().getUserInfo().getPlaybackDisabledReason().equals("GEO_BLOCKED")) {
            this.binder.id(holder.playButton).tag(position).visibility(View.VISIBLE).image(R.drawable.small_geolock);
        } else if(!slot.getLinks().getStreamUrl().equals("")) {
            this.binder.id(holder.playButton).tag(position).visibility(View.VISIBLE).image(R.drawable.icon_list_play);
        } else {
            this.binder.id(holder.playButton).tag(position).visibility(View.GONE);
        }

        if (slot.getVideo() != null) {
            if ((!slot.getVideo().getPosterUrl().isEmpty())) {
                String posterURL = OZCloudinaryUtil.transform(slot.getVideo().getPosterUrl(), "w_800,q_90,f_auto");
                com.bumptech.glide.Glide.with(this.context).load(posterURL).into(holder.previewImage);
            }
        }

        this.binder.id(holder.timeBox).visibility(View.VISIBLE);
        // A slot without a start time gets empty text, so the time box stays visible but blank.
        this.binder.id(holder.time).visibility(View.VISIBLE).text(slot.getFrom() == null ? "" : hoursMinutesFormat.format(slot.getFrom()));

        // Moves the time box to the top of its parent's drawing order so it sits above the
        // overlapping views.
        holder.timeBox.bringToFront();

        // Only types other than "schedule" show the header with the bolded type label and the
        // divider.
        if (scheduleType.equals("schedule")) {
            this.binder.id(holder.header).visibility(View.GONE);
        } else {
            this.binder.id(holder.header).visibility(View.VISIBLE);
            this.binder.id(holder.headerTitle).text(selectHeaderText(slot));
            this.binder.id(holder.divider).visibility(View.VISIBLE);
        }

        this.binder.id(holder.title).visibility(View.VISIBLE).text(title);

        if (subtitle.isEmpty()) {
            this.binder.id(holder.subtitle).visibility(View.GONE);
        } else {
            this.binder.id(holder.subtitle).visibility(View.VISIBLE).text(subtitle);
        }

        // Position 1 is the first slot under the spacer, so its divider is always hidden.
        if (position == 1) {
            this.binder.id(holder.divider).visibility(View.GONE);
        }
    }

    /// Generic Methods

    public void setScheduleType(String type) {
        // No notify is sent, so cards already bound keep the old type until they are rebound.
        this.scheduleType = type;
    }

    /**
     * Counts slots only, one less than getItemCount, which includes the spacer.
     */
    public int getCount() {
        return this.slots.size();
    }


    /// Slot Section Header View Holder

    public class OZSlotSectionHeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Both fields are read directly by onBindHeaderViewHolder in the outer adapter.
         */
        private TextView slotDay;
        private TextView slotDate;

        public OZSlotSectionHeaderViewHolder(View itemView) {
            super(itemView);
            slotDay = (TextView)itemView.findViewById(R.id.slot_day);
            // The day gets the semi-bold font and the date the regular one.
            slotDay.setTypeface(fontSemiBold);
            slotDate = (TextView)itemView.findViewById(R.id.slot_date);
            slotDate.setTypeface(fontRegular);
        }
    }

    /// Navigation Header View Holder

    private class OZNavigationHeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * The spacer holder keeps no views, since the spacer row shows nothing.
         */
        public OZNavigationHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Forwards each card click to the adapter's show, hide or playback handler, passing the
     * clicked view whose tag holds the position.
     */
    private class OZViewHolderOnClickListener implements OZScheduleViewHolder.OZStreamOnClickListener {
        @Override
        public void OZDetailClick(View view) {
            showDetails(view);
        }

        @Override
        public void OZHideDetailClick(View view) {
            hideDetails(view);
        }

        @Override
        public void OZPlaybackOnClick(View view) {
            startPlayback(view);
        }
    }
}
