/*
 * Shows one channel's schedule as a vertical card list with sticky day headers, plus a horizontal
 * strip of days that slides up over the list when the floating button is released. Loading runs
 * through three background tasks that write into this fragment's fields: the initial task fetches
 * the schedule and, for the sectioned type, the day before the first filled section; the day task
 * rebuilds the list around a picked day; the load-more task adds the next or previous day.
 * slotSections is shared by all three, and both list and strip positions are derived from it. Bus
 * events refresh the channel, the now-playing card or the whole list.
 */
package com.oz.mobile.ui.list;

import android.animation.Animator;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidquery.AQuery;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import com.oz.api.OZAPI2;
import com.oz.api.data.Channel;
import com.oz.api.data.Schedule;
import com.oz.api.data.Slot;
import com.oz.api.data.SlotSection;
import com.oz.api.data.Slots;
import com.oz.eon.R;
import com.oz.mobile.OZApp;
import com.oz.mobile.event.OZHideFloatingMenuEvent;
import com.oz.mobile.event.OZRefreshListEvent;
import com.oz.mobile.event.OZRefreshSubscribedChannelEvent;
import com.oz.mobile.event.OZUpdateNowPlayingEvent;
import com.oz.mobile.event.OZUpdateScheduleListEvent;
import com.oz.mobile.observablescrollview.ObservableRecyclerView;
import com.oz.mobile.ui.OZBaseFragment;
import com.oz.mobile.ui.OZChannelActivity;
import com.oz.mobile.ui.components.OZHorizontalLinearLayoutManager;
import com.oz.mobile.ui.components.OZRecyclerView;
import com.oz.mobile.ui.components.floatingactionbutton.FloatingActionButton;
import com.oz.mobile.util.OZNetworkMonitor;
import com.oz.mobile.util.OZUtils;

import org.joda.time.LocalDate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * Built with the no-argument constructor, channel starts null and is read back from the saved
 * state in onCreateView; onResume only starts a load once a channel is known.
 */
public class OZChannelScheduleListView extends OZBaseFragment implements SwipeRefreshLayout.OnRefreshListener {
	private final static String TAG = OZChannelScheduleListView.class.getSimpleName();
	/**
	 * Date strings of the sections, in the same order as slotSections, so index i is both a strip
	 * position and a section index.
	 */
	ArrayList<String> scheduleDays;
	private OZHorizontalLinearLayoutManager scheduleLayoutManager;
	private OZScheduleDayFilterAdapter scheduleFilterAdapter;
	private View scheduleFilter;
	/**
	 * Hiding pushes the strip down by this height; a translationY of exactly 0 is how toggle and
	 * the bus handler tell that the strip is shown.
	 */
	private int scheduleDaysViewHeight;
	/**
	 * Index of the section whose date parses as today; it keeps its last value when no section
	 * matches.
	 */
	private int todayPosition;
	private FloatingActionButton scheduleFab;
	private OZScheduleAdapter listAdapter;
	private OZRecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private AQuery aQuery;
	private Channel channel;
	private int color;
	/**
	 * Kept so that starting a new load cancels the old one, and so the refresh event can check
	 * that no load is still running.
	 */
	private OZScheduleTask initialTask;
	private OZLoadMoreDaysTask loadMoreDaysTask;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Days of a sectioned schedule; the first and last sections with slots mark the edges of what
	 * the list holds, which findPreviousDayPos and findNextDayPos rely on.
	 */
	private ArrayList<SlotSection> slotSections;
	private View contentView;
	/**
	 * The list is shifted down by this height while the navigation header is shown.
	 */
	private int headerViewHeight;
	private OZScheduleScrollListener scrollListener;
	/**
	 * Last sticky refresh event acted on, compared by identity so the same instance is never
	 * handled twice.
	 */
	private OZRefreshListEvent handledRefresh;

