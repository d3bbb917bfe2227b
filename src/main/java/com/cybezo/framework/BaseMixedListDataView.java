package com.cybezo.framework;

import adapterdelegates.ListAdapterDelegate;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cybezo.widget.mixedlist.MixedListInterface;
import com.cybezo.widget.mixedlist.MixedListItemInterface;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A section of a MixedRecyclerView kept in a plain object (no fragment): its rows come from
 * getItemCount/getItem and are rendered by the delegates it adds (the first that accepts an item
 * renders it). startLoad asks onRefresh for the data; notifyDataChanged ends the loading and
 * redraws the rows.
 */
public abstract class BaseMixedListDataView implements MixedListItemInterface {
    protected final List<ListAdapterDelegate<?>> adapterDelegates = new ArrayList<>();
    private MixedListInterface mixedList;

    private final List<Object> rows = new AbstractList<Object>() {
        @Override
        public Object get(int index) {
            return getItem(index);
        }

        @Override
        public int size() {
            return getItemCount();
        }
    };

    public abstract Object getItem(int position);

    @Override
    public abstract int getItemCount();

    protected abstract void addAdapterDelegate(List<ListAdapterDelegate<?>> adapterDelegates);

    /**
     * Loads the section's data; a section with nothing to fetch is done at once.
     */
    public void onRefresh() {
        notifyDataChanged(true);
    }

    @Override
    public void setMixedList(MixedListInterface mixedList) {
        this.mixedList = mixedList;
    }

    @Override
    public int getViewTypeCount() {
        return adapterDelegates.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        for (int i = 0; i < adapterDelegates.size(); i++) {
            if (adapterDelegates.get(i).isForViewType(item)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapterDelegates.get(viewType).onCreateViewHolder(parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        int viewType = getItemViewType(position);
        if (viewType >= 0) {
            ((ListAdapterDelegate<Object>) adapterDelegates.get(viewType)).onBindViewHolder(rows, position, holder,
                    payloads == null ? new ArrayList<Object>() : payloads);
        }
    }

    @Override
    public void startLoad() {
        onRefresh();
    }

    /**
     * Ends the loading; with changed, the rows are redrawn.
     */
    protected void notifyDataChanged(boolean changed) {
        if (mixedList != null) {
            mixedList.postItemState(this, changed);
        }
    }
}
