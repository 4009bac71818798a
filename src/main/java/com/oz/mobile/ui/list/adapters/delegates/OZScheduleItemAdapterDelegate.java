/*
 * Renders feed entries of type "new-live", "new-premiere" and "now-playing-linear" as cards in a
 * RecyclerView, as one delegate of a delegation adapter. isForViewType claims those entries;
 * onCreateViewHolder inflates the card layout and builds the shared AQuery helper;
 * onBindViewHolder picks a scheduled card or a now-playing card and fills it from the entry's
 * Slot, resolved by getSlot. The two card styles share one layout, so each bind method shows its
 * own views and hides the other style's views. Click listeners attached in the view holder find
 * the entry again through the adapter and hand it to inherited actions such as playback, channel
 * page, details and group expansion.
 */
package com.oz.mobile.ui.list.adapters.delegates;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;

import com.oz.api.data.Channel;
import com.oz.api.data.FeedObject;
import com.oz.api.data.Metadata;
import com.oz.api.data.OZObject2;
import com.oz.api.data.Slot;
import com.oz.eon.R;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.list.adapters.OZDelegationAdapter;
import com.oz.mobile.ui.list.adapters.interfaces.OZFeedViewHolder;
import com.oz.mobile.ui.list.adapters.interfaces.OZGroupViewHolder;
import com.oz.mobile.util.OZCloudinaryUtil;
import com.oz.mobile.util.OZUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class OZScheduleItemAdapterDelegate extends OZFeedAdapterDelegate<ArrayList<? extends OZObject2>> {
	private static final String TAG = OZScheduleItemAdapterDelegate.class.getSimpleName();
	/**
	 * Kept for colour lookups, subtitle building and the details listeners, which all run after
	 * construction.
	 */
	private Context context;
	/**
	 * The adapter that owns the list; click listeners use it to fetch the item behind a clicked
	 * view.
	 */
	private OZDelegationAdapter listAdapter;
	/**
	 * When true, channel logo boxes stay hidden on scheduled cards, both directly and by skipping
	 * the channel branch in createScheduleCard.
	 */
	private boolean openedFromClub;
	/**
	 * Shared by every holder of this delegate and reassigned in onCreateViewHolder, so binding
	 * depends on at least one holder having been created first.
	 */
	private AQuery aqList;
	/**
	 * 24-hour hours and minutes, so a slot starting at 9:05 PM shows as 21:05.
	 */
	private SimpleDateFormat scheduleTimeFormat;

	public OZScheduleItemAdapterDelegate(int viewType, Context context, OZRecyclerView recyclerView, Fragment fragment, OZDelegationAdapter listAdapter, boolean openedFromClub) {
		super(viewType, context, recyclerView, fragment, listAdapter);
		this.context = context;
		this.listAdapter = listAdapter;
		this.openedFromClub = openedFromClub;
		this.scheduleTimeFormat = new SimpleDateFormat("HH:mm");
	}

	/**
	 * Resolves the Slot behind a list item. A FeedObject with its own slot uses it; one without
	 * falls back to the slot of its first child item, which must exist and be a FeedObject. A bare
	 * Slot is returned as is, and any other item gives null.
	 */
	public Slot getSlot(Object item) {
		Slot slot = null;
		if (item instanceof FeedObject) {
			FeedObject feedObject = (FeedObject) item;
			if (feedObject.getSlot() == null) {
				slot = ((FeedObject) feedObject.getItems().get(0)).getSlot();
			} else
				slot = feedObject.getSlot();
		} else if (item instanceof Slot) {
			slot = (Slot) item;
		}
		return slot;
	}

    /**
     * Only these three exact, case-sensitive type strings count as schedule items; a null type
     * would throw here.
     */
    private boolean isScheduleItemType(FeedObject object) {
        return object.getType().equals("new-premiere") || object.getType().equals("new-live") || object.getType().equals("now-playing-linear");
    }
	@Override
	public boolean isForViewType(ArrayList<? extends OZObject2> items, int position) {
		if (items.get(position) instanceof FeedObject) {
			return isScheduleItemType((FeedObject) items.get(position));
		}
		return false;
	}

	@Override
	public void onBindViewHolder(ArrayList<? extends OZObject2> items, int position, RecyclerView.ViewHolder holder) {
		OZScheduleItemViewHolder viewHolder = (OZScheduleItemViewHolder) holder;
		FeedObject feedObject = (FeedObject) items.get(position);
		// Given isForViewType, the else branch only sees "now-playing-linear" entries.
		if (feedObject.getType().equals("new-live") || feedObject.getType().equals("new-premiere")) {
			createScheduleCard(feedObject, viewHolder, position);
		} else {
			createNowPlayingCard(viewHolder, feedObject, position);
		}

		// Each bind stores the current position on the clickable views, because holders are
		// recycled and a view's previous position would be stale.
		viewHolder.box.setTag(position);
		viewHolder.moreInfoBox.setTag(position);
		viewHolder.detailsCard.setTag(position);
		viewHolder.detailsTitle.setTag(position);
		viewHolder.logoBox.setTag(position);
		viewHolder.playButton.setTag(position);
		viewHolder.moreFooter.setTag(position);
	}

	/**
	 * Fills the card in now-playing style: the schedule header, title, time box, divider and
	 * status label are hidden and the footer with the now-playing title, subtitle, time and play
	 * icon is shown. The slot from getSlot is used without a null check.
	 */
	private void createNowPlayingCard(OZScheduleItemViewHolder viewHolder, FeedObject feedObject, int position) {
		Slot slot = getSlot(feedObject);
		aqList.id(viewHolder.nowPlayingFooter).visibility(View.VISIBLE);
		aqList.id(viewHolder.title).visibility(View.GONE);
		aqList.id(viewHolder.subtitle).visibility(View.GONE);
		aqList.id(viewHolder.playButton).visibility(View.GONE);
		aqList.id(viewHolder.timeBox).visibility(View.GONE);
		aqList.id(viewHolder.header).visibility(View.GONE);
		aqList.id(viewHolder.divider).visibility(View.GONE);
		aqList.id(viewHolder.statusLabel).visibility(View.GONE);
		aqList.id(viewHolder.upperStatus).text(R.string.now_playing).visibility(View.VISIBLE);
		if (slot.getVideo() != null) {
			String imageUrl = slot.getVideo().getPosterUrl();
			imageUrl = OZCloudinaryUtil.transform(imageUrl, "w_800,q_90,f_auto");
			// Loads the poster with AQuery's memory and file caching enabled.
			aqList.id(viewHolder.previewImage).image(imageUrl, true, true, 0, 0, null, -2);
		}
		String displayTitle = "";
		String displaySubTitle = "";
		// The footer button gets the play icon when there is no video, the video is playable, or
		// its block reason is anything but "GEO_BLOCKED"; the stream URL then decides if it shows.
		// Example: an unplayable video with reason "GEO_BLOCKED" gets the geolock icon whatever
		// its stream URL.
		if (slot.getVideo() == null || slot.getVideo().getUserInfo().isPlayable() || !slot.getVideo().getUserInfo().getPlaybackDisabledReason().equals("GEO_BLOCKED")) {
			// An empty stream URL hides the button, so there is nothing to tap.
			if (slot.getLinks().getStreamUrl().equals("")) {
				aqList.id(viewHolder.nowPlayButton).tag(position).visibility(View.GONE);
			} else {
				aqList.id(viewHolder.nowPlayButton).tag(position).visibility(View.VISIBLE).image(R.drawable.icon_list_play);
			}
		} else {
			aqList.id(viewHolder.nowPlayButton).tag(position).visibility(View.VISIBLE).image(R.drawable.small_geolock);
		}
		if (slot.getVideo() != null)
			displayTitle = slot.getVideo().getTitle();
		// An empty title, including the case with no video, shows the off-air text instead.
		if (displayTitle.isEmpty()) {
			aqList.id(viewHolder.nowPlayingTitle).visibility(View.VISIBLE).text(R.string.off_air);
		} else {
			aqList.id(viewHolder.nowPlayingTitle).visibility(View.VISIBLE).text(displayTitle);
		}
		if (slot.getVideo() != null)
			displaySubTitle = OZUtils.decideVideoSubtitle(slot.getVideo(), context);

		if (displaySubTitle.isEmpty()) {
			aqList.id(viewHolder.nowPlayingSubtitle).visibility(View.GONE);
		} else {
			aqList.id(viewHolder.nowPlayingSubtitle).visibility(View.VISIBLE).text(displaySubTitle);
		}
		// Unlike the scheduled card, a missing start time here just hides the time view.
		if (slot.getFrom() != null) {
			aqList.id(viewHolder.nowPlayingTime).visibility(View.VISIBLE).text(this.scheduleTimeFormat.format(slot.getFrom()));
		} else {
			aqList.id(viewHolder.nowPlayingTime).visibility(View.GONE);
		}
		populateMoreFooter(aqList, viewHolder, feedObject);
		populateDetailBox(slot, displayTitle, displaySubTitle, position, viewHolder);
	}

	/**
	 * Fills the card in scheduled style for live and premiere entries. When getSlot returns null
	 * nothing on the holder is changed. Views belonging to the now-playing style and the details
	 * overlay are hidden so a recycled holder starts in this style.
	 */
	private void createScheduleCard(FeedObject feedObject, OZScheduleItemViewHolder viewHolder, int position) {
		Slot slot = getSlot(feedObject);
		String displayTitle = "";
		String displaySubTitle = "";
		if (slot != null) {
			// The divider separates consecutive cards, so the first row and child entries of a
			// group get none.
			if (position == 0 || feedObject.isChild())
				aqList.id(viewHolder.divider).visibility(View.GONE);
			else
				aqList.id(viewHolder.divider).visibility(View.VISIBLE);
			if (openedFromClub) {
				aqList.id(viewHolder.logoBox).visibility(View.GONE);
			}
			aqList.id(viewHolder.card_footer).tag(position).visibility(View.VISIBLE);
			aqList.id(viewHolder.contentBox).tag(position).visibility(View.VISIBLE);
			aqList.id(viewHolder.moreInfoBox).tag(position).visibility(View.VISIBLE);
			aqList.id(viewHolder.timeBox).tag(position).visibility(View.VISIBLE);
			// The play button is shown only when the slot carries a stream URL.
			if (slot.getStreamUrl() == null)
				aqList.id(viewHolder.playButton).visibility(View.GONE);
			else
				aqList.id(viewHolder.playButton).visibility(View.VISIBLE);
			// Collapses the details overlay, so a recycled holder whose details were open does not
			// show them for the new entry.
			aqList.id(viewHolder.detailsCard).visibility(View.GONE);
			aqList.id(viewHolder.nowPlayingFooter).visibility(View.GONE);
			aqList.id(viewHolder.upperStatus).visibility(View.GONE);
			aqList.id(viewHolder.status).text(R.string.now_playing).visibility(View.GONE);
			// Sets a first badge from metadata; metadata that is neither premiere nor live leaves
			// the label untouched. setSlotContentType runs later and has the final say over this
			// label.
			if (slot.getMeta() != null) {
				if (slot.getMeta().isPremiere()) {
					aqList.id(viewHolder.statusLabel).background(R.drawable.badge_premiere).visibility(View.VISIBLE);
				} else if (slot.getMeta().isLive()) {
					aqList.id(viewHolder.statusLabel).background(R.drawable.badge_live_stream).visibility(View.VISIBLE);
				}
			} else {
				aqList.id(viewHolder.statusLabel).visibility(View.GONE);
			}

			// The start time is formatted without a null check, so scheduled slots need a non-null
			// start.
			aqList.id(viewHolder.time).visibility(View.VISIBLE).text(this.scheduleTimeFormat.format(slot.getFrom()));
			aqList.id(viewHolder.scheduleDate).visibility(View.VISIBLE).text(OZUtils.formatFromDate(slot.getFrom()));

			Channel channel = slot.getChannel();
			if (slot.getVideo() != null)
				displayTitle = slot.getVideo().getTitle();
			aqList.id(viewHolder.title).visibility(View.VISIBLE).text(displayTitle);
			if (channel != null && !openedFromClub) {
				String brandColor = channel.getBrandColor();
				String logoUrl = channel.getIconUrl();
				logoUrl = OZCloudinaryUtil.transform(logoUrl, "w_128");
				aqList.id(viewHolder.logo).image(logoUrl);
				// The brand colour may come with or without a leading '#': "FF0000" becomes
				// "#FF0000" before parsing. An unparseable value makes Color.parseColor throw, and
				// the catch falls back to black, as does a missing or empty colour.
				if (brandColor != null && !brandColor.isEmpty()) {
					try {
						if (!brandColor.startsWith("#")) {
							brandColor = "#" + brandColor;
						}
						int color = Color.parseColor(brandColor);
						aqList.id(viewHolder.logoBox).visibility(View.VISIBLE).backgroundColor(color);
					} catch (Exception exception) {
						aqList.id(viewHolder.logoBox).visibility(View.VISIBLE).backgroundColor(ContextCompat.getColor(context, R.color.black));
					}
				} else {
					aqList.id(viewHolder.logoBox).visibility(View.VISIBLE).backgroundColor(ContextCompat.getColor(context, R.color.black));
				}
			} else {
				aqList.id(viewHolder.logoBox).visibility(View.GONE);
			}
			if (slot.getVideo() != null)
				displaySubTitle = OZUtils.decideVideoSubtitle(slot.getVideo(), context);
			if (displaySubTitle.isEmpty()) {
				aqList.id(viewHolder.subtitle).visibility(View.GONE);
			} else {
				aqList.id(viewHolder.subtitle).visibility(View.VISIBLE).text(displaySubTitle);
			}
			if (slot.getVideo() != null) {
				String imageUrl = slot.getVideo().getPosterUrl();
				imageUrl = OZCloudinaryUtil.transform(imageUrl, "w_800,q_90,f_auto");
				aqList.id(viewHolder.previewImage).image(imageUrl);
			}
			// Runs after the metadata check above, so the slot type decides the final badge:
			// "premier" or "live" show a badge, any other type hides it.
			setSlotContentType(viewHolder, slot);
			// Header and footer are filled by inherited helpers that work through the
			// OZFeedViewHolder and OZGroupViewHolder getters.
			populateHeader(aqList, viewHolder, feedObject);
			populateDetailBox(slot, displayTitle, displaySubTitle, position, viewHolder);
			populateMoreFooter(aqList, viewHolder, feedObject);
		}
	}

	/**
	 * Matches exact slot type strings; a null type would throw.
	 */
	private void setSlotContentType(OZScheduleItemViewHolder viewHolder, Slot slot) {
		if (slot.getType().equals("premier")) {
			aqList.id(viewHolder.statusLabel).background(R.drawable.badge_premiere).visibility(View.VISIBLE);
		} else if (slot.getType().equals("live")) {
			aqList.id(viewHolder.statusLabel).background(R.drawable.badge_live_stream).visibility(View.VISIBLE);
		} else {
			aqList.id(viewHolder.statusLabel).visibility(View.GONE);
		}
	}

	/**
	 * Fills the hidden details overlay that showDetails later reveals. Nothing is changed when the
	 * slot has no video, and the video's metadata is used without a null check. Empty title or
	 * subtitle strings hide their views rather than showing blank lines.
	 */
	private void populateDetailBox(Slot slot, String title, String subtitle, int position, OZScheduleItemViewHolder viewHolder) {
		if (slot.getVideo() != null) {
			Metadata metadata = slot.getVideo().getMetadata();
			Channel channel = slot.getChannel();
			String description = metadata.getDescription();
			// Treats a missing description or the literal text "null" as having no description,
			// so the text view is cleared.
			if (description != null && !description.equals("null")) {
				aqList.id(viewHolder.detailsText).text(description);
			} else {
				aqList.id(viewHolder.detailsText).text("");
			}

			// The overlay logo follows the channel alone, independent of openedFromClub, which
			// only affects the card's own logo box.
			if (channel != null) {
				String logoUrl = channel.getIconUrl();
				logoUrl = OZCloudinaryUtil.transform(logoUrl, "w_128");
				aqList.id(viewHolder.detailsLogoBox).visibility(View.VISIBLE);
				aqList.id(viewHolder.detailsLogo).visibility(View.VISIBLE).image(logoUrl);
			} else {
				aqList.id(viewHolder.detailsLogoBox).visibility(View.GONE);
			}
			if (title.isEmpty()) {
				aqList.id(viewHolder.detailsTitle).visibility(View.GONE);
			} else {
				aqList.id(viewHolder.detailsTitle).visibility(View.VISIBLE).text(title);
			}
			if (subtitle.isEmpty()) {
				aqList.id(viewHolder.detailsSubtitle).visibility(View.GONE);
			} else {
				aqList.id(viewHolder.detailsSubtitle).visibility(View.VISIBLE).text(subtitle);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
		// Rebuilds the shared helper on each new holder's parent, before any bind that needs it.
		aqList = new AQuery(parent);
		return new OZScheduleItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card, parent, false));
	}

	/**
	 * Forwards taps on the "more" footer to the inherited group expansion.
	 */
	private class OZShowMoreItemsClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			expandGroupedItems(v);
		}
	}

	/**
	 * Looks up every view of the card layout once, sets fonts and wires click listeners, so
	 * binding only changes content and visibility. Listeners are created per holder but read the
	 * entry position at click time.
	 */
	public class OZScheduleItemViewHolder extends RecyclerView.ViewHolder implements OZFeedViewHolder, OZGroupViewHolder {
		public View header;
		public FrameLayout logoBox;
		public ImageView logo;
		public FrameLayout moreInfoBox;
		public FrameLayout box;
		public ImageView playButton;
		public TextView nowPlayingTime;
		public TextView isLive;
		public ImageView previewImage;
		public LinearLayout contentBox;
		public RelativeLayout card_footer;
		public TextView title;
		public TextView subtitle;
		public ProgressBar progressBar;
		public View timeBox;
		public TextView time;
		public TextView scheduleDate;
		public TextView status;
		public TextView upperStatus;
		public ImageView statusLabel;
		public View divider;
		public TextView headerTitle;
		public TextView headerTime;
		public View moreFooter;
		public TextView moreFooterTitle;
		public LinearLayout nowPlayingFooter;
		public TextView nowPlayingTitle;
		public TextView nowPlayingSubtitle;
		public ImageView nowPlayButton;
		public FrameLayout detailsCard;
		public TextView detailsText;
		public TextView detailsTitle;
		public TextView detailsSubtitle;
		public TextView detailsEpisode;
		public TextView detailsReleaseYear;
		public TextView detailsImdbRating;
		public TextView detailsRuntime;
		public FrameLayout detailsLogoBox;
		public ImageView detailsLogo;
		/**
		 * Height to width ratio of the image area, nine to sixteen.
		 */
		private final float cardAspectRatio = 0.5625F;

		private Point mDisplaySize;

		public OZScheduleItemViewHolder(View itemView) {
			super(itemView);
			Context context = itemView.getContext();
			// Four typefaces are loaded from assets for every new holder, using font paths held in
			// string resources.
			Typeface font = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular));
			Typeface fontCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_regular_condensed));
			Typeface fontSemiBoldCondensed = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold_condensed));
			Typeface fontSemiBold = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.font_semi_bold));

			this.divider = itemView.findViewById(R.id.card_item_divider);
			this.header = itemView.findViewById(R.id.feed_card_header);
			this.headerTitle = (TextView) itemView.findViewById(R.id.card_header_title);
			this.headerTitle.setTypeface(font);
			this.headerTime = (TextView) itemView.findViewById(R.id.card_header_time);
			this.headerTime.setTypeface(font);
			this.logoBox = (FrameLayout) itemView.findViewById(R.id.card_logo_box);
			// The logo box, preview area, play button, details title, more-info box and details
			// overlay each get a listener; most resolve their entry from the clicked view at click
			// time.
			this.logoBox.setOnClickListener(new OZChannelPageOnClickListener());
			this.logo = (ImageView) itemView.findViewById(R.id.card_logo);
			this.moreInfoBox = (FrameLayout) itemView.findViewById(R.id.card_more_info);
			this.moreInfoBox.setOnClickListener(new OZDetailsOnClickListener());
			this.box = (FrameLayout) itemView.findViewById(R.id.card);
			this.box.setOnClickListener(new OZPlaybackOnClickListener());
			this.playButton = (ImageView) itemView.findViewById(R.id.play_button);
			this.playButton.setOnClickListener(new OZPlaybackOnClickListener());
			this.previewImage = (ImageView) itemView.findViewById(R.id.preview_image);
			this.contentBox = (LinearLayout) itemView.findViewById(R.id.card_content_box);
			this.card_footer = (RelativeLayout) itemView.findViewById(R.id.card_footer);
			this.title = (TextView) itemView.findViewById(R.id.card_title);
			this.title.setTypeface(fontSemiBoldCondensed);
			this.subtitle = (TextView) itemView.findViewById(R.id.card_sub_title);
			this.subtitle.setTypeface(font);
			this.progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
			this.timeBox = itemView.findViewById(R.id.card_time_box);
			this.time = (TextView) itemView.findViewById(R.id.card_time);
			this.time.setTypeface(font);
			this.scheduleDate = (TextView) itemView.findViewById(R.id.card_time_date);
			this.scheduleDate.setTypeface(font);
			this.status = (TextView) itemView.findViewById(R.id.card_schedule_status);
			this.status.setTypeface(font);
			this.upperStatus = (TextView) itemView.findViewById(R.id.card_upper_status);
			this.upperStatus.setTypeface(fontSemiBold);
			this.statusLabel = (ImageView) itemView.findViewById(R.id.card_status_label);
			this.moreFooter = itemView.findViewById(R.id.feed_card_more_footer_header);
			this.moreFooter.setOnClickListener(new OZShowMoreItemsClickListener());
			this.moreFooterTitle = (TextView) itemView.findViewById(R.id.card_more_footer_title);
			this.moreFooterTitle.setTypeface(font);
			this.nowPlayingFooter = (LinearLayout) itemView.findViewById(R.id.card_now_playing_footer_root_level);
			this.nowPlayingTitle = (TextView) itemView.findViewById(R.id.card_now_playing_footer_title);
			this.nowPlayingTitle.setTypeface(fontSemiBoldCondensed);
			this.nowPlayingSubtitle = (TextView) itemView.findViewById(R.id.card_now_playing_footer_subtitle);
			this.nowPlayingSubtitle.setTypeface(font);
			this.nowPlayButton = (ImageView) itemView.findViewById(R.id.card_now_playing_footer_play_image);
			this.detailsCard = (FrameLayout) itemView.findViewById(R.id.card_details_box);
			// The details overlay starts hidden and is toggled by the more-info and overlay
			// listeners.
			this.detailsCard.setVisibility(View.GONE);
			this.detailsCard.setOnClickListener(new OZHideDetailsOnClickListener());
			this.detailsText = (TextView) itemView.findViewById(R.id.card_details_text);
			this.detailsText.setTypeface(fontCondensed);
			this.detailsTitle = (TextView) itemView.findViewById(R.id.card_details_title);
			this.detailsTitle.setTypeface(fontSemiBoldCondensed);
			this.detailsTitle.setOnClickListener(new OZPlaybackOnClickListener());
			this.detailsSubtitle = (TextView) itemView.findViewById(R.id.card_details_sub_title);
			this.detailsSubtitle.setTypeface(font);
			this.detailsEpisode = (TextView) itemView.findViewById(R.id.card_tag_1);
			this.detailsEpisode.setTypeface(font);
			this.detailsReleaseYear = (TextView) itemView.findViewById(R.id.card_tag_2);
			this.detailsReleaseYear.setTypeface(font);
			this.detailsImdbRating = (TextView) itemView.findViewById(R.id.card_tag_3);
			this.detailsImdbRating.setTypeface(font);
			this.detailsRuntime = (TextView) itemView.findViewById(R.id.card_tag_4);
			this.detailsRuntime.setTypeface(font);
			this.detailsLogoBox = (FrameLayout) itemView.findViewById(R.id.card_details_logo_box);
			this.detailsLogo = (ImageView) itemView.findViewById(R.id.card_details_logo);

			this.mDisplaySize = OZUtils.getDisplaySize(context);
			// Sizes the image box to the full display width with the fixed ratio: a
			// 1080-pixel-wide display gives 1080 × 0.5625 = 607.5, truncated to 607 pixels tall.
			LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(mDisplaySize.x, (int) (mDisplaySize.x * cardAspectRatio));
			View view = itemView.findViewById(R.id.card_box);
			view.setLayoutParams(boxParams);
		}

		/**
		 * These getters expose header and footer views through the holder interfaces so shared
		 * base-class code can fill them.
		 */
		@Override
		public TextView getHeaderTitle() {
			return headerTitle;
		}

		@Override
		public TextView getHeaderTime() {
			return headerTime;
		}

		@Override
		public View getHeader() {
			return header;
		}

		@Override
		public TextView getMoreFooterTitle() {
			return moreFooterTitle;
		}

		@Override
		public View getMoreFooter() {
			return moreFooter;
		}
	}


	/**
	 * Starts playback of the slot behind the tapped card; the slot is not null-checked before
	 * being passed on.
	 */
	private class OZPlaybackOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Slot slot = getSlot(listAdapter.getItem(getRealRecyclerViewItemPosition(v)));
			startPlayback(slot);
		}
	}

	/**
	 * Opens the channel page of the tapped entry's slot, doing nothing when no slot can be
	 * resolved.
	 */
	private class OZChannelPageOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Slot slot = getSlot(listAdapter.getItem(getRealRecyclerViewItemPosition(v)));
			if (slot != null) {
				openChannelPage(slot.getChannel());
			}
		}
	}

	/**
	 * Shows the details overlay, passing two flags: whether the entry is a now-playing card and
	 * whether it is a live or premiere card. The item is cast to FeedObject, which isForViewType
	 * guarantees for this delegate's rows.
	 */
	private class OZDetailsOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			FeedObject object = (FeedObject) listAdapter.getItem(getRealRecyclerViewItemPosition(v));
			if (object != null) {
				showDetails(v, context, object.getType().equals("now-playing-linear"), object.getType().equals("new-live") || object.getType().equals("new-premiere"));
			}
		}
	}

	/**
	 * Mirror of the details listener: the same two flags describe the card style when hiding the
	 * overlay.
	 */
	private class OZHideDetailsOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			FeedObject object = (FeedObject) listAdapter.getItem(getRealRecyclerViewItemPosition(v));
			if (object != null) {
				hideDetails(v, context, object.getType().equals("now-playing-linear"), object.getType().equals("new-live") || object.getType().equals("new-premiere"));
			}
		}
	}
}