	/**
	 * Needs contentView, aQuery and channel set first, as onCreateView does; the strip adapter is
	 * only built on the first call and is then reused with a new layout manager.
	 */
	private void initScheduleFilter() {
		RecyclerView list = (ObservableRecyclerView) contentView.findViewById(R.id.schedule_days_list);
		int space = (int) getResources().getDimension(R.dimen.schedule_list_item_divider);
		list.addItemDecoration(new OZItemDecoration(space));
		scheduleLayoutManager = new OZHorizontalLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		list.setLayoutManager(scheduleLayoutManager);

		if (scheduleFilterAdapter == null) {
			scheduleFilterAdapter = new OZScheduleDayFilterAdapter(getActivity().getApplicationContext(), OZUtils.colorStringToColor(channel.getBrandColor()), this);
		}
		list.setAdapter(scheduleFilterAdapter);
		scheduleFilterAdapter.setLayoutManager(scheduleLayoutManager);
		scheduleFab = (FloatingActionButton) contentView.findViewById(R.id.schedule_fab);
		scheduleFab.setOnTouchListener(new OZFloatingActionButtonOnTouchListener(this));

		scheduleDaysViewHeight = (int) getResources().getDimension(R.dimen.schedule_day_height);
		scheduleFilter = contentView.findViewById(R.id.schedule_filter);
		// The strip starts hidden, pushed down by its own height.
		scheduleFilter.setTranslationY(scheduleDaysViewHeight);
		// The listener stays on the view's property animator, so onAnimationEnd fires after every
		// later show and hide.
		scheduleFilter.animate().setListener(new OZScheduleFilterAnimationListener());

		// Tapping the dark shade behind the open strip closes it.
		aQuery.id(R.id.content_shader);
		aQuery.clicked(new OZShaderOnClickListener());
	}

	/**
	 * Fades the shade, slides the strip out over 200 ms, clears the picked day and gives paging
	 * back to the host activity.
	 */
	public void hideScheduleDaysView() {
		OZUtils.fadeShaderOut(getActivity(), aQuery, OZUtils.makeDarkColor(color));
		scheduleFilter.animate().translationY(scheduleDaysViewHeight).setDuration(200);
		scheduleFilterAdapter.resetSelectedDay();
		notifyIsFilteringChanged(false);
	}

	/**
	 * The host must be an OZChannelActivity; paging there is disabled while the strip is open.
	 */
	private void notifyIsFilteringChanged(boolean isFiltering) {
		((OZChannelActivity) getActivity()).setPagingDisabled(isFiltering);
	}

