/*
 * Stand-in for the adapterdelegates library's ListDelegationAdapter: a RecyclerView adapter over a
 * display list (see BaseDisplayList) whose rows are made and bound by the first added delegate
 * that accepts each row's item. Items changed in getItems() and announced with the adapter's
 * notifyItem... calls show at once.
 */
package adapterdelegates.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import adapterdelegates.ListAdapterDelegate;
import adapterdelegates.display.BaseDisplayList;
import adapterdelegates.display.SimpleDisplayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListDelegationAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<ListAdapterDelegate> delegates = new ArrayList<>();
    private BaseDisplayList<T> elements = new SimpleDisplayList<>();

    public ListDelegationAdapter() {
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                elements.display();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                elements.display();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                elements.display();
            }
        });
    }

    public ListDelegationAdapter<T> addDelegate(ListAdapterDelegate delegate) {
        delegates.add(delegate);
        return this;
    }

    public BaseDisplayList<T> getElements() {
        return elements;
    }

    /**
     * Shows this display list from now on; the caller fills it and calls display().
     */
    public void setElements(BaseDisplayList<T> elements) {
        this.elements = elements;
    }

    /**
     * The items (not the header and footer rows).
     */
    public List<T> getItems() {
        return elements;
    }

    /**
     * Replaces the items and shows them; null clears them.
     */
    public void setItems(Collection<? extends T> items) {
        elements.clear();
        if (items != null) elements.addAll(items);
        notifyDataChanged();
    }

    public void addItems(Collection<? extends T> items) {
        elements.addAll(items);
        notifyDataChanged();
    }

    public void removeItem(T item) {
        elements.remove(item);
        notifyDataChanged();
    }

    /**
     * Displays the items again and redraws every row.
     */
    public void notifyDataChanged() {
        elements.display();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return elements.getDisplayList().size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public int getItemViewType(int position) {
        List<T> rows = elements.getDisplayList();
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(rows, position)) return i;
        }
        throw new IllegalStateException("No delegate for the item at " + position + ": " + rows.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegates.get(viewType).onCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, new ArrayList<Object>());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        delegates.get(holder.getItemViewType()).onBindViewHolder(elements.getDisplayList(), position, holder, payloads);
    }
}
