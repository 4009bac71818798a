package com.oz.mobile.ui.components;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * A simple extendable pager adapter.
 * Adds support for providing icons with each page
 */
public abstract class OZScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

    public OZScreenSlidePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Subclasses return the icon for the page at this position.
     */
    public abstract int getPageIcon(int position);


}