	private void onRefreshComplete() {
		swipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * Maps the first visible card to a strip index: its header id is read as a yyyyMMdd number,
	 * reprinted as yyyy-MM-dd and matched against scheduleDays. A failed parse or no match selects
	 * day 0; a header id of -1 leaves the strip as it is.
	 */
	private void scrollDayViewToCurrentDay() {
		int position = layoutManager.findFirstVisibleItemPosition();
		long headerId = listAdapter.getHeaderId(position);
		int day = 0;
		if (headerId != -1) {
			try {
				LocalDate d = org.joda.time.format.DateTimeFormat.forPattern("yyyyMMdd").parseLocalDate(String.valueOf(headerId));
				String s = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd").print(d);
				for (int i = 0; i < scheduleDays.size(); i++) {
					if (scheduleDays.get(i).equals(s)) {
						day = i;
						break;
					}
				}
			} catch (IllegalArgumentException e) {
				e.getMessage();
			}
			scheduleFilterAdapter.updateSelectedDay(day);
			scrollDayViewToSelectedPosition();
		}
	}

	/**
	 * Does nothing if the selected day is already visible; otherwise scrolls so up to two more
	 * days show past it. With 10 days, selection 5 and last visible 3, diff is 9 - 5 = 4, so it
	 * scrolls to 7; selection 8 gives diff 1 and scrolls to 9. Going back, selection 4 scrolls to
	 * 2 and selection 1 scrolls to 0.
	 */
	private void scrollDayViewToSelectedPosition() {
		int currentPosition = scheduleFilterAdapter.getCurrentPosition();
		int firstVisiblePosition = scheduleLayoutManager.findFirstVisibleItemPosition();
		int lastVisiblePosition = scheduleLayoutManager.findLastVisibleItemPosition();
		if (currentPosition <= lastVisiblePosition && currentPosition >= firstVisiblePosition) {
			return;
		}

		if (currentPosition > lastVisiblePosition) {
			int diff = scheduleFilterAdapter.getCount()-1 - currentPosition;
			if (diff <= 2) {
				scheduleLayoutManager.scrollToPosition(scheduleFilterAdapter.getCurrentPosition() + diff);
			} else {
				scheduleLayoutManager.scrollToPosition(scheduleFilterAdapter.getCurrentPosition() + 2);
			}
		} else {
			if (currentPosition > 2) {
				scheduleLayoutManager.scrollToPosition(scheduleFilterAdapter.getCurrentPosition() - 2);
			} else {
				scheduleLayoutManager.scrollToPosition(scheduleFilterAdapter.getCurrentPosition() - currentPosition);
			}

		}
	}

	/**
	 * The selection is synced to the visible card before the strip slides in.
	 */
	private void showScheduleDaysView() {
		scrollDayViewToCurrentDay();
		OZUtils.fadeShaderIn(getActivity(), aQuery, OZUtils.makeDarkColor(color));
		scheduleFilter.animate().translationY(0).setDuration(200);
		notifyIsFilteringChanged(true);
	}

	/**
	 * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the replaced task's
	 * results never reach the list.
	 */
	private void startInitialTask(boolean refreshing) {
		if (initialTask != null) {
			initialTask.cancel(true);
		}
		initialTask = new OZScheduleTask(refreshing, this);
		initialTask.execute();
	}

	/**
	 * Only a running task is cancelled; a pending or finished one is simply replaced.
	 */
	private void startLoadMoreDaysTask(int direction) {
		if (loadMoreDaysTask != null && loadMoreDaysTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			loadMoreDaysTask.cancel(true);
		}
		loadMoreDaysTask = new OZLoadMoreDaysTask(direction, this);
		loadMoreDaysTask.execute();
	}

	private void toggleScheduleDaysView() {
		if (scheduleFilter.getTranslationY() != 0) {
			showScheduleDaysView();
		} else {
			hideScheduleDaysView();
		}
	}

	public OZChannelScheduleListView() {
	}

	/**
	 * Returns the index just before the first section that has slots: for sections [empty, empty,
	 * A, B] it returns 1. It returns -1 both when the first section already has slots and when
	 * none do. Each section's slot list must be non-null here.
	 */
	public int findPreviousDayPos(ArrayList<SlotSection> slotSection) {
		for (int i = 0; i < slotSection.size(); i++) {
			if (slotSection.get(i).getSlots().size() != 0) {
				return i - 1;
			}
		}

		return -1;
	}

	public OZChannelScheduleListView(Channel channel) {
		this.channel = channel;
	}

	/**
	 * Order matters: the strip layout must be added to the base layout before initScheduleFilter
	 * looks up its views, and channel must be restored before the brand color and adapters use it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.recycler_cards_list, container, false);
		swipeRefreshLayout = (SwipeRefreshLayout) contentView.findViewById(R.id.swipe_container);
		swipeRefreshLayout.setOnRefreshListener(this);
		// Moves the pull-to-refresh spinner so it can appear over the translated list.
		swipeRefreshLayout.setProgressViewOffset(true, 0, 500);
		recyclerView = (OZRecyclerView) contentView.findViewById(R.id.recycler_list);

		layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);

		final RelativeLayout mainLayout = (RelativeLayout) contentView.findViewById(R.id.oz_base);
		View in = LayoutInflater.from(getActivity()).inflate(R.layout.schedule_filter, mainLayout, false);
		mainLayout.addView(in);

		aQuery = new AQuery(contentView);
		headerViewHeight = OZUtils.getNavigationHeaderHeight(getActivity());

		if (savedInstanceState != null) {
			if (channel == null) {
				channel = savedInstanceState.getParcelable("CHANNEL");
			}
		}

		if (channel != null) {
			color = OZUtils.colorStringToColor(channel.getBrandColor());
		}

		initScheduleFilter();

		recyclerView.initNavigation(getActivity());
		// The adapter outlives a recreated view, so existing cards stay and onResume does not
		// reload while it holds data.
		if (listAdapter == null) {
			listAdapter = new OZScheduleAdapter(getActivity().getApplicationContext(), channel);
		}
		recyclerView.setAdapter(listAdapter);
		// Sticky headers come from the adapter's header ids, the same ids
		// scrollDayViewToCurrentDay parses as dates.
		recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(listAdapter));
		View footerLayout = inflater.inflate(R.layout.gray_list_footer, recyclerView, false);
		recyclerView.addFooterView(footerLayout);

		return contentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the touch listener so the button no longer refers to this fragment.
		scheduleFab.setOnTouchListener(null);
	}

	/**
	 * Reloads with refreshing set, so the swipe spinner is the one that stops instead of the
	 * full-screen preloader.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(OZRefreshSubscribedChannelEvent event) {
		channel = event.getChannel();
		listAdapter.updateChannel(channel);
		startInitialTask(true);
	}

	/**
	 * Only closes the strip when it is fully shown.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(OZHideFloatingMenuEvent event) {
		if (scheduleFilter.getTranslationY() == 0) {
			hideScheduleDaysView();
		}
	}

	/**
	 * The event's slot list holds the previous now-playing slot at index 0 and the new one at
	 * index 1; both get this channel before the adapter swaps them.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(OZUpdateNowPlayingEvent event) {
		final Slot previousNowPlayingSlot = (Slot) event.getSlots().get(0);
		final Slot updatedSlot = (Slot) event.getSlots().get(1);
		updatedSlot.setChannel(channel);
		previousNowPlayingSlot.setChannel(channel);
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listAdapter.updateNowPlayingSlot(previousNowPlayingSlot, updatedSlot);
			}
		});
	}

	/**
	 * A direction of 0 or more asks for the next day, a negative one for the previous day.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(OZUpdateScheduleListEvent event) {
		startLoadMoreDaysTask(event.getDirection());
	}

	/**
	 * Without a network a toast is shown and the spinner stops at once, so no load starts.
	 */
	@Override
	public void onRefresh() {
		if (OZNetworkMonitor.isConnected(getActivity())) {
			startInitialTask(true);
		} else {
			Toast.makeText(getActivity(), getActivity().getApplicationContext().getString(R.string.no_network_available), Toast.LENGTH_SHORT).show();
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Loads only when the adapter is empty and a channel is known; otherwise existing cards stay.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (listAdapter.getCount() == 0 && channel != null) {
			startInitialTask(false);
		}
		if (recyclerView != null) {
			recyclerView.showHeader(0);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Read back under the same key in onCreateView when the fragment is recreated.
		outState.putParcelable("CHANNEL", channel);
		super.onSaveInstanceState(outState);
	}

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEvent(OZRefreshListEvent event) {
		// The sticky event stays for the other list; this fragment takes each one once.
		if (event == handledRefresh) return;
		handledRefresh = event;
		// The reload needs a view and an earlier load that has finished; before the first load
		// starts, the event is marked handled and nothing else happens.
		if (recyclerView != null && initialTask != null && initialTask.getStatus() != AsyncTask.Status.RUNNING) {
			startInitialTask(true);
		}
	}

	/**
	 * position is an index into slotSections and scheduleDays; the strip closes before the list is
	 * rebuilt around that day.
	 */
	public void selectScheduleDay(int position) {
		hideScheduleDaysView();
		OZScheduleDayTask task = new OZScheduleDayTask(position, this);
		task.execute();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Shrinks the button to 0.9 on press and back on release, toggling the strip on release;
	 * returning false lets other handlers still see the event.
	 */
	private static class OZFloatingActionButtonOnTouchListener implements View.OnTouchListener {
		private OZChannelScheduleListView fragment;
		int duration = 200;

		public OZFloatingActionButtonOnTouchListener(OZChannelScheduleListView fragment) {
			mRef = new WeakReference<>(fragment);
			this.fragment = mRef.get();
		}

		private WeakReference<OZChannelScheduleListView> mRef;

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				OZUtils.scaleView(view, 1f, 0.9f, duration);
			} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				OZUtils.scaleView(view, 0.9f, 1f, duration);
				fragment.toggleScheduleDaysView();
			}
			return false;
		}
	}

	/**
	 * Replaces the list with just the picked day and, when there is one, the day before.
	 * onPreExecute copies each section's date and link into new sections without slots, so after
	 * this task only those two days count as loaded and load-more starts from their edges.
	 */
	private static class OZScheduleDayTask extends AsyncTask<Boolean, Void, Boolean> {
		private int selectedPosition;
		private Slots selectedDaySlots;
		private Slots previousDaySlots;
		private ArrayList<SlotSection> newSlotSections = new ArrayList<>();
		private OZChannelScheduleListView fragment;
		private View preloadIcon;
		private AnimationDrawable preloadAnimation;
		private RelativeLayout empty;

		public OZScheduleDayTask(int position, OZChannelScheduleListView fragment) {
			mRef = new WeakReference<>(fragment);
			this.fragment = mRef.get();
			selectedPosition = position;
		}

		private WeakReference<OZChannelScheduleListView> mRef;

		@Override
		protected void onPreExecute() {
			empty = (RelativeLayout) fragment.contentView.findViewById(R.id.cards_empty);
			empty.setVisibility(View.VISIBLE);

			preloadIcon = fragment.contentView.findViewById(R.id.info_loading_indicator);
			preloadIcon.setBackgroundResource(R.drawable.preloader_animation_dark);
			preloadIcon.setVisibility(View.VISIBLE);
			preloadAnimation = (AnimationDrawable) preloadIcon.getBackground();
			preloadAnimation.start();

			fragment.recyclerView.setVisibility(View.GONE);
			// The list is hidden behind the loader while the new days are fetched.
			fragment.layoutManager.scrollToPosition(1);

			for (int i = 0; i < fragment.slotSections.size(); i++) {
				SlotSection slotSection = new SlotSection();
				slotSection.setDate(fragment.slotSections.get(i).getDate());
				slotSection.setLink(fragment.slotSections.get(i).getLink());
				newSlotSections.add(slotSection);
			}
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			// Runs off the main thread; selectedPosition must be a valid index into slotSections.
			selectedDaySlots = OZAPI2.getSlotsUsingUrl(fragment.slotSections.get(selectedPosition).getLink());
			if (selectedPosition != 0) { // do not get previous day if it's FIRST day
				previousDaySlots = OZAPI2.getSlotsUsingUrl(fragment.slotSections.get(selectedPosition - 1).getLink());
			}
			// Success depends only on the picked day; a missing previous day leaves
			// previousDaySlots null.
			return selectedDaySlots != null;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			if (aBoolean) {
				// Previous day's slots go in first so the list stays in date order.
				newSlotSections.get(selectedPosition).setSlots(selectedDaySlots.getSlots());
				fragment.slotSections = newSlotSections;
				ArrayList<Slot> selectedAndPreviousDaySlots = new ArrayList<>();
				if (previousDaySlots != null) { // inject previous Slots if we have them
					selectedAndPreviousDaySlots.addAll(previousDaySlots.getSlots());
					newSlotSections.get(selectedPosition - 1).setSlots(previousDaySlots.getSlots());
				}
				selectedAndPreviousDaySlots.addAll(selectedDaySlots.getSlots());
				fragment.listAdapter.loadData(selectedAndPreviousDaySlots);
				// The scroll listener starts over so loading more works from the new edges.
				fragment.scrollListener.reset();

				if (previousDaySlots == null || previousDaySlots.getSlots().size() == 0) { // no previous slots, show header
					// Passes the backward direction, as the load-more task does when it finds no
					// earlier day.
					fragment.scrollListener.setEndOfSchedule(-1);
					if (fragment.recyclerView.headerIsHidden()) {
						fragment.layoutManager.scrollToPosition(1); // +1 to scroll past scheduleDayView
					}
					if (fragment.recyclerView.getTranslationY() != 0) {
						fragment.recyclerView.setTranslationY(0);
					}
				} else { // yes slots,  we're showing cards, hide header
					if (fragment.recyclerView.getTranslationY() == 0 && fragment.recyclerView.headerIsShown()) {
						fragment.recyclerView.setTranslationY(fragment.headerViewHeight);
					}
					// Scrolls past the previous day's cards to the picked day's first card: with
					// 12 previous slots it scrolls to item 13 at the top.
					fragment.layoutManager.scrollToPositionWithOffset(previousDaySlots.getSlots().size() + 1, 0);
				}
			}
			// Runs whether or not the fetch worked, so the loader is removed and the list shown
			// again either way.
			empty.setVisibility(View.GONE);
			preloadIcon.setVisibility(View.GONE);
			fragment.recyclerView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Once a hide has finished, the strip is scrolled while off screen so the current day is in
	 * view when it opens next.
	 */
	private class OZScheduleFilterAnimationListener implements Animator.AnimatorListener {
		@Override
		public void onAnimationStart(Animator animator) {

		}

		@Override
		public void onAnimationEnd(Animator animator) {
			if (scheduleFilter.getTranslationY() != 0) { // schedule days are hidden, scroll to selected position
				scheduleFilter.clearAnimation();
				scrollDayViewToSelectedPosition();
			}
		}

		@Override
		public void onAnimationCancel(Animator animator) {

		}

		@Override
		public void onAnimationRepeat(Animator animator) {

		}
	}

	/**
	 * Adds the divider width to the right of each day in the strip.
	 */
	public class OZItemDecoration extends RecyclerView.ItemDecoration {
		private int space;

		public OZItemDecoration(int space) {
			this.space = space;
		}
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			outRect.right = space;
		}
	}

	private class OZShaderOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			hideScheduleDaysView();
		}
	}

