package com.oz.mobile.ui.list.adapters.delegates;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One row type of an OZDelegationAdapter: it says which positions it draws and creates and binds
 * their holders.
 */
public interface OZAdapterDelegate<T> {

    int getItemViewType();

    boolean isForViewType(T items, int position);

    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    void onBindViewHolder(T items, int position, RecyclerView.ViewHolder holder);
}
