package com.oz.mobile.observablescrollview;

/**
 * Receives the scroll position and the touch events of an observable list or scroll view.
 */
public interface ObservableScrollViewCallbacks {

    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