	/**
	 * Fetches the day just past the loaded range in the given direction and adds its slots to the
	 * end or start of the list. Setting those slots on the section widens the range, so the next
	 * call moves one day further; finding nothing marks the end for that direction.
	 */
	private static class OZLoadMoreDaysTask extends AsyncTask<Boolean, Void, Boolean> {
		private int direction;
		private SlotSection slotSection;
		private OZChannelScheduleListView fragment;
		private Slots slots;

		public OZLoadMoreDaysTask(int direction, OZChannelScheduleListView fragment) {
			this.direction = direction;
			mRef = new WeakReference<>(fragment);
			this.fragment = mRef.get();
		}

		private WeakReference<OZChannelScheduleListView> mRef;

		/**
		 * Returns the index after the last section with slots: [A, B, empty] gives 2. A filled
		 * last section gives size, which onPreExecute treats as no next day; all empty gives -1.
		 */
		public int findNextDayPos(ArrayList<SlotSection> slotSection) {
			for (int i = slotSection.size() - 1; i >= 0; i--) {
				if (slotSection.get(i).getSlots().size() != 0) {
					return i + 1;
				}
			}
			return -1;
		}

		@Override
		protected void onPreExecute() {
			if (direction >= 0) { // we're going forward
				int nextDayPos = findNextDayPos(fragment.slotSections);
				if (nextDayPos != -1 && nextDayPos != fragment.slotSections.size()) { // don't do any more checks we're on the last day
					slotSection = fragment.slotSections.get(nextDayPos);
				}
			} else { // we're going backwards
				int previousDayPos = fragment.findPreviousDayPos(fragment.slotSections);
				if (previousDayPos != -1) {
					slotSection = fragment.slotSections.get(previousDayPos);
				}
			}
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			if (slotSection != null) {
				slots = OZAPI2.getSlotsUsingUrl(slotSection.getLink());
			}
			// The flag is not used; onPostExecute goes by slots instead.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			// slots stays null when no section was picked, so that also ends the schedule in this
			// direction.
			if (slots != null && slots.getSlots().size() != 0) {
				if (direction >= 0) {
					fragment.listAdapter.updateNextData(slots);
				} else {
					fragment.listAdapter.updatePrevData(slots);
				}
				// Marks the section as loaded so findNextDayPos and findPreviousDayPos move past
				// it.
				slotSection.setSlots(slots.getSlots());
			} else {
				fragment.scrollListener.setEndOfSchedule(direction);
			}
		}
	}

