/*
 * An adapter delegate for ExpandElement items. It inflates the expand row with the context given
 * to its constructor, not the parent's, and sets the row's title from the element's expand flag
 * and count.
 */
package com.cybezo.folderlist.home;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.folderlist.adapters.element.ExpandElement;
import com.cybezo.xmut.R;

import java.util.List;

/**
 * The row under a shortened list of services: "view all (n)" while collapsed, "collapse" when
 * expanded.
 */
public class ServiceHeader extends ListAdapterDelegate {
    private final Context context;

    public ServiceHeader(Context context) {
        this.context = context;
    }

    @Override
    protected Class getElementClass() {
        return ExpandElement.class;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.folder_home_expand_item, parent, false)) {
        };
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        // For example, a collapsed element with count 12 gets the menu_drop_view_all text
        // formatted with 12. An expanded one gets collapse, whatever its count.
        ExpandElement element = (ExpandElement) item;
        ((TextView) holder.itemView.findViewById(R.id.title)).setText(element.expand ? context.getString(R.string.collapse) : context.getString(R.string.menu_drop_view_all, element.count));
    }
}
