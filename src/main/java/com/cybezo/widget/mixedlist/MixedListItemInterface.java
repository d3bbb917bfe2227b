package com.cybezo.widget.mixedlist;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * One section of a MixedRecyclerView: its rows (counted and typed locally, from 0), how to make
 * and bind them, and how to start loading its data.
 */
public interface MixedListItemInterface {
    void setMixedList(MixedListInterface mixedList);

    int getItemCount();

    /**
     * The number of local view types; getItemViewType returns one of 0..count-1.
     */
    int getViewTypeCount();

    int getItemViewType(int position);

    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads);

    /**
     * Starts loading; the section reports the end through MixedListInterface.postItemState.
     */
    void startLoad();
}
