/*
 * Adapter delegate for a fixed caption row. onCreateViewHolder inflates the upload-text layout,
 * and each bind casts the item to Element and then does nothing more, so the row always shows the
 * layout as inflated. Element has no fields; only its type matters.
 */
package com.cybezo.process.collection.delegate;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cybezo.xmut.R;

import java.util.List;

public class UploadTextDelegate extends ListAdapterDelegate {
    /**
     * Used only to get the LayoutInflater.
     */
    private Context context;

    public UploadTextDelegate(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new UploadTextDelegate$ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_collection_upload_text, parent, false));
    }

    /**
     * Intentionally empty body: binding leaves the inflated views unchanged, so a recycled holder
     * needs no reset.
     */
    protected void bindElement(Element element, int position, RecyclerView.ViewHolder viewHolder, List<Object> payloads) {
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder viewHolder, List payloads) {
        // Items are cast to Element, and any other type throws
        // ClassCastException.
        bindElement((Element) item, position, viewHolder, payloads);
    }

    /**
     * Marks where the caption row stands.
     */
    public static class Element {
    }
}
