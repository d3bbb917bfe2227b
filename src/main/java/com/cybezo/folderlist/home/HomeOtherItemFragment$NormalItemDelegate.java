/*
 * Adapter delegate that inflates folder_home_other_item rows and writes each item, which must be a
 * String, as the row's title. onBindViewHolder casts both the item and the holder, so it works
 * only with String items and the holders it creates itself.
 */
package com.cybezo.folderlist.home;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cybezo.xmut.R;

import java.util.List;

class HomeOtherItemFragment$NormalItemDelegate extends ListAdapterDelegate {
    private Context context;

    HomeOtherItemFragment$NormalItemDelegate(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflates against the parent for layout params but does not attach, leaving that to
        // RecyclerView.
        return new HomeOtherItemFragment$NormalItemDelegate$MyViewHolder(LayoutInflater.from(context).inflate(R.layout.folder_home_other_item, parent, false));
    }

    protected void bindViewHolder(String title, int pos, RecyclerView.ViewHolder holder, List<Object> payloads) {
        ((HomeOtherItemFragment$NormalItemDelegate$MyViewHolder) holder).bindTitle(title);
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        bindViewHolder((String) item, position, holder, payloads);
    }
}
