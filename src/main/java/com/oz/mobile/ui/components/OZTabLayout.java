package com.oz.mobile.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

/**
 * TabLayout whose single tabs can be given their own background.
 */
public class OZTabLayout extends TabLayout {

    public OZTabLayout(Context context) {
        super(context);
    }

    public OZTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OZTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The tab views sit in the layout's first child. An index with no tab is left alone.
     */
    public void setTabBackground(int index, Drawable background) {
        View tabView = ((ViewGroup) getChildAt(0)).getChildAt(index);
        if (tabView != null) {
            tabView.setBackground(background);
        }
    }
}
