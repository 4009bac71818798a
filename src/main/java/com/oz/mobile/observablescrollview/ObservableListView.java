/*
 * Turns the list's item-based scrolling into a pixel offset. Each onScroll from the internal
 * listener runs onScrollChanged, which caches child heights by adapter position, adds up the
 * heights of rows scrolled past, subtracts the first child's top, and passes the result with the
 * first-scroll and dragging flags to the callbacks. A down in the intercept hook starts a drag and
 * arms the first-scroll flag; an up or cancel ends the drag and reports the last direction. Until
 * setScrollViewCallbacks is given a listener, the offset is not updated.
 */
package com.oz.mobile.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that reports its scroll position and touch events to ObservableScrollViewCallbacks.
 * It keeps its own scroll listener and passes every call on to the one set from outside.
 */
public class ObservableListView extends ListView {

    private ObservableScrollViewCallbacks mCallbacks;
    private AbsListView.OnScrollListener mOriginalScrollListener;
    /**
     * Last measured height for each adapter position, kept after the row leaves the screen so
     * later sums can reuse it.
     */
    private final SparseIntArray mChildrenHeights = new SparseIntArray();
    private int mPrevFirstVisiblePosition;
    /**
     * Height of the row that was first visible at the previous update; starts at -1.
     */
    private int mPrevFirstVisibleChildHeight = -1;
    /**
     * Total height of the rows above the previous first visible row.
     */
    private int mPrevScrolledChildrenHeight;
    /**
     * Offset from the previous update; compared with mScrollY only to choose the direction.
     */
    private int mPrevScrollY;
    private int mScrollY;
    private ScrollState mScrollState;
    private boolean mFirstScroll;
    private boolean mDragging;

    private final AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (mOriginalScrollListener != null) {
                mOriginalScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mOriginalScrollListener != null) {
                mOriginalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            onScrollChanged();
        }
    };

    public ObservableListView(Context context) {
        super(context);
        // Registers the internal listener through super, because this class's own
        // setOnScrollListener only stores the outer listener.
        super.setOnScrollListener(mScrollListener);
    }

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(mScrollListener);
    }

    public ObservableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(mScrollListener);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // Stores the caller's listener instead of replacing the internal one, so tracking goes on
        // and the caller still gets every call.
        mOriginalScrollListener = l;
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        mCallbacks = listener;
    }

    public int getCurrentScrollY() {
        return mScrollY;
    }

    private void onScrollChanged() {
        if (mCallbacks == null || getChildCount() == 0) {
            return;
        }
        int firstVisiblePosition = getFirstVisiblePosition();
        // Child index j is adapter position firstVisiblePosition + j.
        for (int i = firstVisiblePosition, j = 0; i <= getLastVisiblePosition(); i++, j++) {
            View child = getChildAt(j);
            if (child != null) {
                mChildrenHeights.put(i, child.getHeight());
            }
        }

        View firstVisibleChild = getChildAt(0);
        // Scrolled forward. For example, the first position goes from 2 to 5, row 2 was 100 px,
        // and rows 3 and 4 are cached at 80 and 90; the sum then grows by 100 + 170 = 270.
        if (mPrevFirstVisiblePosition < firstVisiblePosition) {
            int skippedChildrenHeight = 0;
            for (int i = firstVisiblePosition - 1; i > mPrevFirstVisiblePosition; i--) {
                skippedChildrenHeight += mChildrenHeights.get(i, firstVisibleChild.getHeight());
            }
            mPrevScrolledChildrenHeight += mPrevFirstVisibleChildHeight + skippedChildrenHeight;
            mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
        } else if (firstVisiblePosition < mPrevFirstVisiblePosition) {
            int skippedChildrenHeight = 0;
            for (int i = mPrevFirstVisiblePosition - 1; i > firstVisiblePosition; i--) {
                skippedChildrenHeight += mChildrenHeights.get(i, firstVisibleChild.getHeight());
            }
            mPrevScrolledChildrenHeight -= firstVisibleChild.getHeight() + skippedChildrenHeight;
            mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
        } else if (firstVisiblePosition == 0) {
            mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
            mPrevScrolledChildrenHeight = 0;
        }
        if (mPrevFirstVisibleChildHeight < 0) {
            mPrevFirstVisibleChildHeight = 0;
        }
        // For example, a sum of 270 and a first-child top of -30 give an offset of 300.
        mScrollY = mPrevScrolledChildrenHeight - firstVisibleChild.getTop();
        mPrevFirstVisiblePosition = firstVisiblePosition;

        // The callback sees mFirstScroll before it is cleared, so only the first update after a
        // down gets true.
        mCallbacks.onScrollChanged(mScrollY, mFirstScroll, mDragging);
        if (mFirstScroll) {
            mFirstScroll = false;
        }

        // UP means the offset grew; an unchanged offset gives STOP.
        if (mPrevScrollY < mScrollY) {
            mScrollState = ScrollState.UP;
        } else if (mScrollY < mPrevScrollY) {
            mScrollState = ScrollState.DOWN;
        } else {
            mScrollState = ScrollState.STOP;
        }
        mPrevScrollY = mScrollY;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mCallbacks != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The intercept hook sees the down even when a child goes on to handle the rest of the
            // gesture.
            mFirstScroll = mDragging = true;
            mCallbacks.onDownMotionEvent();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mCallbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Reports the direction from the last offset update; this is null if no update
                    // has happened since creation.
                    mDragging = false;
                    mCallbacks.onUpOrCancelMotionEvent(mScrollState);
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
