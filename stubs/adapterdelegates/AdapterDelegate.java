/*
 * Stand-in for the adapterdelegates library's AdapterDelegate: makes and binds the rows of one
 * view type of a delegation adapter, for the items (of type T) it accepts.
 */
package adapterdelegates;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public abstract class AdapterDelegate<T> {
    public abstract boolean isForViewType(List<T> items, int position);

    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(List<T> items, int position, RecyclerView.ViewHolder holder, List<Object> payloads);
}