	/**
	 * First load or full reload of the schedule. A schedule of type "schedule" comes as day
	 * sections and gets the strip and day paging; any other type is a flat slot list loaded
	 * straight into the adapter.
	 */
	private static class OZScheduleTask extends AsyncTask<Boolean, Void, Boolean> {
		OZChannelScheduleListView fragment;
		/**
		 * True for pull-to-refresh and bus reloads: no full-screen preloader, and the swipe
		 * spinner is stopped at the end; false shows the preloader and hides it.
		 */
		private boolean refreshing = false;
		private Schedule schedule;
		private View preloadIcon;
		private AnimationDrawable preloadAnimation;
		private ArrayList<Slot> previousDaySlots = new ArrayList<>();
		private ArrayList<SlotSection> slotSections;
		private RelativeLayout empty;
		private RelativeLayout errorLayout;

		public OZScheduleTask(boolean refresh, OZChannelScheduleListView fragment) {
			refreshing = refresh;
			mRef = new WeakReference<>(fragment);
			this.fragment = mRef.get();
		}

		private WeakReference<OZChannelScheduleListView> mRef;

		/**
		 * With todayPosition 5 the strip scrolls to 3, showing two earlier days; 2 or less scrolls
		 * to 0.
		 */
		private void scrollDayViewToStartPosition() {
			if (fragment.todayPosition - 2 > 0) { // scroll to 2 days behind and display day tabs first
				fragment.scheduleLayoutManager.scrollToPosition(fragment.todayPosition - 2);
			} else {
				fragment.scheduleLayoutManager.scrollToPosition(0);
			}
		}

