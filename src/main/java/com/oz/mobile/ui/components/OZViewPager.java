package com.oz.mobile.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off (pages then change only in code), which can
 * swallow every touch while an overlay such as a tutorial is shown, and which leaves horizontal
 * drags to a child with a given id.
 */
public class OZViewPager extends ViewPager {

    private boolean pagingDisabled;
    private boolean clickEventsEnabled = true;
    private int childId;

    public OZViewPager(Context context) {
        super(context);
    }

    public OZViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingDisabled(boolean pagingDisabled) {
        this.pagingDisabled = pagingDisabled;
    }

    /**
     * With click events off the pager takes every touch itself, so neither its pages nor a swipe
     * react.
     */
    public void enableClickEvents(boolean enabled) {
        this.clickEventsEnabled = enabled;
    }

    public void setChildId(int childId) {
        this.childId = childId;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!clickEventsEnabled) {
            return true;
        }
        if (pagingDisabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!clickEventsEnabled) {
            return true;
        }
        if (pagingDisabled) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (childId != 0 && v.getId() == childId) {
            return true;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
