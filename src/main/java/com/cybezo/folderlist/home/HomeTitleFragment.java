/*
 * A mixed-list section with one row that shows a heading and an optional second line, both read
 * from the fragment's arguments. createArguments builds those arguments. getItem hands the title
 * to the delegate as the row's item, while the bind step reads the subtitle from the arguments
 * directly.
 */
package com.cybezo.folderlist.home;

import adapterdelegates.ListAdapterDelegate;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.framework.BaseMixedListDataFragment;
import com.cybezo.xmut.R;

import java.util.List;

/**
 * Single-row section: a heading over the sections below it, with an optional second line.
 */
public class HomeTitleFragment extends BaseMixedListDataFragment {
    /**
     * These keys must match the ones read by getItem and onBindViewHolder. A null subTitle is
     * stored as null and later hides the second line.
     */
    public static Bundle createArguments(String title, String subTitle) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("sub_title", subTitle);
        return bundle;
    }

    @Override
    public Object getItem(int position) {
        // With no arguments the title is an empty string. With arguments that lack "title",
        // getString gives null.
        return getArguments() == null ? "" : getArguments().getString("title");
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
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_home_title_item, parent, false)) {
                };
            }

            @Override
            protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
                ((TextView) holder.itemView.findViewById(R.id.title)).setText((String) item);
                TextView subTitle = holder.itemView.findViewById(R.id.sub_title);
                String text = getArguments() == null ? null : getArguments().getString("sub_title");
                subTitle.setText(text);
                // Only null hides the line. An empty string keeps it visible but blank.
                subTitle.setVisibility(text == null ? View.GONE : View.VISIBLE);
            }
        });
    }
}
