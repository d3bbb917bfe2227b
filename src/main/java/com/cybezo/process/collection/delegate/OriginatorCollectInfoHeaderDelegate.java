/*
 * Adapter delegate that claims every CollectionProcess item and draws it as the originator header
 * row. onCreateViewHolder inflates the header layout with the stored Context, which the holder
 * also reads for strings. onBindViewHolder casts the item and hands it to bindProcess, which fills
 * the holder and then attaches the status click listener if one has been set.
 */
package com.cybezo.process.collection.delegate;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.model.process.CollectionProcess;
import com.cybezo.xmut.R;

import java.util.List;

public class OriginatorCollectInfoHeaderDelegate extends ListAdapterDelegate {
    /**
     * Package-private so the holder can read it to resolve strings.
     */
    Context context;
    private View.OnClickListener clickListener;

    public OriginatorCollectInfoHeaderDelegate(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new OriginatorCollectInfoHeaderDelegate$ViewHolder(this, LayoutInflater.from(context).inflate(R.layout.layout_originator_collection_info_header, parent, false));
    }

    /**
     * The listener is read at bind time, so it reaches only rows bound after it is set.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    protected void bindProcess(CollectionProcess process, int position, RecyclerView.ViewHolder viewHolder, List<Object> payloads) {
        OriginatorCollectInfoHeaderDelegate$ViewHolder holder = (OriginatorCollectInfoHeaderDelegate$ViewHolder) viewHolder;
        holder.bind(process);
        // A null listener skips the call, so clearing the listener does not detach one already
        // attached to a holder.
        if (clickListener != null) {
            holder.setStatusClickListener(clickListener);
        }
    }

    @Override
    public boolean isForViewType(Object item) {
        // Matches any CollectionProcess whatever its state.
        return item instanceof CollectionProcess;
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder viewHolder, List payloads) {
        bindProcess((CollectionProcess) item, position, viewHolder, payloads);
    }
}
