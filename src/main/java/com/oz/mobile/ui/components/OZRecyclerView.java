/*
 * A RecyclerView that wraps the adapter given to setAdapter in a fixed inner adapter, which shows
 * header views, then that adapter's items, then footer views, and that slides an activity's header
 * bar in and out as the list is dragged. The inner adapter is installed once in init. setAdapter
 * only swaps the wrapped adapter and registers an observer that forwards its change notifications,
 * shifted past the headers. Header view types count up from Integer.MIN_VALUE and footer types
 * count down from Integer.MAX_VALUE, so they stay apart from the wrapped adapter's types.
 * initNavigation must run before the header features work; after it, onScrollChanged and
 * onUpOrCancelMotionEvent drive showHeader and hideHeader, and touch input is passed on only in
 * portrait.
 */
package com.oz.mobile.ui.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import com.oz.eon.R;
import com.oz.mobile.observablescrollview.ObservableRecyclerView;
import com.oz.mobile.observablescrollview.ObservableScrollViewCallbacks;
import com.oz.mobile.observablescrollview.ScrollState;
import com.oz.mobile.observablescrollview.ScrollUtils;
import com.oz.mobile.util.OZUtils;

import java.util.ArrayList;

public class OZRecyclerView extends ObservableRecyclerView implements ObservableScrollViewCallbacks {

	// Header scroll support
	private View headerView;
	/**
	 * Header height from OZUtils. The header counts as hidden at a translationY of minus this
	 * value, and with section headers the list is pushed down by this amount.
	 */
	private int headerHeight;
	/**
	 * Scroll position at which the current drag began moving the header. onScrollChanged measures
	 * the header offset from it, and onUpOrCancelMotionEvent resets it to 0.
	 */
	private int baseTranslationY;

	/**
	 * When true, showHeader and hideHeader also translate this list, and onScrollChanged moves the
	 * header only while the list sits between its two rest positions.
	 */
	private boolean hasSectionHeaders;
	
	/**
	 * Set only in initNavigation. showHeader and onScrollChanged read it, so they need
	 * initNavigation to have run first.
	 */
	private LinearLayoutManager layoutManager;

	// List loading indicator
	private View listLoadingIndicator;

	// Custom header / footer support
	private RecyclerView.Adapter mOuterAdapter;

	/**
	 * Pool installed in init, so setRecyclerPoolSize caps recycled holders per view type in a pool
	 * this view owns.
	 */
	private final RecyclerView.RecycledViewPool mRecycledViewPool = new RecyclerView.RecycledViewPool() {};

	public OZRecyclerView(Context context) {
		super(context);
		init();
	}

	public OZRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OZRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/*
		Touch handling is only allowed in portrait mode and never for ACTION_SCROLL events
	 */
	private boolean allowScrolling(MotionEvent event) {
		return event.getAction() != MotionEvent.ACTION_SCROLL
				&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	private void init() {
		// No wrapped adapter exists yet during construction, so the inner count is 0 and this sets
		// no caps; the observer's onChanged repeats the call once items exist.
		setRecyclerPoolSize(2);
		setRecycledViewPool(mRecycledViewPool);

		// The inner adapter is the only adapter ever handed to RecyclerView itself, because the
		// overridden setAdapter never calls super, so it must be set here.
		super.setAdapter(mInnerAdapter);
	}
	
	/**
	 * Header views in display order; index i is shown at inner position i with view type
	 * Integer.MIN_VALUE + i.
	 */
	private final ArrayList<View> mHeaderViews = new ArrayList<View>();
	/**
	 * Footer views in display order after the wrapped items; index i gets view type
	 * Integer.MAX_VALUE - i.
	 */
	private final ArrayList<View> mFooterViews = new ArrayList<View>();

	/**
	 * Forwards changes in mOuterAdapter to the inner adapter, its positions moved past the headers.
	 */
	private RecyclerView.AdapterDataObserver mOuterAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
		@Override
		public void onChanged() {
			// Pool caps are refreshed from the current item types before the full rebind.
			setRecyclerPoolSize(2);
			mInnerAdapter.notifyDataSetChanged();
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount) {
			// Wrapped positions sit after the headers. For example, with 2 headers a change at
			// wrapped position 0 is reported at inner position 2.
			mInnerAdapter.notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount);
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			mInnerAdapter.notifyItemRangeInserted(positionStart + mHeaderViews.size(), itemCount);
		}

