/*
 * Adapter delegate that takes UploadFileBeen items and renders each through an
 * ExtersionUploadItemHolder inflated from adapter_externsion_file_item. The divider drawable is
 * loaded once in the constructor and given to each holder at bind time. The holder's bind() fills
 * in the name field and the thumbnail.
 */
package com.cybezo.upload.external.adapter;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.model.UploadFileBeen;
import com.cybezo.xmut.R;

import java.util.List;

public class ExternsionFileItemDelegate extends ListAdapterDelegate {

    private Context context;
    public ExternsionFileItemDelegate(Context context){
        this.context = context;
        divider = ContextCompat.getDrawable(context,R.drawable.item_divider_space_folder_v2);
    }

    private Drawable divider;
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with attachToRoot set to false leaves adding the row to the RecyclerView.
        View view = inflater.inflate(R.layout.adapter_externsion_file_item, parent, false);
        return new ExtersionUploadItemHolder(context,view);
    }

    @Override
    public boolean isForViewType(Object o) {
        return o instanceof UploadFileBeen;
    }

    @Override
    protected void onBindViewHolder(Object object, int i, RecyclerView.ViewHolder viewHolder, List list) {
        // The cast relies on isForViewType having accepted only UploadFileBeen objects for this
        // delegate.
        bindFileItem((UploadFileBeen) object, i, viewHolder, list);
    }

    protected void bindFileItem(UploadFileBeen item, int position, RecyclerView.ViewHolder holder, List payloads) {
        ExtersionUploadItemHolder fileItemHolder = (ExtersionUploadItemHolder) holder;
        fileItemHolder.bind(item);
        fileItemHolder.setDivider(divider);
    }
}
