/*
 * Binds the expand or collapse row for ExpandElement items. Subclasses supply onItemClick from
 * ItemClickListener, and each bound row's click forwards to it with that row's element and
 * position. The label uses the collapse string when expanded, and otherwise the view-all string
 * formatted with element.count.
 */
package com.cybezo.folderlist.adapters.element;

import adapterdelegates.ItemClickListener;
import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cybezo.folderlist.common.ExpandArrowItemHolder;
import com.cybezo.xmut.R;

import java.util.List;

public abstract class ExpandElementDelegate extends ListAdapterDelegate implements ItemClickListener<ExpandElement> {
    private Context context;

    public ExpandElementDelegate(Context context) {
        this.context = context;
    }


    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        ExpandElement element = (ExpandElement) item;
        bindElement(element, position, holder, payloads);
    }

    /**
     * The click listener is replaced on every bind so a recycled row reports its current element,
     * but the position is the one captured at bind time. Gravity applies only when the root is a
     * LinearLayout. The background is set only when non-null, otherwise the previous background
     * stays.
     */
    protected void bindElement(ExpandElement element, int position, @NonNull RecyclerView.ViewHolder holder, List<Object> payloads) {
        ((ExpandArrowItemHolder) holder).bind(
                element.expand ? context.getString(R.string.collapse) : context.getString(R.string.menu_drop_view_all, element.count), element.expand, element.textColor);
        holder.itemView.setOnClickListener(v -> {
            onItemClick(v, element, position);
        });
        if (holder.itemView instanceof LinearLayout) {
            ((LinearLayout) holder.itemView).setGravity(element.getGravity());
        }
        if (element.getBackground() != null) {
            holder.itemView.setBackgroundResource(element.getBackground());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        return new ExpandArrowItemHolder(LayoutInflater.from(context).inflate(R.layout.folder_home_expand_item, parent, false));
    }


    @Override
    protected Class getElementClass() {
        return ExpandElement.class;
    }
}