		@Override
		public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
			for(int i= 0; i<itemCount; i++) {
				mInnerAdapter.notifyItemMoved(fromPosition + mHeaderViews.size(), toPosition + mHeaderViews.size());
			}
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			mInnerAdapter.notifyItemRangeRemoved(positionStart + mHeaderViews.size(), itemCount);
		}
	};

	/**
	 * Holder for header and footer views. Its type tells the inner adapter to skip binding and to
	 * keep lifecycle callbacks away from the wrapped adapter.
	 */
	private static class InnerHeaderFooterViewHolder extends RecyclerView.ViewHolder {

		public InnerHeaderFooterViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * The adapter the RecyclerView actually shows: headers, the wrapped adapter's items, then
	 * footers. It shows nothing at all while no adapter is wrapped.
	 */
	private final RecyclerView.Adapter mInnerAdapter = new RecyclerView.Adapter() {

		private RecyclerView.ViewHolder createInnerViewHolderByType(int viewType) {

			RecyclerView.ViewHolder vh = null;

			// Reverses the type encoding of getItemViewType. With 2 headers and 3 footers, types
			// MIN_VALUE and MIN_VALUE+1 map to headers 0 and 1, and types MAX_VALUE-2 to MAX_VALUE
			// map to footers 2 to 0. Any other type yields null and goes to the wrapped adapter,
			// so that adapter's own types must stay outside these ranges.
			if (viewType < Integer.MIN_VALUE + mHeaderViews.size()) {
				vh = new InnerHeaderFooterViewHolder(mHeaderViews.get(viewType - Integer.MIN_VALUE));
			} else if (viewType > Integer.MAX_VALUE - mFooterViews.size()) {
				vh = new InnerHeaderFooterViewHolder(mFooterViews.get(Integer.MAX_VALUE - viewType));
			}
			return vh;
		}

		@Override
		public long getItemId(int position) {
			if (mOuterAdapter != null) {
				return mOuterAdapter.getItemId(position);
			}
			return super.getItemId(position);
		}

		@Override
		public int getItemCount() {
			if (mOuterAdapter != null) {
				// Example: 1 header, 10 wrapped items and 1 footer give 12 positions. Headers and
				// footers are not counted when no adapter is wrapped.
				return mHeaderViews.size() + mFooterViews.size() + mOuterAdapter.getItemCount();
			} else {
				return 0;
			}
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (mOuterAdapter != null) {
				// Header and footer views are supplied ready-made, so there is nothing to bind.
				if (holder instanceof InnerHeaderFooterViewHolder) {
					return;
				}
			    if (position < mHeaderViews.size()) {
					return;
				}
				// Shifts the position to the wrapped adapter's index. Positions beyond its count
				// are footers and are left unbound.
				int adjPosition = position - mHeaderViews.size();
				int adapterCount = mOuterAdapter.getItemCount();
				if (adjPosition < adapterCount) {
					mOuterAdapter.onBindViewHolder(holder, adjPosition);
				}
			}

		}

		@Override
		public int getItemViewType(int position) {
			if (mOuterAdapter != null) {
				int numHeaders = mHeaderViews.size();
				if (position < numHeaders) {
					// Position 0 gets Integer.MIN_VALUE, position 1 gets MIN_VALUE+1, and so on.
					return Integer.MIN_VALUE + position; // Header at start
				}
				int adj = position - numHeaders;
				int adapterCount = mOuterAdapter.getItemCount();
				if (adj < adapterCount) {
					return mOuterAdapter.getItemViewType(adj);
				} else {
					// Example: with 1 header, 10 items and 1 footer, position 11 gives adj 10,
					// footer index 0 and type Integer.MAX_VALUE.
					int adjFooterPosition = adj - adapterCount;
					if (adjFooterPosition < mFooterViews.size()) {
						return Integer.MAX_VALUE - adjFooterPosition;  // Footer at end
					}
				}
			}
			// Reached only when no adapter is wrapped or the position lies past the footers.
			return super.getItemViewType(position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			// Header and footer types are resolved first. Other types are created by the wrapped
			// adapter, and null is returned if none is set.
			RecyclerView.ViewHolder vh = createInnerViewHolderByType(viewType);
			if (vh == null) {
				if (mOuterAdapter != null) {
					vh = mOuterAdapter.onCreateViewHolder(parent, viewType);
				}
			}
			return vh;

		}

		@Override
		public void setHasStableIds(boolean hasStableIds) {
			super.setHasStableIds(hasStableIds);
		}

		@Override
		public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
			if (mOuterAdapter != null) {
				// Header and footer holders do not belong to the wrapped adapter, so its lifecycle
				// callbacks are never called with them.
				if (holder instanceof InnerHeaderFooterViewHolder) {
					return;
				}
				mOuterAdapter.onViewAttachedToWindow(holder);
			}
		}

		@Override
		public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
			if (mOuterAdapter != null) {
				if (holder instanceof InnerHeaderFooterViewHolder) {
					return;
				}
				mOuterAdapter.onViewDetachedFromWindow(holder);
			}
		}

		@Override
		public void onViewRecycled(RecyclerView.ViewHolder holder) {
			if (mOuterAdapter != null) {
				if (holder instanceof InnerHeaderFooterViewHolder) {
					return;
				}

				mOuterAdapter.onViewRecycled(holder);
			}
		}

		@Override
		public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
			super.registerAdapterDataObserver(observer);

		}

		@Override
		public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
			super.unregisterAdapterDataObserver(observer);

		}

	};

	public void addHeaderView(View view) {
		// The same view is never added twice. Each add triggers a full rebind, because every
		// position after the new header shifts.
		if(!mHeaderViews.contains(view)) {
			mHeaderViews.add(view);
			mInnerAdapter.notifyDataSetChanged();
		}
	}

	public boolean removeHeaderView(View view) {
		// Returns whether the view was present; the full rebind is requested even when it was not.
		boolean result = mHeaderViews.remove(view);
		mInnerAdapter.notifyDataSetChanged();
		return result;
	}

	public int getHeaderViewsCount() {
		return mHeaderViews.size();
	}

	public void addFooterView(View view) {
		if(!mFooterViews.contains(view)) {
			mFooterViews.add(view);
			mInnerAdapter.notifyDataSetChanged();
		}
	}

	public boolean removeFooterView(View view) {
		boolean result = mFooterViews.remove(view);
		mInnerAdapter.notifyDataSetChanged();
		return result;
	}

	public int getFooterViewsCount() {
		return mFooterViews.size();
	}

	public void addLoadingIndicatorFooter(Context context) {
		// Inflated against this view to get its layout params, but not attached; addFooterView
		// adds it.
		listLoadingIndicator = LayoutInflater.from(context).inflate(R.layout.list_loading_indicator, this, false);
		View loadingIndicator = listLoadingIndicator.findViewById(R.id.list_loading_indicator);
		loadingIndicator.setBackgroundResource(R.drawable.preloader_animation_dark);
		// The cast requires the preloader background to be an AnimationDrawable. Its frame
		// animation is started here, before the footer is added.
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingIndicator.getBackground();
		animationDrawable.start();
		// Each call inflates a new footer; listLoadingIndicator keeps only the latest one, which
		// is the one showLoadingIndicator and hideLoadingIndicator act on.
		addFooterView(listLoadingIndicator);
	}

	@Override
	public void setAdapter(RecyclerView.Adapter adapter) {
		// Stops the old adapter's changes from reaching the inner adapter.
		if (mOuterAdapter != null) {
			mOuterAdapter.unregisterAdapterDataObserver(mOuterAdapterDataObserver);
		}
		mOuterAdapter = adapter;
		if (adapter != null) {
			adapter.registerAdapterDataObserver(mOuterAdapterDataObserver);
		}
		// A full rebind is needed because every position after the headers now maps to the new
		// adapter.
		mInnerAdapter.notifyDataSetChanged();
	}

	public void setRecyclerPoolSize(int maxRecycledViews) {
		final int itemCount = mInnerAdapter.getItemCount();

		// Walks every inner position, so a type shared by many items has its cap set repeatedly to
		// the same value; header and footer types get caps too.
		for(int i=0; i<itemCount; i++) {
			mRecycledViewPool.setMaxRecycledViews(mInnerAdapter.getItemViewType(i), maxRecycledViews);
		}
	}

	public void showLoadingIndicator() {
		// Does nothing until addLoadingIndicatorFooter has created the footer.
		if (listLoadingIndicator != null) {
			listLoadingIndicator.findViewById(R.id.loading_indicator_root).setVisibility(View.VISIBLE);
		}
	}

	public void hideLoadingIndicator() {
		if (listLoadingIndicator != null) {
			listLoadingIndicator.findViewById(R.id.loading_indicator_root).setVisibility(View.GONE);
		}
	}

	public void setHasSectionHeaders(boolean hasSectionHeaders) {
		this.hasSectionHeaders = hasSectionHeaders;
	}

	/*
	 	Header show / hide custom implementation
	 */

	public boolean headerIsShown() {
        // These are exact float comparisons, so a header mid-animation counts as neither shown nor
        // hidden. Both checks need headerView and headerHeight from initNavigation.
        return ViewHelper.getTranslationY(headerView) == 0;
    }

    public boolean headerIsHidden() {
        return ViewHelper.getTranslationY(headerView) == -headerHeight;
    }

    public void showHeader(int duration) {
        if (ViewHelper.getTranslationY(headerView) != 0) {
            ViewPropertyAnimator.animate(headerView).cancel();
            ViewPropertyAnimator.animate(headerView).translationY(0)
                .setDuration(duration)
                .start();

			// With section headers, if the list is at rest and scrolled past its first item, the
			// list itself slides down by headerHeight along with the header.
			if (getTranslationY() == 0 && layoutManager.findFirstVisibleItemPosition() != 0 && this.hasSectionHeaders) {
				ViewPropertyAnimator.animate(this).cancel();
				ViewPropertyAnimator.animate(this).translationY(headerHeight)
						.setDuration(duration)
						.start();
			}
        }
    }

	public void hideHeader(int duration) {
		if (ViewHelper.getTranslationY(headerView) != -headerHeight) {
			ViewPropertyAnimator.animate(headerView).cancel();
			ViewPropertyAnimator.animate(headerView).translationY(-headerHeight)
				.setDuration(duration)
				.start();

			// With section headers, moving the header up also returns a translated list to 0.
			if (getTranslationY() != 0 && this.hasSectionHeaders) {
				ViewPropertyAnimator.animate(this).cancel();
				ViewPropertyAnimator.animate(this).translationY(0)
						.setDuration(duration)
						.start();
			}
		}
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

		// With section headers, the header only follows the drag while the list is translated to neither rest position
		if(dragging && (!this.hasSectionHeaders || getTranslationY() != 0 && getTranslationY() != headerHeight)) {
			// The drag base is reset only while ViewHelper.getTranslationY(headerView) is above -headerHeight.
			// Otherwise the offset keeps counting from the earlier base.
			if (firstScroll) {
				float currentHeaderTranslationY = ViewHelper.getTranslationY(headerView);
				if (-headerHeight < currentHeaderTranslationY) {
					baseTranslationY = scrollY;
				}
			}

			// The header offset is the distance scrolled since the base, clamped between
			// -headerHeight and 0. With headerHeight 150 and base 300, scrollY 360 gives -60,
			// scrollY 500 gives -150, and scrollY 250 gives 0.
			float headerTranslationY = ScrollUtils.getFloat(-(scrollY - baseTranslationY), -headerHeight, 0);
			// Any running show or hide animation is cancelled so it cannot overwrite the offset
			// set here.
			ViewPropertyAnimator.animate(headerView).cancel();
			ViewHelper.setTranslationY(headerView, headerTranslationY);
		}

		// Once the first item is visible again, the list's own translation is dropped, whether or
		// not a drag is in progress.
		if(layoutManager.findFirstVisibleItemPosition() == 0 && getTranslationY() != 0) {
			setTranslationY(0);
		}
	}

	@Override
	public void onDownMotionEvent() {}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		// The next drag starts from a fresh base.
		baseTranslationY = 0;
		if (scrollState == ScrollState.DOWN) {
			showHeader(200);
		} else if (scrollState == ScrollState.UP) {

			// Scrolling up hides the header only after the content has scrolled at least one
			// header height; nearer the top the header is shown instead.
			if (headerHeight <= getCurrentScrollY()) {
				hideHeader(200);
			} else {
				showHeader(200);
			}

		} else {
			// Header stopped part-way: show it fully
			if (!headerIsShown() && !headerIsHidden()) {
				showHeader(200);
			}
		}
	}

	/*
        Touch events are only handled when allowScrolling permits them
     */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The && short-circuits, so a disallowed event never reaches the RecyclerView and false is
		// returned.
		return allowScrolling(ev) && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return allowScrolling(ev) && super.onTouchEvent(ev);
	}

	public View initNavigation(Context context) {
		// The context must be an Activity, because the header is looked up in its layout, not in
		// this view.
		Activity activity = (Activity) context;
		headerView = activity.findViewById(R.id.header);
		headerHeight = OZUtils.getNavigationHeaderHeight(context);

		//Inflate top padding
		View navigationPadding = LayoutInflater.from(activity).inflate(R.layout.channel_navigation_padding, this, false);
		// Inflating with this view as parent gives the padding view layout params, whose height is
		// then set to headerHeight. The view is returned unattached for the caller to place.
		ViewGroup.LayoutParams params = navigationPadding.getLayoutParams();
		params.height = headerHeight;

		// The cast needs a LinearLayoutManager to be set before this call.
		layoutManager = (LinearLayoutManager) getLayoutManager();

		// Registers this view as its own scroll callbacks, which starts the header handling in
		// onScrollChanged and onUpOrCancelMotionEvent.
		setScrollViewCallbacks(this);
		return navigationPadding;
	}
}
