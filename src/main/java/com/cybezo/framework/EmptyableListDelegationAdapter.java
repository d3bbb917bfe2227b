package com.cybezo.framework;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Collection;
import java.util.List;

import adapterdelegates.adapter.ListDelegationAdapter;

/**
 * A delegation adapter that can tell whether it has anything to show (a PageContainer bound to it
 * shows its empty page then) and reports row clicks with the row's item.
 */
public class EmptyableListDelegationAdapter<T> extends ListDelegationAdapter<T> {
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void onItemClick(View view, int position, Object itemData);
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Whether the page counts as empty; by default, when it holds no data.
     */
    public boolean isEmpty() {
        return isDataEmpty();
    }

    public boolean isDataEmpty() {
        return getItems().isEmpty();
    }

    /**
     * The row of the section header equal to section, searching from the row from; -1 if none.
     */
    public int getPositionForSection(String section, int from) {
        List<T> items = getItems();
        for (int i = from; i < items.size(); i++) {
            if (section.equals(items.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces the items; with notify unset the caller announces the change itself (as a diff).
     */
    public void updateItems(Collection<? extends T> items, boolean notify) {
        getElements().clear();
        getElements().addAll(items);
        if (notify) {
            notifyDataChanged();
        } else {
            getElements().display();
        }
    }

    public void addItem(T item) {
        getItems().add(item);
        notifyDataChanged();
    }

    /**
     * Redraws the row that holds item, if any.
     */
    public void updateItem(T item) {
        int position = getElements().getDisplayList().indexOf(item);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(view, adapterPosition, getElements().getDisplayList().get(adapterPosition));
                    }
                }
            });
        }
    }
}
