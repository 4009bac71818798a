/*
 * Lets ArrayAdapter build each row from the platform select_dialog_item layout, then attaches the
 * icon at the same position to the row's text view as a left compound drawable.
 */
package com.oz.mobile.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A dialog list adapter showing each label with its icon on the left.
 */
public class OZArrayAdapterWithIcon extends ArrayAdapter<String> {

    /**
     * Read by position alongside the labels, so it needs an entry for every label.
     */
    private final List<Drawable> icons;

    public OZArrayAdapterWithIcon(Context context, List<String> labels, List<Drawable> icons) {
        super(context, android.R.layout.select_dialog_item, labels);
        this.icons = icons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        // setCompoundDrawables uses the drawable's bounds exactly as they are, so the bounds are
        // set first to a 32dp square converted to pixels.
        int size = (int) OZUtils.pxFromDp(getContext(), 32);
        Drawable icon = icons.get(position);
        icon.setBounds(0, 0, size, size);
        textView.setCompoundDrawables(icon, null, null, null);
        textView.setCompoundDrawablePadding((int) OZUtils.pxFromDp(getContext(), 12));
        return view;
    }
}
