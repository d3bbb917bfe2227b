/*
 * Binds one row layout with a title, a detail line and a "more" button for any element type T;
 * subclasses supply the title and detail text and may narrow when the button shows. Listeners are
 * set once on the delegate, and each bind attaches fresh click handlers that report that row's
 * element.
 */
package com.cybezo.process.collection.delegate;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybezo.process.collection.ItemMoreClickListener;
import com.cybezo.process.collection.OnItemClickListener;
import com.cybezo.xmut.R;

import java.util.List;

/**
 * A row of the collection pages: a title, a detail line and, when the row has a menu, a "more"
 * button; a tap on the row or on "more" reports the row's element.
 */
public abstract class CollectionRowDelegate<T> extends ListAdapterDelegate {
    protected final Context context;
    private OnItemClickListener<T> itemClickListener;
    private ItemMoreClickListener<T> moreClickListener;

    protected CollectionRowDelegate(Context context) {
        this.context = context;
    }

    public void setItemClickListener(OnItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setMoreClickListener(ItemMoreClickListener<T> moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    protected abstract CharSequence getTitle(T element);

    protected abstract CharSequence getDetail(T element);

    /**
     * By default the menu shows whenever a more listener is set; the subclasses shown keep this
     * condition and only add to it, so a visible button always has a listener.
     */
    boolean hasMore(T element) {
        return moreClickListener != null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // ViewHolder is abstract, so an empty anonymous subclass wraps the inflated row.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_collection_row, parent, false)) {
        };
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        // The cast is unchecked; the element is used as T by getTitle, getDetail and the
        // listeners.
        final T element = (T) item;
        ((TextView) holder.itemView.findViewById(R.id.collection_row_title)).setText(getTitle(element));
        ((TextView) holder.itemView.findViewById(R.id.collection_row_detail)).setText(getDetail(element));
        View more = holder.itemView.findViewById(R.id.collection_row_more);
        // GONE rather than INVISIBLE lets the title and detail take the button's space.
        more.setVisibility(hasMore(element) ? View.VISIBLE : View.GONE);
        // Handlers are set on every bind so a recycled view reports the element it now shows, not
        // the one it showed before.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button can be tapped only while visible, and hasMore makes it visible only
                // with a listener set.
                moreClickListener.onMoreClick(v, element);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an item listener a row tap does nothing.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, element);
                }
            }
        });
    }
}
