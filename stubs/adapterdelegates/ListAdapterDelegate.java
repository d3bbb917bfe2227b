/*
 * Stand-in for the adapterdelegates library's ListAdapterDelegate: an AdapterDelegate over a list
 * that looks at one item at a time. A subclass accepts the items of getElementClass (or overrides
 * isForViewType), makes its rows in onCreateViewHolder and binds one item in onBindViewHolder.
 */
package adapterdelegates;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public abstract class ListAdapterDelegate<T> extends AdapterDelegate<T> {

    protected Class getElementClass() {
        return null;
    }

    public boolean isForViewType(Object item) {
        Class type = getElementClass();
        return type != null && type.isInstance(item);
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
        onBindViewHolder((Object) items.get(position), position, holder, payloads);
    }
}
