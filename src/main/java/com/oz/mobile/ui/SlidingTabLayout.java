/*
 * Shows one tab per page of a ViewPager inside a horizontal scroll view. An inner LinearLayout
 * draws a coloured line under the selected tab. setViewPager rebuilds the tabs from the adapter,
 * so setCustomTabView and setDistributeEvenly must be called before it. The pager's single
 * listener is an InternalViewPagerListener, which moves the line and the scroll position as pages
 * scroll and forwards every event to the listener given to setOnPageChangeListener. Tab clicks
 * switch the pager. When click events are disabled, touches are swallowed.
 */
package com.oz.mobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.oz.mobile.ui.components.OZScreenSlidePagerAdapter;

/**
 * A strip of tabs for a ViewPager, one per page, with a coloured line under the selected tab
 * that follows the pager while it scrolls. Tabs are inflated from the layout given to
 * setCustomTabView, which must be set before setViewPager. An OZScreenSlidePagerAdapter also
 * gives each tab an icon above its title. Page changes are passed on to the listener given to
 * setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * After a scroll, this many dips of the previous tab stay visible to the left of the selected
     * tab.
     */
    private static final int TITLE_OFFSET_DIPS = 24;

    private final int titleOffset;
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private boolean distributeEvenly;
    /**
     * Starts enabled. enableClickEvents(false) makes both touch methods consume every event.
     */
    private boolean clickEventsEnabled = true;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;

    /**
     * The only child of this scroll view. It holds the tab views and draws the indicator line.
     */
    private final SlidingTabStrip tabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Make sure that the tab strips fills this View
        setFillViewport(true);
        // For example, at density 2 this is 48 px.
        titleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * The colours are used in turn, one per tab position.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPagerPageChangeListener = listener;
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * While disabled the strip takes every touch without scrolling or switching tabs.
     */
    public void enableClickEvents(boolean enabled) {
        clickEventsEnabled = enabled;
    }

    /**
     * Builds the tabs from the pager's adapter. Call it again after the adapter's pages change.
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first, so calling this again after the adapter changes does not
        // duplicate them. A null pager leaves an empty strip.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            // ViewPager keeps a single listener set this way, so anything that also needs page
            // events must register through this class's setOnPageChangeListener.
            viewPager.setOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        final View.OnClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            // tabViewLayoutId must already be set by setCustomTabView, and tabViewTextViewId must
            // name a TextView inside that layout.
            View tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
            TextView tabTitleView = (TextView) tabView.findViewById(tabViewTextViewId);

            if (distributeEvenly) {
                // Inflating with tabStrip as the root gives LinearLayout params, so the cast
                // holds. Zero width with weight 1 gives every tab an equal share of the strip.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }

            tabTitleView.setText(adapter.getPageTitle(i));
            // Only this adapter type supplies icons. The icon is placed above the title.
            if (adapter instanceof OZScreenSlidePagerAdapter) {
                int icon = ((OZScreenSlidePagerAdapter) adapter).getPageIcon(i);
                tabTitleView.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            }
            tabView.setOnClickListener(tabClickListener);

            tabStrip.addView(tabView);
            // Marks the pager's current page when the tabs are built. Later selections are kept in
            // sync by onPageSelected.
            if (i == viewPager.getCurrentItem()) {
                tabView.setSelected(true);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Scrolls so the current tab is in view once the strip has a window.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, returning true intercepts, so tab children never receive touches, and
        // onTouchEvent consumes them without scrolling.
        return !clickEventsEnabled || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !clickEventsEnabled || super.onTouchEvent(ev);
    }

    /**
     * Scrolls to the tab's left edge plus the offset, minus titleOffset except at the very start.
     * For example, tab 2 at left 300 with offset 0 and a 48 px titleOffset scrolls to 252, while
     * tab 0 with offset 0 scrolls to 0.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        int targetScrollX = selectedChild.getLeft() + positionOffset;
        if (tabIndex > 0 || positionOffset > 0) {
            // If we're not at the first child and are mid-scroll, make sure we obey the offset
            targetScrollX -= titleOffset;
        }
        scrollTo(targetScrollX, 0);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Tracks the latest scroll state, so onPageSelected can tell a settled change from one
         * that onPageScrolled is already animating.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            tabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            // The scroll follows the drag in proportion to the tab's width. For example, offset
            // 0.5 on a 200 px tab adds 100 px.
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;
            scrollToTab(position, extraOffset);

            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;

            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While a drag or settle is in progress, onPageScrolled already moves the line and the
            // scroll, so only an idle selection positions them directly.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // Exactly one tab, the one at the selected position, ends up in the selected state.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }
            if (viewPagerPageChangeListener != null) {
                viewPagerPageChangeListener.onPageSelected(position);
            }
        }
    }

    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Tabs are matched by identity against the strip's children, and the matching index
            // becomes the pager's page.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    /**
     * The row of tab views. It draws the indicator line under the selected tab, moved part of the
     * way to the next tab while the pager scrolls.
     */
    private static class SlidingTabStrip extends LinearLayout {

        private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
        private static final int DEFAULT_SELECTED_INDICATOR_COLOR = 0xFF33B5E5;

        private final int selectedIndicatorThickness;
        private final Paint selectedIndicatorPaint = new Paint();
        /**
         * Starts with a single default colour, so the modulo in onDraw has at least one entry
         * until other colours are set.
         */
        private int[] indicatorColors = {DEFAULT_SELECTED_INDICATOR_COLOR};

        private int selectedPosition;
        private float selectionOffset;

        SlidingTabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default, so this must be cleared for the indicator to
            // appear.
            setWillNotDraw(false);
            selectedIndicatorThickness = (int) (SELECTED_INDICATOR_THICKNESS_DIPS * getResources().getDisplayMetrics().density);
        }

        void setSelectedIndicatorColors(int... colors) {
            indicatorColors = colors;
            invalidate();
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final int height = getHeight();
            final int childCount = getChildCount();

            // Guards against a position left over from before the tabs were rebuilt with fewer
            // children.
            if (childCount > 0 && selectedPosition < childCount) {
                View selectedTitle = getChildAt(selectedPosition);
                int left = selectedTitle.getLeft();
                int right = selectedTitle.getRight();

                // Interpolates linearly toward the next tab. For example, offset 0.25 with left 0
                // and a next left of 200 gives 50. The last tab has no next tab and stays put.
                if (selectionOffset > 0f && selectedPosition < (childCount - 1)) {
                    View nextTitle = getChildAt(selectedPosition + 1);
                    left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
                    right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
                }

                // Colours cycle by position. For example, with two colours, position 3 uses
                // colors[1].
                selectedIndicatorPaint.setColor(indicatorColors[selectedPosition % indicatorColors.length]);
                canvas.drawRect(left, height - selectedIndicatorThickness, right, height, selectedIndicatorPaint);
            }
        }
    }
}
