/*
 * Stand-in for the adapterdelegates library's ListAdapterDelegate: an AdapterDelegate over a list
 * that looks at one item at a time. A subclass accepts the items of getElementClass (or overrides
 * isForViewType), makes its rows in onCreateViewHolder and binds one item in onBindViewHolder.
 * A delegate naming no element class takes whatever item it is given. With an item click listener
 * set, a tap on a bound row reports that row's item and position.
 */
package adapterdelegates;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class ListAdapterDelegate<T> extends AdapterDelegate<T> {
    private ItemClickListener itemClickListener;

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public ItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }

    protected Class getElementClass() {
        return null;
    }

    public boolean isForViewType(Object item) {
        Class type = getElementClass();
        return type == null || type.isInstance(item);
    }

    @Override
    public final boolean isForViewType(List<T> items, int position) {
        return isForViewType((Object) items.get(position));
    }

    @Override
    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    protected abstract void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads);

    @Override
    public final void onBindViewHolder(List<T> items, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        final Object item = items.get(position);
        onBindViewHolder(item, position, holder, payloads);
        final ItemClickListener listener = itemClickListener;
        if (listener != null) {
            final int at = position;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, item, at);
                }
            });
        }
    }
}
