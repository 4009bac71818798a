package com.oz.mobile.ui.components;

import androidx.fragment.app.i;
import androidx.fragment.app.r;

/**
 * A simple extendable pager adapter.
 * Adds support for providing icons with each page
 */
public abstract class OZScreenSlidePagerAdapter extends r {

    public OZScreenSlidePagerAdapter(i fm) {
        super(fm);
    }

    /**
     * Subclasses return the icon for the page at this position.
     */
    public abstract int getPageIcon(int position);


}
