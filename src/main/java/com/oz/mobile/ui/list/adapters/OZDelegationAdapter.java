package com.oz.mobile.ui.list.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.oz.api.data.OZObject2;
import com.oz.mobile.ui.list.adapters.delegates.OZAdapterDelegate;

import java.util.ArrayList;

/**
 * RecyclerView adapter that holds one list of items and hands every row to the first delegate
 * that claims its position. Each delegate's view type must be unique within the adapter.
 */
public class OZDelegationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final ArrayList<OZObject2> items = new ArrayList<>();

    private final ArrayList<OZAdapterDelegate<ArrayList<? extends OZObject2>>> delegates = new ArrayList<>();

    protected void addDelegate(OZAdapterDelegate<ArrayList<? extends OZObject2>> delegate) {
        delegates.add(delegate);
    }

    private OZAdapterDelegate<ArrayList<? extends OZObject2>> getDelegate(int viewType) {
        for (OZAdapterDelegate<ArrayList<? extends OZObject2>> delegate : delegates) {
            if (delegate.getItemViewType() == viewType) {
                return delegate;
            }
        }
        throw new IllegalArgumentException("No delegate for view type " + viewType);
    }

    /**
     * Positions outside the list, such as header and footer rows or -1 for a view that is not in
     * a row, have no item and give null.
     */
    public OZObject2 getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Inserts without notifying; the caller reports the inserted range.
     */
    public void addItems(int index, ArrayList newItems) {
        items.addAll(index, newItems);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        for (OZAdapterDelegate<ArrayList<? extends OZObject2>> delegate : delegates) {
            if (delegate.isForViewType(items, position)) {
                return delegate.getItemViewType();
            }
        }
        throw new IllegalArgumentException("No delegate for position " + position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getDelegate(viewType).onCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        getDelegate(holder.getItemViewType()).onBindViewHolder(items, position, holder);
    }
}
