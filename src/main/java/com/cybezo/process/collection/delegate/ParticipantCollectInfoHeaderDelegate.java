/*
 * Adapter delegate that claims every CollectionProcess and draws it as the participant header row.
 * onCreateViewHolder inflates the participant layout with the stored Context, which the holder
 * also reads for labels. onBindViewHolder casts the item and passes it through bindProcess to the
 * holder's bind. Payloads are ignored, so every bind redraws the whole row and resets it to
 * collapsed.
 */
package com.cybezo.process.collection.delegate;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cybezo.model.process.CollectionProcess;
import com.cybezo.xmut.R;

import java.util.List;

public class ParticipantCollectInfoHeaderDelegate extends ListAdapterDelegate {
    /**
     * Package-private so the holder can read it for string lookups.
     */
    Context context;

    public ParticipantCollectInfoHeaderDelegate(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ParticipantCollectInfoHeaderDelegate$ViewHolder(this, LayoutInflater.from(context).inflate(R.layout.layout_participant_collection_info_header, parent, false));
    }

    protected void bindProcess(CollectionProcess process, int position, RecyclerView.ViewHolder viewHolder, List<Object> payloads) {
        ((ParticipantCollectInfoHeaderDelegate$ViewHolder) viewHolder).bind(process);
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
