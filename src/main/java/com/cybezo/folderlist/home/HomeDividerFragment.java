/*
 * A mixed-list section that always has one row, whose item is the fragment itself. One delegate
 * draws it by inflating the divider layout and binds nothing.
 */
package com.cybezo.folderlist.home;

import adapterdelegates.ListAdapterDelegate;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cybezo.framework.BaseMixedListDataFragment;
import com.cybezo.xmut.R;

import java.util.List;

/**
 * Single-row section: the gap between groups of sections.
 */
public class HomeDividerFragment extends BaseMixedListDataFragment {
    @Override
    public Object getItem(int position) {
        // Any non-null object would do as the row's item, since the delegate below ignores it.
        return this;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    protected void addDelegates(List<ListAdapterDelegate> delegates) {
        delegates.add(new ListAdapterDelegate() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
                // RecyclerView.ViewHolder is abstract, which is why an empty subclass is made.
                // attachToRoot is false so the RecyclerView attaches the view itself.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_home_divider_item, parent, false)) {
                };
            }

            @Override
            protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
            }
        });
    }
}
