package com.oz.mobile.ui.list.adapters.interfaces;

import android.view.View;
import android.widget.TextView;

/**
 * A feed card holder with a header row: a title and an optional time.
 */
public interface OZFeedViewHolder {

    View getHeader();

    TextView getHeaderTitle();

    TextView getHeaderTime();
}
