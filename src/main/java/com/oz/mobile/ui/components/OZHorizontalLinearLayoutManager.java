/*
 * On each measure pass, every adapter item is fetched from the recycler, measured without a size
 * limit and handed back. The item sizes are combined into the list's own size. The shared
 * mMeasuredDimension array carries each item's result from measureScrapChild back to onMeasure.
 */
package com.oz.mobile.ui.components;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LayoutManager that measures its children itself, so the RecyclerView
 * can wrap its content: along the orientation the item sizes are summed,
 * across it the size of the first item is used.
 */
public class OZHorizontalLinearLayoutManager extends LinearLayoutManager {

  /**
   * Index 0 holds the last measured width including horizontal margins, and index 1 the height
   * including vertical margins. The array is reused for every item and across passes.
   */
  private int[] mMeasuredDimension = new int[2];

  public OZHorizontalLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    super(context, orientation, reverseLayout);
    // Auto-measure is turned off so that RecyclerView calls the onMeasure override below.
    setAutoMeasureEnabled(false);
  }

  private void measureScrapChild(RecyclerView.Recycler recycler, int position, int widthSpec,
      int heightSpec, int[] measuredDimension) {
    // If anything here throws, the array keeps its previous values, so that item is counted with
    // whatever size was measured before it.
    try {
      // May create and bind a view for the position; the view is handed back through recycleView
      // once measured.
      View view = recycler.getViewForPosition(position);

      if (view != null) {
        ViewGroup.MarginLayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

        // The child specs subtract the list's padding and follow the item's own layout width and
        // height.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);

        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);

        // Calculate actual size of child view.
        // Use this value to wrap content appropriately.
        view.measure(childWidthSpec, childHeightSpec);

        measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
        measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;

        recycler.recycleView(view);
      }
    } catch (Exception e) {
      // measurement failures are ignored
    }
  }

  @Override
  public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

    int widthMode = View.MeasureSpec.getMode(widthSpec);
    int heightMode = View.MeasureSpec.getMode(heightSpec);
    int widthSize = View.MeasureSpec.getSize(widthSpec);
    int heightSize = View.MeasureSpec.getSize(heightSpec);

    int width = 0;
    int height = 0;

    // Example, horizontal: items 100, 120 and 80 px wide with 8 px margins on each side give 116 +
    // 136 + 96 = 348 px of width, and the height comes from the first item. With no items both
    // stay 0.
    for (int i = 0; i < getItemCount(); i++) {
      measureScrapChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
          .makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), mMeasuredDimension);

      if (getOrientation() == HORIZONTAL) {
        width += mMeasuredDimension[0];
        if (i == 0) {
          height = mMeasuredDimension[1];
        }
      } else {
        height += mMeasuredDimension[1];
        if (i == 0) {
          width = mMeasuredDimension[0];
        }
      }
    }
    // Only EXACTLY replaces the computed size; AT_MOST and UNSPECIFIED keep the summed value.
    switch (widthMode) {
    case View.MeasureSpec.EXACTLY:
      width = widthSize;
    case View.MeasureSpec.AT_MOST:
    case View.MeasureSpec.UNSPECIFIED:
    }

    switch (heightMode) {
    case View.MeasureSpec.EXACTLY:
      height = heightSize;
    case View.MeasureSpec.AT_MOST:
    case View.MeasureSpec.UNSPECIFIED:
    }

    setMeasuredDimension(width, height);
  }

}
