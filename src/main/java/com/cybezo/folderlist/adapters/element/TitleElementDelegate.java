/*
 * Supplies title rows to the list adapter by inflating the title layout into a FolderTitleHolder.
 * On each bind it casts the item to TitleElement, copies it onto the holder, wires the
 * operate-area click and chooses the divider. One divider drawable is loaded in the constructor
 * and shared by every row that shows a divider.
 */
package com.cybezo.folderlist.adapters.element;

import adapterdelegates.ItemClickListener;
import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.xmut.R;

import java.util.List;

public class TitleElementDelegate extends ListAdapterDelegate {

    private Context context;
    private Drawable dividerDrawable;
    /**
     * The listener is read at click time, so one set after binding still receives clicks. When it
     * is null, clicks are dropped.
     */
    ItemClickListener<TitleElement> itemClickListener;

    public TitleElementDelegate(Context context) {
        this.context = context;
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.item_divider_default_v2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.folder_home_title, parent, false);
        return new TitleElementDelegate$FolderTitleHolder(view);
    }

    protected void bindTitleElement(TitleElement element, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        TitleElementDelegate$FolderTitleHolder holder1 = (TitleElementDelegate$FolderTitleHolder) holder;
        holder1.bind(element);
        // The lambda captures this bind's element and position, and each rebind replaces the
        // listener with fresh values.
        holder1.setOperateClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, element, position);
            }
        });
        // A hidden divider is passed as null, so getDivider returns nothing for this row.
        holder1.setDividerDrawable(element.dividerVisible ? dividerDrawable : null);
    }

    @Override
    protected Class<TitleElement> getElementClass() {
        return TitleElement.class;
    }

    public void setItemClickListener(ItemClickListener<TitleElement> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    // Untyped entry point from the base delegate, forwarded to the typed bind
    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        bindTitleElement((TitleElement) item, position, holder, payloads);
    }
}