		/**
		 * Replaces any old scroll listener so only one drives loading more days. Builds
		 * scheduleDays and todayPosition from every section, concatenates the slots of each filled
		 * section, and stops searching at the first now-playing slot found.
		 */
		private void showLinearSchedule(ArrayList<Slot> previousSlots) {
			if (fragment.scrollListener != null) {
				fragment.recyclerView.removeOnScrollListener(fragment.scrollListener);
			}
			fragment.scrollListener = new OZScheduleScrollListener(fragment.layoutManager);
			fragment.recyclerView.addOnScrollListener(fragment.scrollListener);
			fragment.recyclerView.setHasSectionHeaders(true);

			fragment.scheduleFilter.setVisibility(View.VISIBLE);

			if (fragment.slotSections != null) {
				fragment.scheduleDays = new ArrayList<>();
				ArrayList<Slot> selectSlots = new ArrayList<>();
				org.joda.time.format.DateTimeFormatter dayFormat = org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-dd");
				int nowPlayingPosition = -1;
				for (int i = 0; i < fragment.slotSections.size(); i++) {
					fragment.scheduleDays.add(fragment.slotSections.get(i).getDate());

					try {
						LocalDate d = dayFormat.parseLocalDate(fragment.slotSections.get(i).getDate());
						boolean today = OZUtils.isToday(d);
						if (today) {
							fragment.todayPosition = i;
						}

					} catch (IllegalArgumentException e) {
						e.getMessage();
					}

					if (fragment.slotSections.get(i).getSlots() != null && fragment.slotSections.get(i).getSlots().size() != 0) {
						selectSlots.addAll(fragment.slotSections.get(i).getSlots());
						// find if its currentDay & get NowPlaying position so we can scroll to it
						if (nowPlayingPosition == -1) { // find nowPlaying Slot if we haven't already
							ArrayList<Slot> slots = fragment.slotSections.get(i).getSlots();
							for (int j = 0; j < slots.size(); j++) {
								if (slots.get(j).getMeta().isNowPlaying()) {
									nowPlayingPosition = j;
									break;
								}
							}
						}
					}
				}

				// prepend previousDaySlots, if we have any
				if (previousSlots.size() != 0) {
					// The day before the first filled section goes at the top, which shifts every
					// card index by its size.
					selectSlots.addAll(0, previousSlots);
				}

				fragment.listAdapter.loadData(selectSlots);
				fragment.recyclerView.animate().translationY(fragment.headerViewHeight);
				// With 8 earlier slots and now playing at index 3, this gets 11 and scrolls to
				// item 12.
				scrollToNowPlayingSlot(nowPlayingPosition + previousSlots.size());
				fragment.scheduleFilterAdapter.loadData(fragment.scheduleDays);
				fragment.scheduleFilterAdapter.setCurrentPosition(fragment.todayPosition);
				scrollDayViewToStartPosition();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			empty = (RelativeLayout) fragment.contentView.findViewById(R.id.cards_empty);
			errorLayout = (RelativeLayout) fragment.contentView.findViewById(R.id.loading_error_layout);

			// An earlier error view is cleared on every run.
			errorLayout.setVisibility(View.GONE);

			if (!refreshing) {
				empty.setVisibility(View.VISIBLE);
				preloadIcon = fragment.contentView.findViewById(R.id.info_loading_indicator);
				preloadIcon.setBackgroundResource(R.drawable.preloader_animation_dark);
				preloadIcon.setVisibility(View.VISIBLE);
				preloadAnimation = (AnimationDrawable) preloadIcon.getBackground();
				preloadAnimation.start();
			}
		}

		/**
		 * Sectioned schedules are empty when they have no sections, others when they have no
		 * slots; schedule must be non-null.
		 */
		public boolean scheduleIsEmpty() {
			if (schedule.getType() != null && schedule.getType().equals("schedule")) {
				return schedule.getSlotSections() == null || schedule.getSlotSections().size() <= 0;
			} else {
				return schedule.getSlots() == null || schedule.getSlots().size() <= 0;
			}
		}

		public void scrollToNowPlayingSlot(int position) {
			// The offset leaves room for the sticky day header above the now-playing card.
			int headerHeight = (int) fragment.getResources().getDimension(R.dimen.card_header_height);

			fragment.layoutManager.scrollToPositionWithOffset(position + 1, headerHeight); // + 1 for schedule day filter on startup
		}

		/**
		 * Fetches the schedule from the channel's schedule link and, for a sectioned schedule, the
		 * slots of the day before the first filled section. Returns true whenever a schedule came
		 * back, even an empty one.
		 */
		@Override
		protected Boolean doInBackground(Boolean... params) {
			if (fragment.channel != null) {
				schedule = OZAPI2.getScheduleUsingUrl(fragment.channel.getLinks().getSchedule());
			}
			if (schedule != null && schedule.getType() != null && schedule.getType().equals("schedule") && schedule.getSlotSections() != null) {
				slotSections = schedule.getSlotSections();
				// always get previous date slots if we have them
				previousDaySlots = new ArrayList<>();
				int previousDayPosition = fragment.findPreviousDayPos(slotSections);
				if (previousDayPosition != -1) {
					previousDaySlots = OZAPI2.getSlotsUsingUrl(slotSections.get(previousDayPosition).getLink()).getSlots();
				}
			}
			return schedule != null;
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			// Views and resources are only touched while the fragment is still attached.
			if (schedule != null && fragment.isAdded()) {
				if (aBoolean) {
					fragment.listAdapter.setScheduleType(schedule.getType());
					if (schedule.getType() != null && schedule.getType().equals("schedule")) {
						// Pull-to-refresh is turned off for the sectioned type.
						fragment.swipeRefreshLayout.setEnabled(false);
						if (slotSections != null) {
							fragment.slotSections = slotSections;
						}
						showLinearSchedule(previousDaySlots);
					} else {
						fragment.listAdapter.loadData(schedule.getSlots());
					}
					if (refreshing) {
						fragment.listAdapter.notifyDataSetChanged();
						fragment.onRefreshComplete();
					} else {
						preloadAnimation.stop();
						preloadIcon.setVisibility(View.GONE);
					}
				}
			}
			// Runs after the success path too: a missing or empty schedule shows the error view,
			// reports any API error and stops whichever loader this run started.
			if (schedule == null || scheduleIsEmpty()) {
				if (schedule != null && schedule.getError() != null && fragment.isAdded()) {
					OZUtils.handleError(fragment.contentView, schedule.getError(), fragment.getActivity(), "Stream");
				}
				errorLayout.setVisibility(View.VISIBLE);
				if (refreshing) {
					fragment.onRefreshComplete();
				} else {
					preloadAnimation.stop();
					preloadIcon.setVisibility(View.GONE);
				}
				// hide upcoming slot from channel until we get schedule
				if (fragment.isAdded()) {
					((OZChannelActivity) fragment.getActivity()).hideUpcoming();
				}
			} else {
				// Data arrived, so the empty container holding the loader is hidden.
				empty.setVisibility(View.GONE);
			}
		}
	}
}
