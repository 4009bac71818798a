/*
 * Draws one dot per page of the attached ViewPager, centred horizontally, with the current page in
 * opaque white and the others in half-transparent white. setViewPager registers this view as the
 * pager's page-change listener, which is why every callback is forwarded to the listener set
 * through setOnPageChangeListener. Only onPageSelected changes the highlighted dot and triggers a
 * redraw.
 */
package com.oz.mobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under a ViewPager, one per page, with the current page filled. It listens to the
 * pager itself and passes every page change on to the listener given to setOnPageChangeListener.
 */
public class OZPageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Sizes in dips, converted to pixels once in the constructor. At density 2 the radius is 6 px
     * and the spacing between dot centres is 20 px.
     */
    private static final float RADIUS_DIPS = 3f;
    private static final float SPACING_DIPS = 10f;

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public OZPageIndicator(Context context) {
        this(context, null);
    }

    public OZPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = RADIUS_DIPS * density;
        spacing = SPACING_DIPS * density;
        pagePaint.setColor(Color.argb(0x80, 0xFF, 0xFF, 0xFF));
        selectedPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // This replaces any listener already set on the pager, so other code must listen through
        // setOnPageChangeListener instead.
        viewPager.setOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is one dot diameter plus vertical padding. At density 2 with no padding that
        // gives 12 px, adjusted by resolveSize to the parent's constraints.
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a pager with an adapter is attached.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // Centres the row of dot centres. For example, with 3 pages and a 20 px spacing the row is
        // 40 px wide, and on a 200 px view the first dot sits at x 80, then 100 and 120.
        float width = (count - 1) * spacing;
        float startX = (getWidth() - width) / 2f;
        float y = getPaddingTop() + radius;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * spacing, y, radius, i == currentPage ? selectedPaint : pagePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Selection is the only event that changes the highlighted dot. Scroll callbacks are just
        // passed on.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
