/*
 * Computes the same kind of pixel offset from RecyclerView's onScrollChanged hook, with no scroll
 * listener. Adapter positions come from getChildAdapterPosition for the first and last attached
 * children. The callbacks get the offset with the first-scroll and dragging flags. A down in the
 * intercept hook starts a drag, and an up or cancel in onTouchEvent ends it and reports the
 * direction of the last change. Without callbacks nothing is tracked, and getCurrentScrollY keeps
 * its old value.
 */
package com.oz.mobile.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that reports its scroll position and touch events to
 * ObservableScrollViewCallbacks. The position is the sum of the heights of the rows scrolled past
 * plus the offset of the first visible row; rows never laid out count with the height of the
 * first visible one.
 */
public class ObservableRecyclerView extends RecyclerView {

    private ObservableScrollViewCallbacks mCallbacks;
    /**
     * Last measured height for each adapter position, filled from every attached child on each
     * update.
     */
    private final SparseIntArray mChildrenHeights = new SparseIntArray();
    private int mPrevFirstVisiblePosition;
    /**
     * Height of the previous first visible row; starts at -1.
     */
    private int mPrevFirstVisibleChildHeight = -1;
    private int mPrevScrolledChildrenHeight;
    private int mPrevScrollY;
    private int mScrollY;
    private ScrollState mScrollState;
    private boolean mFirstScroll;
    private boolean mDragging;

    public ObservableRecyclerView(Context context) {
        super(context);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        mCallbacks = listener;
    }

    public int getCurrentScrollY() {
        return mScrollY;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Called first so RecyclerView's own handling runs even when no callbacks are set.
        super.onScrollChanged(l, t, oldl, oldt);
        if (mCallbacks == null || getChildCount() == 0) {
            return;
        }
        int firstVisiblePosition = getChildAdapterPosition(getChildAt(0));
        int lastVisiblePosition = getChildAdapterPosition(getChildAt(getChildCount() - 1));
        // Assumes attached children are in adapter order, so child j is position
        // firstVisiblePosition + j.
        for (int i = firstVisiblePosition, j = 0; i <= lastVisiblePosition; i++, j++) {
            View child = getChildAt(j);
            if (child != null) {
                mChildrenHeights.put(i, child.getHeight());
            }
        }

        View firstVisibleChild = getChildAt(0);
        if (mPrevFirstVisiblePosition < firstVisiblePosition) {
            // Scrolled down past one or more rows
            int skippedChildrenHeight = 0;
            for (int i = firstVisiblePosition - 1; i > mPrevFirstVisiblePosition; i--) {
                skippedChildrenHeight += mChildrenHeights.get(i, firstVisibleChild.getHeight());
            }
            // For example, going from 0 to 3 with row 0 at 120 px and rows 1 and 2 cached at 100
            // each, the sum grows by 120 + 200 = 320.
            mPrevScrolledChildrenHeight += mPrevFirstVisibleChildHeight + skippedChildrenHeight;
            mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
        } else if (firstVisiblePosition < mPrevFirstVisiblePosition) {
            // Scrolled back up past one or more rows
            int skippedChildrenHeight = 0;
            for (int i = mPrevFirstVisiblePosition - 1; i > firstVisiblePosition; i--) {
                skippedChildrenHeight += mChildrenHeights.get(i, firstVisibleChild.getHeight());
            }
            // The new first row is above the view top again only in part, so its whole height
            // comes off along with the skipped rows.
            mPrevScrolledChildrenHeight -= firstVisibleChild.getHeight() + skippedChildrenHeight;
            mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
        } else if (firstVisiblePosition == 0) {
            mPrevFirstVisibleChildHeight = firstVisibleChild.getHeight();
            mPrevScrolledChildrenHeight = 0;
        }
        if (mPrevFirstVisibleChildHeight < 0) {
            mPrevFirstVisibleChildHeight = 0;
        }
        // Adding the top padding makes the offset 0 when the first row sits at the padded top. For
        // example, a sum of 320, a top of -20 and a padding of 16 give 356.
        mScrollY = mPrevScrolledChildrenHeight - firstVisibleChild.getTop() + getPaddingTop();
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
                    mDragging = false;
                    // Passes the last computed direction; this is null if no scroll was reported
                    // since creation.
                    mCallbacks.onUpOrCancelMotionEvent(mScrollState);
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
