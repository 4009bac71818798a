package com.oz.mobile.ui.list.adapters.interfaces;

import android.view.View;
import android.widget.TextView;

/**
 * A feed card holder with a "more" footer that expands the items grouped under the card.
 */
public interface OZGroupViewHolder {

    View getMoreFooter();

    TextView getMoreFooterTitle();
}
